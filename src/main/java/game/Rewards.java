package game;

import game.board.CellGrid;
import sequence.Sequencer;

/**
 * The event that a map pickup (game.objects.Pickup, its count) or a map timer (game.objects.Timer,
 * its repeats; ticked by a zone, an entry point or the stage's MapTrigger) starts: scene N of the
 * map's text box, played by the Sequencer. What it gives, it gives through its commands (a chest
 * it opens). An id the map has no scene for does nothing.
 */
public class Rewards
{
    public static void grant(int sceneId)
    {
        // An id without a scene starts nothing and leaves the world's state as it was.
        CellGrid scene = GameWorld.getInstance().textBox.getScene(sceneId);
        if (scene != null) Sequencer.getInstance().start(scene);
    }
}
