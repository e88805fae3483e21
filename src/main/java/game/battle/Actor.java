/*
 * Provides the shared movement, facing, collision, timed push, scripted command and hit logic for
 * map actors built on Entity. Position changes go through setX/setY into applyX/applyY, which
 * record the previous coordinate and keep the animator and the MoveResolver frame in step.
 * Collision moves ask the resolver how far a step may go before moving. The static map,
 * scratchRect and defaultRate are shared by every actor, so the map must be assigned before any
 * move, probe or screen conversion. Scripted commands are Cell objects: runCommand applies one,
 * then checkCommand is polled each tick until it reports done.
 */
package game.battle;

import app.map.Animation;
import app.geometry.Rect;
import app.math.MathUtil;
import game.GameWorld;
import game.MapView;
import game.TileMap;
import game.unit.combat.Attack;
import game.unit.combat.Combat;
import game.unit.combat.Squad;
import game.unit.combat.StatCalculator;
import game.board.Cell;
import game.board.MoveResolver;
import game.objects.Bounds;
import game.objects.Condition;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply applyPose and Entity.step; the empty or constant-returning methods below are
 * hooks with fixed defaults here.
 */
public abstract class Actor extends Entity {
    /**
     * Direction codes 1 to 4; reverseDirection swaps each with its opposite, and knockBack reuses
     * them as timer modes so a push follows the same direction.
     */
    public static final byte DIR_UP = 1;
    public static final byte DIR_DOWN = 2;
    public static final byte DIR_LEFT = 3;
    public static final byte DIR_RIGHT = 4;

    /**
     * Limit passed to the resolver slide calls and to findCollision; subclasses change it by
     * overriding getDefaultLimit.
     */
    private static final int COLLIDER_STANDARD = 70;

    /**
     * Read by every collision probe, slide, tile and screen conversion, so it must be set before
     * any actor moves or draws.
     */
    public static TileMap map;
    public static byte sceneMode;
    public static byte sceneStep;
    public static byte scenePhase;
    /**
     * Per-tick decay used by knockBack for its push timer.
     */
    public static byte defaultRate;

    /**
     * Starts at -1 so the first setState with any real action counts as a change and applies a
     * pose.
     */
    private byte action;
    public byte direction;
    protected MoveResolver collider;
    private short prevX;
    private short prevY;
    /**
     * Set by applyState so the next advancePending skips one animator update, leaving the new pose
     * on its first frame for one tick.
     */
    private boolean pending;
    private byte offsetX;
    private byte offsetY;
    private byte delay;
    private byte timer;
    private byte rate;
    private byte timerMode;
    /**
     * Shared scratch area: adjustScratchRect writes it and checkGround reads it, so it holds
     * whatever rect was prepared last.
     */
    public static Rect scratchRect = new Rect();
    /**
     * Cached result of the last checkGround; isGrounded does not recompute it.
     */
    private boolean grounded;
    /**
     * Assigned by the draw helpers; while it is playing, its offsets are added to the screen
     * coordinates.
     */
    public Animation viewport;
    protected boolean visible;
    protected boolean moveLocked;
    protected boolean countdownActive;
    protected int countdown;
    public StatCalculator stats;
    public Squad squad;
    public Combat behavior;
    protected short eventId;

    public Actor() {
        visible = true;
        moveLocked = false;
        action = -1;
        // Each actor owns its own resolver; applyX and applyY move its frame together with the
        // position.
        collider = new MoveResolver();
    }

    protected abstract void applyPose(byte action, byte direction);

    /**
     * Called per tick: consumes the pending flag instead of advancing the animator, so a pose
     * change is not advanced on the tick it was applied.
     */
    protected void advancePending() {
        if (pending) {
            pending = false;
        } else if (animator != null) {
            animator.update();
        }
    }

    public void setAction(byte newAction) {
        setState(newAction, direction);
    }

    public void setDirection(byte newDirection) {
        setState(action, newDirection);
    }

    /**
     * Only a real change applies the pose, so calling this every tick with the same values does
     * not restart the animation.
     */
    public void setState(byte newAction, byte newDirection) {
        if (action != newAction || direction != newDirection) {
            applyState(newAction, newDirection);
        }
    }

