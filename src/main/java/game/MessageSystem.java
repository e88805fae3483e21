package game;

import javax.microedition.lcdui.Graphics;

/**
 * Stage-wide message layer that GameWorld updates, draws over the world (under the HUD) and
 * resets when a stage starts. No caller hands it a message: the messages of a stage go through
 * GameWorld's dialogBox, hudOverlay and statusBar, so it has nothing to show.
 */
public class MessageSystem {

    private static MessageSystem instance;

    public static MessageSystem getInstance() {
        // Created on first use and kept for the rest of the run.
        if (instance == null) {
            instance = new MessageSystem();
        }
        return instance;
    }

    private MessageSystem() {
    }

    public void update() {
    }

    public void render(Graphics g) {
    }

    public void reset() {
    }
}
