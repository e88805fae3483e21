package game;

import app.graphics.GameCanvasBase;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Test helper: the MIDP host, and a game whose frames the test runs one by one (no game thread),
 * each frame as the canvas runs it: key edges rolled over, update, then render.
 */
public final class GameDriver {
    private GameDriver() {
    }

    public static void host() {
        if (org.microemu.device.DeviceFactory.getDevice() == null) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320"});
        }
    }

    /** A fresh game on empty record stores, booted with sound on, then run to the title menu. */
    public static void bootToTitle() {
        host();
        MIDletBridge.getRecordStoreManager().deleteStores();
        restart();
    }

    /** The game started again on the record stores as they are (a saved game stays), booted with
     *  sound on, then run to the title menu. */
    public static void restart() {
        // The singletons are cleared before the MIDlet is built, so that it creates fresh ones.
        resetStatics();
        new GameMidlet();
        // the status menu, bag and item screens start fresh too (an item menu left open would stay);
        // after the canvas has set the screen size, which their static fields read
        setStatic(app.screen.ScreenManager.class, "instance", null);
        setStatic(app.screen.InventoryPanel.class, "instance", null);
        setStatic(app.screen.PartyPanel.class, "instance", null);
        setStatic(app.screen.PartnerScreen.class, "instance", null);
        setStatic(app.screen.ItemInfoPanel.class, "instance", null);
        try {
            // Looked up by name; a missing class becomes a RuntimeException.
            setStatic(Class.forName("app.screen.ItemActionMenu"), "instance", null);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        // The left soft key answers the boot's sound question with yes, and 40 frames then reach
        // the title.
        tap(-6);
        frames(40);
    }

    private static void resetStatics() {
        setStatic(GameFlow.class, "instance", null);
        setStatic(GameWorld.class, "instance", null);
        setStatic(app.quest.TaskManager.class, "instance", null);
    }

    /** A new game from the title until the stage runs (its first-game movement guide included). */
    public static void newGame() {
        bootToTitle();
        for (int i = 0; i < 100 && !(GameWorld.getInstance().currentState instanceof ui.scene.IntroScreen); i++) {
            tap(-5);
            frames(3);
        }
        frames(15);
        tap(-5);
        for (int i = 0; i < 100 && GameWorld.getInstance().currentState != null; i++) {
            frame();
        }
    }

    /** From the title (the entry under the cursor: new game, or continue with a save) to the stage's loading screen. */
    public static ui.scene.IntroScreen toIntro() {
        frames(60);
        tap(-6);
        for (int i = 0; i < 200 && !(GameWorld.getInstance().currentState instanceof ui.scene.IntroScreen); i++) {
            frame();
        }
        return (ui.scene.IntroScreen) GameWorld.getInstance().currentState;
    }

    /** A key on the loading screen, the fade-in, then the first game's movement guide (a story scene, world
     *  state 35) skipped. */
    public static void introToStage() {
        frames(20);
        tap(-5);
        for (int i = 0; i < 200 && GameWorld.getInstance().currentState != null; i++) {
            frame();
        }
        if (Byte.valueOf((byte) 35).equals(field(GameWorld.getInstance(), "state"))) {
            skipScene();
        }
    }

    /** The running story scene's key (right soft key), then yes on its skip question. */
    public static void skipScene() {
        tap(-7);
        frames(5);
        tap(-6);
        frames(5);
    }

    public static void frame() {
        // Key and pointer edges roll over before the update, so a key pressed before this frame
        // reads as pressed during it.
        GameCanvasBase.keyState.advanceFrame();
        GameCanvasBase.pointerHandler.advanceFrame();
        GameFlow.getInstance().update();
        // Renders into a new 240x320 image each frame, the host screen's size; what is drawn is
        // then discarded.
        Image image = Image.createImage(240, 320);
        GameFlow.getInstance().render(image.getGraphics());
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Presses a key for one frame and lets it go in the next. */
    public static void tap(int keyCode) {
        // Releasing in a second frame means the next tap of the same key is read as a fresh press.
        GameCanvasBase.keyState.pressKey(keyCode);
        frame();
        GameCanvasBase.keyState.releaseKey(keyCode);
        frame();
    }

    public static Object field(Object owner, String name) {
        try {
            // The search covers superclasses too, so inherited private fields are found; any
            // failure is rethrown unchecked.
            Field f = findField(owner.getClass(), name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void setStatic(Class type, String name, Object value) {
        try {
            Field f = findField(type, name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field findField(Class type, String name) throws NoSuchFieldException {
        // Stops once the superclass is null, above Object.
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
