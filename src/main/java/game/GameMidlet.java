/*
 * MIDlet that stores itself as the static instance, takes its Display and builds a GameCanvas as
 * the root scene; the start, pause and destroy callbacks each forward to that scene.
 */
package game;

import app.graphics.GameCanvasBase;
import app.graphics.ScreenConfig;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {

    // Static reference to the running instance
    private static GameMidlet instance;

    protected Display display;

    protected GameCanvasBase rootScene;

    public GameMidlet() {
        instance = this;
        this.display = Display.getDisplay(this);
        this.rootScene = new GameCanvas();
    }

    protected void startApp() {
        // Failures while starting the thread or showing the scene are printed, not rethrown.
        try {
            rootScene.startGameThread();
            setScreen(rootScene);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    protected void pauseApp() {
        rootScene.pauseGame();
    }

    /**
     * Runs the scene's exit through destroyApp before telling the platform the MIDlet is done.
     */
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    protected void destroyApp(final boolean unconditional) {
        rootScene.exitGame();
    }

    public static GameMidlet getInstance() {
        return instance;
    }

    public void setScreen(final Displayable next) {
        display.setCurrent(next);
    }

    public boolean vibrate(final int durationMs) {
        // Vibration is only requested in full-screen mode; otherwise the display is not called and
        // false is returned.
        if (ScreenConfig.useFullScreen) {
            return display.vibrate(durationMs);
        } else {
            return false;
        }
    }
}
