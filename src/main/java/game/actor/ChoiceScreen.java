/*
 * Holds a map creature that either stands still or walks a route of stops, and that runs an action
 * picked by actionType when leave() is called. loadState reads its fields from a stream in a fixed
 * order, and update() must follow it. update() reads the loaded stop list, builds an ItemCursor
 * route from the loaded speed and move mode, and picks state 2 (walking) or 1 (standing). step()
 * runs once per frame and drives states 2, 3 and 4, while onStateChanged prepares states 1 and 4.
 * render draws the creature on screen; drawExtra draws its marker and name on a map view.
 */
package game.actor;

import app.sprite.Animation;
import app.quest.TaskManager;
import app.quest.TaskScreen;
import game.GameUtil;
import game.GameWorld;
import game.ImageCache;
import game.MapView;
import game.battle.Entity;
import game.board.Cell;
import game.data.DataEntry;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ChoiceScreen extends Creature {
    /**
     * Animation frame applied in update(); a negative value leaves the frame that setAction chose.
     */
    protected byte startFrame;
    private Vector stops;
    /**
     * Index into stops where the creature is placed and the route starts; it is never changed
     * here, so it stays 0 unless other code sets it.
     */
    private byte stopIndex;
    protected byte moveMode;
    public int actionType;
    /**
     * Frames left in the pause of state 4; step() counts it down.
     */
    protected int delayFrames;
    public int actionValue;
    /**
     * When true, render draws the shared Creature.sprites image under the creature's own
     * animation.
     */
    protected boolean drawBackground;
    /**
     * Badge frame plus one; 0 or less means no badge is shown.
     */
    protected byte iconIndex;
    public ItemCursor route;
    private Animation markerSprite;
    private Animation badgeSprite;

    public ChoiceScreen() {
        stops = new Vector();
        drawBackground = true;
        // Every instance of this class is tagged with kind 12 in its info record.
        this.info.kind = 12;
    }

    protected void onStateChanged(byte newState) {
        switch (newState) {
            case 1:
                setAction((byte) 1);
                break;

            case 4:
                // State 4 pauses for 50 calls of step(), then returns to the previous state.
                delayFrames = 50;
                setAction((byte) 1);
                // Turns toward the main object of the sprite layers when the pause starts.
                faceTowards((Entity) GameWorld.spriteLayers.mainObject);
                break;

            default:
                break;
        }
    }

    /**
     * Creates the first stop with a wait of 0 if the list is empty; otherwise it moves the
     * existing first stop and keeps its wait.
     */
    public void setFirstStop(int x, int y) {
        if (stops.size() == 0) {
            stops.addElement(new SpawnData(x, y, 0));
            return;
        }
        SpawnData stop = ((SpawnData) stops.elementAt(0));
        stop.x = (short) x;
        stop.y = (short) y;
    }

    /**
     * The read order must match the writer exactly: id, animation, start frame, background flag,
     * icon, action type, action value, move mode, stops, name, visibility, event id and speed.
     */
    public void loadState(DataInputStream in) throws Exception {
        info.id = in.readShort();
        int animationId = in.readInt();
        this.info.setAnimation(animationId);
        this.startFrame = in.readByte();
        drawBackground = in.readBoolean();
        iconIndex = in.readByte();
        this.actionType = in.readByte();
        this.actionValue = in.readInt();
        this.moveMode = in.readByte();
        // The stop list is replaced wholesale, so stopIndex must still fall inside the new
        // list before update() runs.
        stops = DataEntry.readList(in, new SpawnData());
        this.name = in.readUTF();
        this.setVisible(in.readBoolean());
        eventId = in.readShort();
        // The last byte read becomes the speed handed to the route in update().
        this.speed = in.readByte();
    }

    /**
     * Must run after loadState. It reads stops.elementAt(stopIndex), which throws if the loaded
     * stop list is empty.
     */
    public void update() {
        attachAnimation();
        setAction((byte) 1);
        if (startFrame >= 0) {
            this.animator.setFrame(startFrame);
        }
        // Puts the creature on the ground level before it is placed at the stop's x and y.
        setY(0);
        SpawnData stop = ((SpawnData) stops.elementAt(stopIndex));
        applyPosition(stop.x, stop.y);
        // The marker is used only by drawExtra on the map view.
        markerSprite = ImageCache.getPair(5010004);
        markerSprite.setFrame(1);
        // A new route replaces any earlier one, so calling update() again restarts the path from
        // stopIndex.
        this.route = new ItemCursor(this);
        // Move modes: 1 back and forth, 2 loop, 3 once to the end.
        this.route.setSpeed(speed, moveMode);
        this.route.setStops(stops, stopIndex, true);
        // several stops: follow the path, otherwise stand still
        if (stops.size() > 1) {
            setState((byte) 2);
        } else {
            setState((byte) 1);
        }
        shrinkBounds(0);
        if (iconIndex > 0) {
            // The badge frame is iconIndex minus one, so iconIndex 3 shows frame 2.
            this.badgeSprite = ImageCache.getPair(1003001);
            this.badgeSprite.setFrame(iconIndex - 1);
        }
    }

    /**
     * After the base face command runs, state 3 makes step() wait until the creature stops moving
     * and then return to state 1.
     */
    public void applyFaceCommand(Cell cell) {
        super.applyFaceCommand(cell);
        setState((byte) 3);
    }

    public void step() {
        switch (getState()) {
            case 3:
                checkArrival();
                // checkArrival clears moving once the target is reached; only then does the
                // creature fall back to standing.
                if (!moving) {
                    setState((byte) 1);
                    break;
                }
                break;

            case 2:
                route.update();
                // Sets the facing from the movement the route just made.
                updateDirection((byte) 2);
                break;

            case 4:
                // wait, then go back to the previous state
                delayFrames--;
                if (delayFrames <= 0) {
                    setState(getPrevState());
                }
                break;
        }
        // Runs every frame in every state, including states that have no case here.
        advancePending();
    }

    /**
     * Action type 4 only sets game state 11 and returns early, so it skips clearing the task lists
     * and the TaskManager event. Types 1 and 2 run actionValue only when it is above 0, type 3
     * sets game state 8, and any other type only clears the lists and notifies.
     */
    public void leave() {
        if (actionType == 4) {
            GameWorld.getInstance().setGameState((byte) 11);
            return;
        }
        TaskScreen.getInstance().clearLists();
        if (actionType == 1) {
            if (actionValue > 0) {
                GameUtil.applyAction(actionValue);
            }
        } else if (actionType == 2) {
            if (actionValue > 0) {
                GameUtil.applyAction(actionValue);
            }
        } else if (actionType == 3) {
            GameWorld.getInstance().setGameState((byte) 8);
        }
        TaskManager.getInstance().onEvent(this);
    }

    public void render(Graphics graphics) {
        // Nothing is drawn once the creature is finished or while it is hidden.
        if (isFinished() || !visible) {
            return;
        }
        if (drawBackground) {
            Creature.sprites.drawAt(graphics, getScreenX(), getScreenY());
        }
        if (animator != null) {
            int x = getScreenX();
            int y = getScreenY();
            animator.drawAt(graphics, x, y);
            if (badgeSprite != null) {
                badgeSprite.update();
                // The badge is drawn 60 pixels above the creature's anchor point and animates only
                // while it is drawn.
                badgeSprite.drawAt(graphics, x, y - 60);
            }
        }
        overlay.draw(graphics);
        // A name that ends in "null" or is empty is not drawn, but the overlay above is still
        // drawn.
        if (name.endsWith("null")) {
            return;
        }
        if (name.equals("")) {
            return;
        }
        graphics.setColor(nameColor);
        // Anchor 17 is HCENTER|TOP, so the name is centred below the creature's point.
        graphics.drawString(name, getScreenX(), getScreenY() + 3, 17);
    }

    /**
     * Draws the map view marker: the name only at full detail, the animated marker at normal
     * detail, or else a 2x2 dot centred on x and y.
     */
    public void drawExtra(Graphics graphics, MapView view, int x, int y) {
        if (name == null || name.equals("null")) {
            return;
        }
        if (view.hasFullDetail()) {
            graphics.setColor(15915666);
            graphics.drawString(name, x, y + 3, 17);
        }
        if (view.hasDetail()) {
            markerSprite.drawAt(graphics, x, y);
            markerSprite.update();
        } else {
            graphics.setColor(65280);
            graphics.fillRect(x - 1, y - 1, 2, 2);
        }
        // The overlay's bottom animation is drawn 4 pixels above the point and advanced once per
        // draw.
        if (overlay.bottomAnimation != null) {
            overlay.bottomAnimation.drawAt(graphics, x, y - 4);
            overlay.bottomAnimation.update();
        }
    }

    /**
     * Maps direction 1..4 to base frames 2, 0, 1, 3, and moving state 2 adds 4. For example,
     * direction 1 while moving gives frame 6. Any other direction returns and leaves the frame
     * unchanged.
     */
    protected void applyPose(byte moveState, byte direction) {
        int baseIndex;
        switch (direction) {
            case 1:
                baseIndex = 2;
                break;
            case 2:
                baseIndex = 0;
                break;
            case 3:
                baseIndex = 1;
                break;
            case 4:
                baseIndex = 3;
                break;
            default:
                return;
        }
        switch (moveState) {
            case 2:
                baseIndex += 4;
                break;
            default:
                break;
        }
        animator.setFrame(baseIndex);
    }
}
