/*
 * Shows an on-screen key prompt: an animation frame picked by key number, plus a scrolling caption
 * built from a string table, until the player presses or holds the matching key. A prompt is
 * described by a Cell whose ten tags hold its settings; start applies one, end is polled each
 * update until it reports the key, and draw paints it while active. All state is static, so only
 * one prompt shows at a time, and setStage must supply the animation before createRecordAt, start
 * or draw. showMoveHint queues a one-time sequence of four direction prompts through GuideScript.
 */
package game.board;

import game.GameWorld;
import game.SaveManager;
import game.battle.Entity;
import game.widget.UiRenderer;

import app.geometry.Rect;
import app.graphics.GameCanvasBase;
import app.graphics.ScreenConfig;
import app.input.KeyBitRegistry;
import app.sprite.Animation;

import guide.GuideScript;

import javax.microedition.lcdui.Graphics;

public class StageHelper {

    /**
     * Caption lines fetched by start from the string id in tags[8]; banner shows them joined.
     */
    private static String[] stageNames;
    /**
     * Draw position for the prompt animation, copied from tags[6] and tags[7] by start.
     */
    private static int offsetX;
    private static int offsetY;
    /**
     * Shared prompt animation; its frame is chosen by slotOf and frame 0's bounds size the layout
     * and caption position.
     */
    private static Animation stage;
    /**
     * Gates draw; set by start, cleared by end once the key is seen or by reset.
     */
    private static boolean active;
    private static ScrollingText banner;

    public static void setStage(Animation anim) {
        stage = anim;
    }

    /**
     * Packs a prompt into a Cell's tags: 0 key number, 1 to 4 the given rectangle, 5 and 9
     * booleans as 1 or 0, 6 and 7 the draw position, 8 the caption string id. start reads 0, 6, 7
     * and 8, end reads 0 and 9.
     */
    public static Cell createRecord(int state, int targetX, int targetY, int width,
                                          int height, boolean keyTriggered, int layoutW, int layoutH,
                                          int stringId, boolean justPressed) {
        Cell r = new Cell(0x51);
        r.tags = new int[10];
        r.tags[0] = state;
        r.tags[1] = targetX;
        r.tags[2] = targetY;
        r.tags[3] = width;
        r.tags[4] = height;
        r.tags[5] = keyTriggered ? 1 : 0;
        r.tags[6] = layoutW;
        r.tags[7] = layoutH;
        r.tags[8] = stringId;
        r.tags[9] = justPressed ? 1 : 0;
        return r;
    }

    /**
     * A null rect is replaced by a fresh Rect. The draw position is horizontally centred and
     * placed half of frame 0's height below the screen's vertical centre, so stage must already be
     * set.
     */
    public static Cell createRecordAt(int state, Rect rect,
                                                boolean keyTriggered, int stringId, boolean justPressed) {
        Rect src = rect == null ? new Rect()
                : rect;
        Rect stageRect = stage.getFrameBounds(0);
        return createRecord(state, src.x, src.y, src.width, src.height,
                keyTriggered, ScreenConfig.halfWidth, ScreenConfig.halfHeight + stageRect.height / 2,
                stringId, justPressed);
    }

    /**
     * Must run before end or draw, since it creates the banner that both use. For example, key
     * number 6 selects animation frame 3 through slotOf.
     */
    public static void start(Cell r) {
        offsetX = r.tags[6];
        offsetY = r.tags[7];

        int slot = slotOf(r.tags[0]);

        stage.setFrame(slot);
        active = true;

        stageNames = GameWorld.getInstance().textBox.getStringTable()
                .getStrings(r.tags[8]);
        banner = new ScrollingText(ScreenConfig.screenWidth - 40, 60);
        banner.setText(UiRenderer.joinLines(stageNames));
    }

    /**
     * Polled each update. With tags[9] equal to 0 a held key counts, otherwise only a fresh press.
     * Returns true once seen, which also stops drawing. Key numbers outside 0 to 9 give an empty
     * mask.
     */
    public static boolean end(Cell r) {
        boolean done = false;
        long mask = keyFor(r.tags[0]);
        if (r.tags[9] == 0) {
            if (GameCanvasBase.keyState
                    .isHeld(mask))
                done = true;
        } else {
            if (GameCanvasBase.keyState.isPressed(mask)) {
                done = true;
            }
        }

        banner.tick();

        active = !done;
        return done;
    }

