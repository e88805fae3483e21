package game;

import app.graphics.GameCanvasBase;

import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas. The frame loop of GameCanvasBase calls updateState() once per frame and
 * renderGame() from paint; both hand over to GameFlow. GameMidlet calls pauseGame() when the host
 * pauses the MIDlet and exitGame() when it destroys it.
 */
public class GameCanvas extends GameCanvasBase {

    /**
     * The options are read before the sound channels are made, so the saved volume is known when
     * the first screen applies it. GameFlow is made here, on the MIDlet's thread, before the loop
     * or a paint can ask for it.
     */
    public GameCanvas() {
        SaveManager.loadOptions();
        SoundManager.getInstance().initChannels();
        GameFlow.getInstance();
    }

    public static boolean hasBit(int value, int bit) {
        // bit counts from 0, the lowest bit. Java uses only the low 5 bits of the shift, so bit 32
        // tests the same as bit 0.
        return (value & (1 << bit)) != 0;
    }

    protected void updateState() {
        GameFlow.getInstance().update();
    }

    protected void renderGame(Graphics g) {
        GameFlow.getInstance().render(g);
    }

    /**
     * Pause hook (GameMidlet.pauseApp).
     */
    public void pauseGame() {
        // Runs on the host's thread. It only pauses the sound and sets a flag for the next frame.
        GameFlow.getInstance().pause();
    }

    /**
     * Exit hook (GameMidlet.destroyApp): the sound stops and the frame loop ends after its frame.
     */
    public void exitGame() {
        SoundManager.getInstance().stopChannels();
        this.gameThread = null;
    }
}
