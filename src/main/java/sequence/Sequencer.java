package sequence;

import game.GameWorld;
import game.battle.Actor;
import game.board.Cell;
import game.board.CellGrid;
import game.board.StageHelper;

import javax.microedition.lcdui.Graphics;

/**
 * Runs a scene while the world is in state 35: a list of command cells, one after another.
 * A cell of type 0x51 is a key hint (StageHelper), a cell of type 20 shows the text entry in its
 * first tag (the map's text box), and any other cell is a command for the actor that its value,
 * score and timer name (SceneData.findObject), which runs it and reports when it is done.
 * When the last cell is done the world goes back to state 2.
 */
public class Sequencer {

    private static Sequencer instance;

    private CellGrid script;

    private int index;

    private Actor target;

    public static Sequencer getInstance() {
        if (instance == null) {
            instance = new Sequencer();
        }
        return instance;
    }

    /**
     * Starts the scene and puts the world into its scene state.
     */
    public void start(CellGrid script) {
        this.script = script;
        this.index = 0;
        this.target = null;
        // Rewound so a scene played before runs again from its first cell.
        script.setCursor(0);
        GameWorld.getInstance().setState((byte) 35);
    }

    public boolean isRunning() {
        return this.script != null;
    }

    /**
     * One step of the scene, then the parts of the world that move during it: the actors, the
     * text box, the camera and the messages.
     */
    public void update() {
        if (this.script != null) {
            // Only the cell logic waits on a scene. Actors, text box, camera and HUD update on
            // every call.
            runCell();
        }
        GameWorld world = GameWorld.getInstance();
        GameWorld.spriteLayers.mainObject.step();
        GameWorld.spriteLayers.removeFinished();
        world.textBox.update();
        world.objectManager.update();
        world.updateHud();
    }

    private void runCell() {
        Cell cell = this.script.getCurrentCell();
        // State 0 means not begun. A cell is begun on one update and checked from the next, so
        // every cell takes at least two updates.
        if (this.script.getState() == 0) {
            begin(cell);
            this.script.setRunning();
        } else if (isDone(cell)) {
            this.script.setDone();
            this.index++;
            if (this.index < this.script.getCellCount()) {
                // The next cell is begun on the following update.
                this.script.setCursor(this.index);
            } else {
                // Reset before the state change, so the world returns to state 2 with no scene and
                // no key hint left.
                reset();
                GameWorld.getInstance().setState((byte) 2);
            }
        }
    }

    private void begin(Cell cell) {
        switch (cell.typeCode) {
            case 0x51:
                StageHelper.start(cell);
                break;
            case 20:
                GameWorld.getInstance().showTextEntry(cell.tags[0]);
                break;
            default:
                // Stays null when no actor matches, and isDone then ends the cell on the next
                // check.
                this.target = GameWorld.spriteLayers.findObject(cell.value, cell.score, cell.timer);
                if (this.target != null) {
                    this.target.runCommand(cell);
                }
                break;
        }
    }

    /**
     * A command whose actor is gone counts as done.
     */
    private boolean isDone(Cell cell) {
        switch (cell.typeCode) {
            case 0x51:
                // The hint is ticked on every check, before its end test.
                StageHelper.tick(cell);
                return StageHelper.end(cell);
            case 20:
                return GameWorld.getInstance().textBox.isIdle();
            default:
                return this.target == null || this.target.checkCommand(cell);
        }
    }

    public void render(Graphics g) {
        GameWorld.getInstance().renderWorld(g);
    }

    /**
     * Drops the scene, and any key hint it shows.
     */
    public void reset() {
        this.script = null;
        this.target = null;
        StageHelper.reset();
    }
}
