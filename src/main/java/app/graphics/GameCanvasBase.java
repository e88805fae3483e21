/*
 * Runs a fixed-pace game loop on a full-screen canvas and routes key and pointer events into
 * shared input state. The constructor sets the screen size and builds the key state before the
 * touch objects that are given it. Each game-thread frame calls updateState, then repaint and
 * serviceRepaints. paint rolls the input state forward before handing the Graphics to renderGame.
 * Subclasses supply rendering, pause and exit, and may override the create methods to change input
 * handling.
 */
package app.graphics;

import com.nokia.mid.ui.FullCanvas;

import app.input.KeyBitRegistry;
import app.input.KeyHandler;
import app.input.KeyState;
import app.input.KeyboardCanvas;
import app.input.TouchHandler;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public abstract class GameCanvasBase extends FullCanvas implements Runnable {
    /**
     * Target frame length in milliseconds; run waits out whatever part of it a frame did not use.
     */
    public static int frameDelayMs = 80;
    /**
     * Computed once at class load from the starting frameDelayMs, 1000 / 80 + 1 = 13, so later
     * changes to frameDelayMs do not alter it.
     */
    public static final byte fpsLimitDelay = (byte)(1000 / frameDelayMs + 1);

    /**
     * volatile so the loop on another thread sees a replacement promptly; run keeps looping only
     * while this still refers to its own thread.
     */
    protected volatile Thread gameThread;
    protected long lastFrameMs;
    public static KeyState keyState;
    public static KeyboardCanvas pointerHandler;
    public static TouchHandler touchHandler;
    public static KeyHandler touchPanel;
    public static Graphics currentGraphics;

    public GameCanvasBase() {
        // Runs before initLayout and the input objects so the screen size fields are set for
        // anything that reads them.
        ScreenConfig.setScreenSize(240, 320);
        ScreenConfig.initLayout();
        this.initDefaults();
        // The key state has to exist first: building it creates the key map that sets the shared
        // KeyBitRegistry bit fields, which the TouchHandler constructor reads to bind its
        // direction sectors, and both touch objects are handed this state.
        keyState = this.createKeyState();
        pointerHandler = this.createPointerHandler();
        touchHandler = this.createTouchHandler(keyState);
        touchPanel = this.createTouchPanel(keyState);
        GraphicsUtil.initFonts();
    }

    protected KeyState createKeyState() {
        // These two codes become the key map's first and second custom keys, with 0 as the third;
        // customBit1 joins fireMask and customBit2 joins customMask, so swapping them changes
        // which key counts as fire.
        byte leftKey = -6;
        byte rightKey = -7;
        if (ScreenConfig.swapKeyAxes) {
            byte swapped = leftKey;
            leftKey = rightKey;
            rightKey = swapped;
        }

        KeyBitRegistry keyMap = KeyBitRegistry.createKeyMap(leftKey, rightKey, 0);
        return KeyState.createKeyState(this, keyMap);
    }

    protected KeyboardCanvas createPointerHandler() {
        return KeyState.createPointerKeyState(this, KeyBitRegistry.createSoftKeyMap());
    }

    protected TouchHandler createTouchHandler(KeyState state) {
        return new TouchHandler(state);
    }

    protected KeyHandler createTouchPanel(KeyState state) {
        return new KeyHandler(state);
    }

    /**
     * Replacing the field ends any earlier loop at its next check, because that thread no longer
     * matches gameThread.
     */
    public void startGameThread() {
        this.gameThread = null;
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    public void run() {
        Thread current = Thread.currentThread();
        while (current == this.gameThread) {
            try {
                long frameStart = System.currentTimeMillis();
                this.updateState();
                // serviceRepaints blocks until the queued paint finishes, so lastFrameMs covers
                // both the update and the drawing.
                this.repaint();
                this.serviceRepaints();
                this.lastFrameMs = System.currentTimeMillis() - frameStart;
                // Example: a 30 ms frame waits 50 ms more; a frame of 80 ms or longer skips the
                // wait and only yields.
                if (this.lastFrameMs < frameDelayMs) {
                    // wait must hold this object's monitor, or it throws
                    // IllegalMonitorStateException.
                    synchronized(this) {
                        this.wait(frameDelayMs - this.lastFrameMs);
                    }
                    continue;
                }
                Thread.yield();
            } catch (Exception e) {
                // The exception is printed and the loop goes on with the next frame instead of
                // ending the thread.
                e.printStackTrace();
            }
        }

    }

    /**
     * Advancing the key states here means game code sees the input from the frame before through
     * isPressed and the other prev getters.
     */
    protected void paint(Graphics g) {
        // Kept in a static field so code outside paint can reach the Graphics of the frame being
        // drawn.
        currentGraphics = g;
        keyState.advanceFrame();
        pointerHandler.advanceFrame();
        this.renderGame(g);
    }

    protected void keyPressed(int keyCode) {
        keyState.pressKey(keyCode);
    }

    protected void keyReleased(int keyCode) {
        keyState.releaseKey(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        this.handlePointerPressed(x, y, 0);
    }

    protected void pointerReleased(int x, int y) {
        this.handlePointerReleased(x, y, 0);
    }

    protected void pointerDragged(int x, int y) {
        this.handlePointerDragged(x, y, 0);
    }

    /**
     * The touch handler is asked first, then the touch panel by hit test, and anything left goes
     * to the pointer key state, so only one of the three sees each event; the single-pointer
     * callbacks above pass pointer id 0.
     */
    protected void handlePointerPressed(int x, int y, int pointerId) {
        if (touchHandler.shouldHandlePress(x, y, pointerId)) {
            touchHandler.onPress(x, y, pointerId);
        } else if (touchPanel.isHit(x, y)) {
            touchPanel.press(x, y);
        } else {
            pointerHandler.pressAt(x, y, pointerId);
        }

    }

    protected void handlePointerReleased(int x, int y, int pointerId) {
        if (touchHandler.shouldHandleRelease(x, y, pointerId)) {
            touchHandler.onRelease(x, y, pointerId);
        } else if (touchPanel.isHit(x, y)) {
            touchPanel.release(x, y);
        } else {
            pointerHandler.releaseAt(x, y, pointerId);
        }

    }

    /**
     * Uses the same test as a press, so while a drag is active the touch handler keeps every move
     * from its owning pointer wherever it lands.
     */
    protected void handlePointerDragged(int x, int y, int pointerId) {
        if (touchHandler.isTouchAccepted(x, y, pointerId)) {
            touchHandler.onDrag(x, y, pointerId);
        } else if (touchPanel.isHit(x, y)) {
            touchPanel.hold(x, y);
        } else {
            pointerHandler.holdAt(x, y, pointerId);
        }

    }

    protected void updateState() {
    }

    public abstract void pauseGame();

    public abstract void exitGame();

    protected abstract void renderGame(Graphics g);

    private void initDefaults() {
    }

    /**
     * Loads the resource through this class, so an absolute path is looked up on the application's
     * class path.
     */
    public static InputStream loadResource(String path) {
        return GameCanvasBase.class.getResourceAsStream(path);
    }
}