    /**
     * Unconditional; the pose is applied before the fields change, so getAction and getDirection
     * still return the old values while applyPose runs.
     */
    protected void applyState(byte action, byte direction) {
        applyPose(action, direction);
        setPending(true);
        this.direction = direction;
        this.action = action;
    }

    private void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setOffset(int offsetX, int offsetY) {
        setOffsetX(offsetX);
        setOffsetY(offsetY);
    }

    /**
     * The byte cast wraps values outside -128 to 127, e.g. 200 is stored as -56.
     */
    public void setOffsetX(int offset) {
        this.offsetX = (byte) offset;
    }

    public void setOffsetY(int offset) {
        this.offsetY = (byte) offset;
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    public void setDelay(int newDelay) {
        this.delay = (byte) newDelay;
    }

    /**
     * Horizontal move: the resolver clips the requested delta by mode and the actor moves by the
     * clipped amount. Example: delta 8 with only 3 free moves 3, sets clipped and returns true.
     */
    protected boolean moveWithCollision(int delta, int mode, boolean correct) {
        if (delta == 0) {
            return false;
        }
        int moved = resolveHorizontal(mode, delta);
        boolean result = moveX(moved);
        boolean clipped = moved != delta;
        if (clipped & correct) {
            // Probe the corners ahead of the blocked side and slide vertically around an obstacle edge.
            Rect bounds = getBounds();
            int y = bounds.y;
            int bottom = bounds.y + bounds.height;
            Rect probe = new Rect();
            int spare1 = 0;
            int spare2 = 0;
            int clearA;
            int clearB;
            // Moving right probes one pixel past the right edge, moving left one pixel before the
            // left edge; clearA is the top corner, clearB the bottom one.
            if (delta > 0) {
                probe.setBounds(bounds.x + bounds.width + 1, y, 1, 1);
                clearA = (MoveResolver.findCollision(probe, map, getDefaultLimit())) == 0 ? 1 : 0;
                probe.y = bottom;
                clearB = (MoveResolver.findCollision(probe, map, getDefaultLimit())) == 0 ? 1 : 0;
            } else {
                probe.setBounds(bounds.x - 1, y, 1, 1);
                clearA = (MoveResolver.findCollision(probe, map, getDefaultLimit())) == 0 ? 1 : 0;
                probe.y = bottom;
                clearB = (MoveResolver.findCollision(probe, map, getDefaultLimit())) == 0 ? 1 : 0;
            }
            // Bottom corner free wins over top; the vertical nudge passes correct false so the two
            // move methods cannot call back into each other.
            if (clearB != 0) {
                moveAlongSurface(5, 1, false);
            } else if (clearA != 0) {
                moveAlongSurface(-5, 1, false);
            }
        }
        // True whenever the step was shortened, even if part of it was taken.
        return clipped || result;
    }

    public boolean tryMove(int delta, int mode) {
        return moveWithCollision(delta, mode, false);
    }

    /**
     * Vertical counterpart of moveWithCollision; positive delta is treated as downward, matching
     * computeStepY where only DIR_UP is negative. Returns only whether the step was shortened.
     */
    protected boolean moveAlongSurface(int delta, int mode, boolean correct) {
        if (delta == 0) {
            return false;
        }
        int moved = resolveVertical(mode, delta);
        moveY(moved);
        boolean clipped = moved != delta;
        if (clipped & correct) {
            // Probe the corners ahead of the blocked side and slide horizontally around an obstacle edge.
            Rect bounds = getBounds();
            int x = bounds.x;
            int right = bounds.x + bounds.width;
            Rect probe = new Rect();
            int spare1 = 0;
            int spare2 = 0;
            int clearA;
            int clearB;
            // Probes one pixel below the bottom edge for positive delta, one above the top edge
            // otherwise, at the left (clearA) and right (clearB) corners.
            if (delta > 0) {
                probe.setBounds(x, bounds.y + bounds.height + 1, 1, 1);
                clearA = (MoveResolver.findCollision(probe, map, getDefaultLimit())) == 0 ? 1 : 0;
                probe.x = right;
                clearB = (MoveResolver.findCollision(probe, map, getDefaultLimit())) == 0 ? 1 : 0;
            } else {
                probe.setBounds(x, bounds.y - 1, 1, 1);
                clearA = (MoveResolver.findCollision(probe, map, getDefaultLimit())) == 0 ? 1 : 0;
                probe.x = right;
                clearB = (MoveResolver.findCollision(probe, map, getDefaultLimit())) == 0 ? 1 : 0;
            }
            // Right corner free wins over left; the sideways nudge of 5 is resolved with mode 1
            // and no further correction.
            if (clearB != 0) {
                moveWithCollision(5, 1, false);
            } else if (clearA != 0) {
                moveWithCollision(-5, 1, false);
            }
        }
        return clipped;
    }

    protected boolean tryMoveAlongSurface(int delta, int mode) {
        return moveAlongSurface(delta, mode, false);
    }

    /**
     * Mode 1 uses the default limit, mode 2 a limit of 6; any other mode yields 0, so the actor
     * stays put and the move counts as clipped.
     */
    private int resolveHorizontal(int mode, int value) {
        int result = 0;
        switch (mode) {
            case 1:
                result = adjustDefault(value);
                break;
            case 2:
                result = adjustLight(value);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Mode 1 uses the heavy variant, 2 a limit of 6, 3 the default; other modes yield 0 and no
     * movement.
     */
    private int resolveVertical(int mode, int value) {
        int result = 0;
        switch (mode) {
            case 1:
                result = adjustAltHeavy(value);
                break;
            case 2:
                result = adjustAlt(value);
                break;
            case 3:
                result = adjustAltDefault(value);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The sign picks the resolver direction; positive values use rightLimit, negative ones
     * leftLimit, and zero is returned unchanged without a resolver call.
     */
    protected int adjustStep(int value, int leftLimit, int rightLimit) {
        int result = value;
        if (value > 0) {
            result = collider.slideRight(value, map, rightLimit);
        } else if (value < 0) {
            result = collider.slideLeft(value, map, leftLimit);
        }
        return result;
    }

    /**
     * Same sign split for the vertical axis: positive values go to slideUp with rightLimit,
     * negative ones to slideDown with leftLimit.
     */
    protected int adjustStepOther(int value, int leftLimit, int rightLimit) {
        int result = value;
        if (value > 0) {
            result = collider.slideUp(value, map, rightLimit);
        } else if (value < 0) {
            result = collider.slideDown(value, map, leftLimit);
        }
        return result;
    }

    protected int adjustDefault(int value) {
        int limit = getDefaultLimit();
        return adjustStep(value, limit, limit);
    }

    protected int adjustLight(int value) {
        int limit = 6;
        return adjustStep(value, limit, limit);
    }

    protected int adjustAlt(int value) {
        int limit = 6;
        return adjustStepOther(value, limit, limit);
    }

    protected int adjustAltHeavy(int value) {
        // Positive steps get the default limit with bit 32 set (70 | 32 = 102 with the standard
        // value); negative steps use it plain.
        return adjustStepOther(value, getDefaultLimit(), getDefaultLimit() | 32);
    }

    protected int adjustAltDefault(int value) {
        int limit = getDefaultLimit();
        return adjustStepOther(value, limit, limit);
    }

    protected int getDefaultLimit() {
        return COLLIDER_STANDARD;
    }

    /**
     * Values are byte cast; mode picks the push direction in updateTimer, using the same codes as
     * the direction constants.
     */
    protected void startTimer(int time, int rateValue, byte mode) {
        timer = (byte) time;
        rate = (byte) rateValue;
        timerMode = mode;
    }

    // Decays the timer and pushes the actor in the timer's direction while it runs.
    protected void updateTimer() {
        // Decay comes before the push, so each tick pushes by the remaining value. Example: timer
        // 10, rate 3 pushes 7, 4 and 1, then drops to -2, is clamped to 0 and stops.
        if (timer > 0) {
            timer -= rate;
            if (timer <= 0) {
                timer = 0;
            }
        }
        if (timer > 0) {
            switch (timerMode) {
                case 1:
                    tryMoveAlongSurface(-timer, 1);
                    break;
                case 2:
                    tryMoveAlongSurface(timer, 1);
                    break;
                case 3:
                    tryMove(-timer, 1);
                    break;
                case DIR_RIGHT:
                    tryMove(timer, 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses only the magnitude of value; DIR_LEFT makes it negative and every other direction
     * leaves it positive, e.g. (-5, DIR_RIGHT) gives 5.
     */
    public static int computeStepX(int value, byte direction) {
        int step = MathUtil.abs(value);
        if (direction == DIR_LEFT) {
            return -step;
        }
        return step;
    }

    public static int computeStepY(int value, byte direction) {
        int step = MathUtil.abs(value);
        if (direction == DIR_UP) {
            return -step;
        }
        return step;
    }

    /**
     * Skips unchanged values so prevX keeps the last position that actually differed.
     */
    public void setX(int x) {
        if (getX() != x) {
            applyX(x);
        }
    }

    public void setY(int y) {
        if (getY() != y) {
            applyY(y);
        }
    }

    /**
     * Records the old coordinate before overwriting it; the stored value is truncated to a short,
     * and the animator and resolver frame follow.
     */
    protected void applyX(int x) {
        this.prevX = (short) getX();
        this.posX = (short) x;
        if (animator != null) {
            animator.setX(x);
        }
        collider.setX(x);
    }

    protected void applyY(int y) {
        this.prevY = (short) getY();
        this.posY = (short) y;
        if (animator != null) {
            animator.setY(y);
        }
        collider.setY(y);
    }

    protected void applyPosition(int x, int y) {
        applyX(x);
        applyY(y);
    }

    /**
     * DIR_RIGHT or 6 selects transform 2 and every other value transform 0; the animator must be
     * attached, as it is used without a null check.
     */
    protected void updateFacing(byte dir) {
        int offset = 0;
        if (dir == DIR_RIGHT || dir == 6) {
            offset = 2;
        }
        animator.setTransform(offset);
        collider.setOffset(offset);
    }

    public void setPositionDirect(int x, int y) {
        applyPosition(x, y);
    }

    /**
     * Lets the current animation finish before switching; does nothing while it still runs.
     */
    public void setActionWhenDone(byte newAction) {
        if (animator.isDone()) {
            setAction(newAction);
        }
    }

    public void moveBy(int dx, int dy) {
        moveX(dx);
        moveY(dy);
    }

    public boolean moveX(int dx) {
        if (dx != 0) {
            setX(getX() + dx);
        }
        return false;
    }

    public void moveY(int dy) {
        if (dy != 0) {
            setY(getY() + dy);
        }
    }

    public byte getAction() {
        return action;
    }

    public byte getDirection() {
        return direction;
    }

    /**
     * Picks the dominant axis, with ties going horizontal. Example: self at (10,0), other at
     * (4,3): 6 >= 3 and 10 >= 4, so it faces DIR_LEFT; equal coordinates also face left or up.
     */
    public void faceTowards(Entity other) {
        int dir;
        if (Math.abs(getX() - other.getX()) >= Math.abs(getY() - other.getY())) {
            dir = getX() >= other.getX() ? DIR_LEFT : DIR_RIGHT;
        } else {
            dir = getY() >= other.getY() ? DIR_UP : DIR_DOWN;
        }
        setDirection((byte) dir);
    }

    /**
     * Any value other than the four direction codes maps to 0.
     */
    public static byte reverseDirection(byte dir) {
        int result = 0;
        if (dir == DIR_LEFT) {
            result = DIR_RIGHT;
        } else if (dir == DIR_RIGHT) {
            result = DIR_LEFT;
        } else if (dir == DIR_UP) {
            result = DIR_DOWN;
        } else if (dir == DIR_DOWN) {
            result = DIR_UP;
        }
        return (byte) result;
    }

    public Rect getBounds() {
        return collider.getFrame();
    }

    /**
     * A frame of -1 means the animator's current frame; the frame rect is one pixel shorter before
     * it becomes the collision bounds.
     */
    protected void shrinkBounds(int frame) {
        int frameIndex = frame == -1 ? animator.getCurrentFrame() : frame;
        Rect rect = animator.sprite.frameBounds(frameIndex, 0);
        rect.height--;
        collider.setBoundsFrom(rect);
    }

    /**
     * Mirrors the frame rect when the animator carries transform 2, the one updateFacing sets for
     * facing right.
     */
    protected void expandBounds() {
        int frame = animator.getCurrentFrame();
        Rect rect = animator.sprite.frameBounds(frame, 0);
        if (animator.getTransform() == 2) {
            rect.orient(2);
        }
        collider.setBoundsFrom(rect);
    }

    public void onOverlap(Actor other) {
    }

    public void takeDamage(int damage) {
    }

    public boolean canTrigger(Attack attack) {
        return false;
    }

    /**
     * Faces against the push and reuses dir as the timer mode, e.g. knockBack(12, DIR_LEFT) faces
     * right and pushes left by shrinking steps.
     */
    public void knockBack(int time, byte dir) {
        setDirection(reverseDirection(dir));
        startTimer(time, defaultRate, dir);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Walks from the end so removeElementAt does not shift elements not yet visited; every actor
     * is ground-checked, stepped, then removed if isFinished reports true.
     */
    public static void updateAndRemove(Vector actors) {
        int size = actors.size();
        while (--size >= 0) {
            Actor actor = (Actor) actors.elementAt(size);
            actor.checkGround();
            actor.step();
            if (actor.isFinished()) {
                actors.removeElementAt(size);
            }
        }
    }

    /**
     * Only grounded actors step, but every actor is checked for removal.
     */
    public static void updateAndRemoveIfGrounded(Vector actors) {
        int size = actors.size();
        while (--size >= 0) {
            Actor actor = (Actor) actors.elementAt(size);
            actor.checkGround();
            if (actor.isGrounded()) {
                actor.step();
            }
            if (actor.isFinished()) {
                actors.removeElementAt(size);
            }
        }
    }

    public static void drawAll(Graphics graphics, Vector actors) {
        drawAllWithViewport(graphics, actors, null);
    }

    public static void drawGrounded(Graphics graphics, Vector actors) {
        drawGroundedWithViewport(graphics, actors, null);
    }

    /**
     * Assigns the viewport to every actor, so passing null clears any earlier one.
     */
    public static void drawAllWithViewport(Graphics graphics, Vector actors, Animation viewport) {
        int size = actors.size();
        for (int i = 0; i < size; i++) {
            Actor actor = (Actor) actors.elementAt(i);
            actor.viewport = viewport;
            actor.render(graphics);
        }
    }

    /**
     * Uses the grounded flag from the last checkGround rather than testing again.
     */
    public static void drawGroundedWithViewport(Graphics graphics, Vector actors, Animation viewport) {
        int size = actors.size();
        for (int i = 0; i < size; i++) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.isGrounded()) {
                actor.viewport = viewport;
                actor.render(graphics);
            }
        }
    }

    /**
     * Tags: [0] action (0 keeps the current one), [1] direction (-1 keeps, -2 reverses), [2] tick
     * count, [3] counter, which applyCommandState resets before use.
     */
    public static Cell createTimedCommand(int typeCode, int value, int score, int timer, int tag0, int tag1, int tag2) {
        Cell cell = new Cell(typeCode);
        cell.value = value;
        cell.score = score;
        cell.timer = timer;
        cell.tags = new int[4];
        cell.tags[0] = tag0;
        cell.tags[1] = tag1;
        cell.tags[2] = tag2;
        cell.tags[3] = tag2;
        return cell;
    }

    protected void applyCommandState(Cell cell) {
        byte cmdAction = (byte) cell.tags[0];
        byte curAction = getAction();
        if (cmdAction == 0) {
            cmdAction = curAction;
        }
        byte cmdDirection = (byte) cell.tags[1];
        byte curDirection = getDirection();
        if (cmdDirection == -1) {
            cmdDirection = curDirection;
        } else if (cmdDirection == -2) {
            cmdDirection = reverseDirection(curDirection);
        }
        setState(cmdAction, cmdDirection);
        // Resets the counter so checkCommandDone counts from zero after each application.
        cell.tags[3] = 0;
    }

    /**
     * A count of -1 waits for the animation to finish, 0 completes at once, otherwise it counts
     * checks; with count 3 the third check returns true.
     */
    protected boolean checkCommandDone(Cell cell) {
        int count = cell.tags[2];
        if (count == -1) {
            if (animator.isDone()) {
                return true;
            }
            return false;
        }
        if (count == 0) {
            return true;
        }
        cell.tags[3]++;
        if (cell.tags[3] >= count) {
            return true;
        }
        return false;
    }

    /**
     * Tags: [0] frame, [1] limit, [2] counter; the counter starts as tag1 but runFrameCommand
     * zeroes it.
     */
    public static Cell createCommandWithLimit(int typeCode, int value, int score, int timer, int tag0, int tag1) {
        Cell cell = new Cell(typeCode);
        cell.value = value;
        cell.score = score;
        cell.timer = timer;
        cell.tags = new int[3];
        cell.tags[0] = tag0;
        cell.tags[1] = tag1;
        cell.tags[2] = tag1;
        return cell;
    }

    protected void runFrameCommand(Cell cell) {
        animator.setFrame(cell.tags[0]);
        cell.tags[2] = 0;
    }

    /**
     * Same scheme as checkCommandDone: -1 waits for the animation, 0 finishes at once, n finishes
     * on the nth check.
     */
    protected boolean checkFrameTimer(Cell cell) {
        int limit = cell.tags[1];
        if (limit == -1) {
            if (animator.isDone()) {
                return true;
            }
            return false;
        }
        if (limit == 0) {
            return true;
        }
        cell.tags[2]++;
        if (cell.tags[2] >= limit) {
            return true;
        }
        return false;
    }

    protected void applyPositionCommand(Cell cell) {
        applyPosition(cell.tags[0], cell.tags[1]);
    }

    /**
     * Goes through applyState directly, so the pose is reapplied even when the direction is
     * unchanged.
     */
    protected void applyStateCommand(Cell cell) {
        byte direction = (byte) cell.tags[0];
        applyState(getAction(), direction);
    }

    public static Cell createDataCommand(int tag0, int tag1, int tag2, int tag3) {
        Cell cell = new Cell(20);
        cell.tags = new int[4];
        cell.tags[0] = tag0;
        cell.tags[1] = tag1;
        cell.tags[2] = tag2;
        cell.tags[3] = tag3;
        return cell;
    }

    /**
     * tags[0] is the action, tags[1] an x threshold and tags[2] a spread. Example: at x 50 with
     * threshold 60 and spread -8 the actor faces right with offset 8; at x 70 it faces left with
     * offset -8.
     */
    protected void applyFaceCommand(Cell cell) {
        byte dir = (byte) cell.tags[0];
        int currentX = getX();
        int threshold = cell.tags[1];
        int spread = cell.tags[2];
        int side = currentX <= threshold ? DIR_RIGHT : DIR_LEFT;
        int offset = computeStepX(spread, (byte) side);
        setState(dir, (byte) side);
        setOffsetX(offset);
        setDelay(0);
    }

    public void update() {
    }

    /**
     * A missing entry leaves the actor untouched; otherwise the entry's width and height are used
     * as the position, its flags as the direction, and its y goes to tickTimer.
     */
    public void loadEntry(int id) {
        Bounds entry = GameWorld.spriteLayers.getBounds(id);
        if (entry != null) {
            setPositionDirect(entry.width, entry.height);
            setDirection(entry.flags);
            GameWorld.spriteLayers.tickTimer(entry.y);
        }
    }

    /**
     * Codes other than 130, 134, 135 and 136 are ignored.
     */
    public void runCommand(Cell cell) {
        switch (cell.typeCode) {
            case 130:
                applyCommandState(cell);
                break;
            case 134:
                applyStateCommand(cell);
                break;
            case 135:
                runFrameCommand(cell);
                break;
            case 136:
                applyPositionCommand(cell);
                break;
            default:
                break;
        }
    }

    /**
     * Only codes 130 and 135 can take several ticks; every other code reports done on the first
     * check.
     */
    public boolean checkCommand(Cell cell) {
        int spare = 0;
        boolean done;
        switch (cell.typeCode) {
            case 130:
                done = checkCommandDone(cell);
                break;
            case 135:
                done = checkFrameTimer(cell);
                break;
            default:
                done = true;
                break;
        }
        return done;
    }

    public boolean canDoAction() {
        return true;
    }

    public void unlockMove() {
        moveLocked = false;
    }

    /**
     * Keeps the centre within [min + halfWidth, max - halfWidth]. Example: width 20, range 0..100
     * gives 10..90; x 85 plus 10 is clamped to 90 and returns true. Starting outside the range or
     * while moveLocked moves freely.
     */
    protected boolean clampMoveX(int delta, int min, int max) {
        boolean clamped = false;
        int halfWidth = getBounds().width >> 1;
        int low = min + halfWidth;
        int high = max - halfWidth;
        int currentX = getX();
        int target = currentX + delta;
        if (currentX < low || currentX > high || moveLocked) {
        } else {
            if (target < low) {
                target = low;
                clamped = true;
            } else if (target > high) {
                target = high;
                clamped = true;
            }
        }
        setX(target);
        return clamped;
    }

    /**
     * Vertical version of clampMoveX, without reporting whether it clamped.
     */
    protected void clampMoveY(int delta, int min, int max) {
        int halfHeight = getBounds().height >> 1;
        int low = min + halfHeight;
        int high = max - halfHeight;
        int currentY = getY();
        int target = currentY + delta;
        if (currentY < low || currentY > high || moveLocked) {
        } else if (target < low) {
            target = low;
        } else if (target > high) {
            target = high;
        }
        setY(target);
    }

    public boolean canMove() {
        return true;
    }

    /**
     * Calls isTimerDone, which advances the push timer and may reset the animator, so calling this
     * has side effects each tick.
     */
    protected void setActionWhen(byte whenTrue, byte whenFalse) {
        if (isTimerDone()) {
            if (isReady()) {
                setAction(whenTrue);
            } else {
                setAction(whenFalse);
            }
        }
    }

    /**
     * Done only when the push timer has run out and the animation has finished; a finished
     * animation is reset either way so it plays again.
     */
    protected boolean isTimerDone() {
        boolean done = false;
        updateTimer();
        if (timer == 0 && animator.isDone()) {
            done = true;
        }
        if (animator.isDone()) {
            animator.reset();
        }
        return done;
    }

    public boolean isReady() {
        return true;
    }

    public void heal(int amount) {
    }

    public void gainSpirit(int amount) {
    }

    public int getMaxHp() {
        return 0;
    }

    public void startCountdown(int count) {
        countdownActive = true;
        countdown = count;
    }

    public void stopCountdown() {
        countdownActive = false;
        countdown = 0;
        if (animator != null) {
            animator.setPlaying(true);
        }
    }

    // Counts down and, when blinking, toggles the animation on every other tick.
    protected void tickCountdown(boolean blink) {
        // Example: count 3 with blink pauses on 3, plays on 2, pauses on 1, plays on 0, then
        // reaching -1 stops the countdown and resumes playing, so it lasts count + 1 ticks.
        if (countdownActive) {
            if (blink) {
                boolean evenTick = countdown % 2 == 0;
                if (animator != null) {
                    animator.setPlaying(evenTick);
                }
            }
            countdown--;
            if (countdown < 0) {
                stopCountdown();
            }
        }
    }

    public Attack createAttack() {
        Attack attack = null;
        if (stats != null) {
            // Returns null when the actor has no stats.
            attack = new Attack(stats, 0);
        }
        return attack;
    }

    /**
     * A null area reaches nothing; otherwise the effects are applied to a new Attack built from
     * the given one before the targets are tried.
     */
    public boolean hitTargets(Vector targets, Rect area, Attack attack, Vector effects, boolean single) {
        if (area == null) {
            return false;
        }
        Attack copy = new Attack(attack);
        copy.applyAll(effects);
        return tryReachAny(this, targets, area, copy, single);
    }

    public boolean hitTarget(Actor target, Rect area, Attack attack, Vector effects) {
        if (area == null) {
            return false;
        }
        Attack copy = new Attack(attack);
        copy.applyAll(effects);
        return tryReach(this, target, area, copy);
    }

    /**
     * A target that refuses the attack through canTrigger is skipped; on a bounds overlap the
     * attack goes to the target's behavior and the attacker's onOverlap is called.
     */
    private static boolean tryReach(Actor self, Actor target, Rect area, Attack attack) {
        boolean reached = false;
        if (!target.canTrigger(attack)) {
            return false;
        }
        if (area.intersects(target.getBounds())) {
            target.behavior.attack(attack);
            reached = true;
        }
        if (reached) {
            self.onOverlap(target);
        }
        return reached;
    }

    // Hits up to one target when single, otherwise up to five.
    private static boolean tryReachAny(Actor self, Vector targets, Rect area, Attack attack, boolean single) {
        int size = targets.size();
        if (size == 0) {
            return false;
        }
        // Targets are tried in vector order, so earlier entries take the limited hits first.
        int remaining = single ? 1 : 5;
        boolean reached = false;
        for (int index = 0; index < size; index++) {
            if (tryReach(self, (Actor) targets.elementAt(index), area, attack)) {
                reached = true;
                remaining--;
                if (remaining <= 0) {
                    return reached;
                }
            }
        }
        return reached;
    }

    public int clampStep(int value, Attack attack) {
        return value;
    }

    public void onReset() {
    }

    /**
     * Fixed 45 above the screen position; Overlay draws its animations there.
     */
    public int getHeadY() {
        return getScreenY() - 45;
    }

    public Overlay getOverlay() {
        return null;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void drawExtra(Graphics graphics, MapView mapView, int x, int y) {
    }

    public void onTimeout() {
    }

    /**
     * Only positive ids are looked up; visibility then follows whether the condition is met.
     */
    public void triggerEvent() {
        if (eventId > 0) {
            Condition condition = GameWorld.spriteLayers.getCondition(eventId);
            if (condition != null) {
                setVisible(condition.isMet());
            }
        }
    }

    public boolean canBeKnockedBack(Attack attack) {
        return false;
    }

    /**
     * Squared distance, for comparing against a squared radius without a square root.
     */
    public static final int distanceSquared(Actor first, Actor second) {
        int dx = first.getX() - second.getX();
        int dy = first.getY() - second.getY();
        return dx * dx + dy * dy;
    }

    // Copies the rect into the shared scratch rect, widened by 32 on each side and by 16 vertically.
    public static final void adjustScratchRect(Rect rect) {
        scratchRect.copyFrom(rect);
        scratchRect.x -= 32;
        scratchRect.width += 64;
        scratchRect.y -= 16;
        scratchRect.height += 32;
    }

    /**
     * adjustScratchRect must have prepared scratchRect first, since it is the area tested.
     */
    public void checkGround() {
        grounded = getBounds().intersects(scratchRect);
    }

    public boolean isGrounded() {
        return grounded;
    }

    /**
     * Wraps the world x through the map view; the viewport offset counts only while it is playing.
     */
    public int getScreenX() {
        if (viewport != null && viewport.isPlaying()) {
            return map.getView().wrapX(getX()) + viewport.getOffsetX();
        }
        return map.getView().wrapX(getX());
    }

    public int getScreenY() {
        if (viewport != null && viewport.isPlaying()) {
            return map.getView().wrapY(getY()) + viewport.getOffsetY();
        }
        return map.getView().wrapY(getY());
    }

    public int getTileX() {
        return map.toCellX(getX());
    }

    public int getTileY() {
        return map.toCellY(getY());
    }

    public final short getPrevX() {
        return prevX;
    }

    public final short getPrevY() {
        return prevY;
    }

    /**
     * Draws at screen coordinates rather than the raw position Entity.render uses, and skips
     * finished or hidden actors.
     */
    public void render(Graphics graphics) {
        if (isFinished()) {
            return;
        }
        if (!visible) {
            return;
        }
        if (animator != null) {
            int screenX = getScreenX();
            int screenY = getScreenY();
            animator.drawAt(graphics, screenX, screenY);
        }
    }

    public void drawAt(Graphics graphics, int x, int y) {
        if (animator != null) {
            animator.drawAt(graphics, x, y);
        }
    }

    public boolean intersects(Rect rect) {
        return rect.intersects(collider.getFrame());
    }
}