    /**
     * Key numbers follow a phone keypad: 2, 4, 6 and 8 map to the up, left, right and down masks
     * and 5 to fire. Any other value leaves the mask at 0.
     */
    private static long keyFor(int state) {
        long mask = 0L;
        switch (state) {
            case 0:
                mask = KeyBitRegistry.key0Bit;
                break;
            case 1:
                mask = KeyBitRegistry.key1Bit;
                break;
            case 2:
                mask = KeyBitRegistry.upMask;
                break;
            case 3:
                mask = KeyBitRegistry.key3Bit;
                break;
            case 4:
                mask = KeyBitRegistry.leftMask;
                break;
            case 5:
                mask = KeyBitRegistry.fireMask;
                break;
            case 6:
                mask = KeyBitRegistry.rightMask;
                break;
            case 7:
                mask = KeyBitRegistry.key7Bit;
                break;
            case 8:
                mask = KeyBitRegistry.downMask;
                break;
            case 9:
                mask = KeyBitRegistry.key9Bit;
                break;
        }
        return mask;
    }

    // Maps a key number to the animation state of the stage hint.
    private static int slotOf(int state) {
        switch (state) {
            case 2:
                return 0;
            case 5:
                return 1;
            case 4:
                return 2;
            case 6:
                return 3;
            case 7:
            case 8:
                return 4;
            default:
                return 0;
        }
    }

    public static void tick(Cell r) {
        switch (r.tags[0]) {
            default:
                break;
        }
    }

    /**
     * Key numbers 1 to 4 are reported as non-blocking; every other value, including those outside
     * 0 to 9, is blocking.
     */
    public static boolean isBlocking(Cell r) {
        boolean blocking;
        switch (r.tags[0]) {
            case 1:
            case 2:
            case 3:
            case 4:
                blocking = false;
                break;
            default:
                blocking = true;
                break;
        }
        return blocking;
    }

    public static void draw(Graphics g) {
        if (!active)
            return;
        // The panel is drawn before the animation so the prompt sits on top of it.
        UiRenderer.drawPanel(g, 0, 60);

        stage.drawAt(g, offsetX, offsetY);
        stage.update();

        Rect frameRect = stage.getFrameBounds(0);

        // The caption sits 63 pixels above the top of frame 0. With offsetY 200 and a frame height
        // of 40, it is drawn at y 97.
        banner.paint(g, 20, offsetY - frameRect.height - 60 - 3,
                Graphics.TOP | Graphics.HCENTER);
    }

    public static void reset() {
        active = false;
    }

    // Runs the movement hint once; flag 998 marks it as shown.
    public static void showMoveHint() {
        if (SaveManager.progress.hasEntry(998) == 0) {
            Entity player = GameWorld.spriteLayers.mainObject;

            // Snaps the player to a 16-pixel grid, so an x of 37 becomes 32.
            int px = player.getX() / 16 * 16;
            int py = player.getY() / 16 * 16;

            GuideScript pauseBox = GuideScript.getInstance();
            pauseBox.setWidth(40);
            pauseBox.setStringId(226);

            // Each direction prompt (key 2 up, 8 down, 4 left, 6 right, captions 221 to 224) is
            // followed by a kind-1 entry holding the snapped position moved 32 pixels that way.
            pauseBox.add(2, null, false, 221, false);
            pauseBox.add(1, 0, 0, px, py - 32, 10, 1);

            pauseBox.add(8, null, false, 222, false);
            pauseBox.add(1, 0, 0, px, py + 32, 10, 1);

            pauseBox.add(4, null, false, 223, false);
            pauseBox.add(1, 0, 0, px - 32, py, 10, 1);

            pauseBox.add(6, null, false, 224, false);
            pauseBox.add(1, 0, 0, px + 32, py, 10, 1);

            pauseBox.add(GameWorld.getInstance().textCommands.getCommand(225));
            pauseBox.build();

            SaveManager.progress.addEntry(998);
        }
    }
}
