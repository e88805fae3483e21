package guide;

import app.geometry.Rect;
import game.board.Cell;
import game.board.CellGrid;
import game.board.StageHelper;
import game.GameWorld;
import sequence.Sequencer;

import java.util.Vector;

/**
 * Collects the commands of a guide (key hints, actor moves, text entries) and plays them as a
 * scene through the Sequencer.
 */
public class GuideScript {

    /**
     * Actor command "move to tags[0], tags[1] at speed tags[2]" (Creature.runCommand).
     */
    private static final int MOVE = 0x85;

    private static GuideScript instance;

    /**
     * Commands in the order they are added. build() plays them in that order after the text entry.
     */
    private Vector cells = new Vector();

    private int width;

    private int stringId;

    public static GuideScript getInstance() {
        if (instance == null) {
            instance = new GuideScript();
        }
        return instance;
    }

    /**
     * Kept for the guide; nothing in the callers or data shows what reads it.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * The text entry shown before the guide's commands.
     */
    public void setStringId(int stringId) {
        this.stringId = stringId;
    }

    /**
     * A key hint: key number, the area it points at, and the text entry it shows.
     */
    public void add(int key, Rect area, boolean keyTriggered, int textId, boolean justPressed) {
        this.cells.addElement(StageHelper.createRecordAt(key, area, keyTriggered, textId, justPressed));
    }

    /**
     * A move of the actor that category, kind and id name (SceneData.findObject) to x, y at a speed.
     */
    public void add(int category, int kind, int id, int x, int y, int speed, int count) {
        // Value, score and timer carry category, kind and id. That is the order Sequencer passes
        // to findObject.
        Cell cell = new Cell(MOVE);
        cell.value = category;
        cell.score = kind;
        cell.timer = id;
        // The count goes in tags[3], after position and speed.
        cell.tags = new int[] { x, y, speed, count };
        this.cells.addElement(cell);
    }

    public void add(Cell cell) {
        this.cells.addElement(cell);
    }

    /**
     * Starts the collected commands as a scene and empties the list for the next guide.
     */
    public void build() {
        int count = this.cells.size();
        // One more than the collected cells, because slot 0 holds the text entry command for
        // stringId.
        CellGrid script = new CellGrid(count + 1);
        script.setCell(0, GameWorld.getInstance().textCommands.getCommand(this.stringId));
        for (int i = 0; i < count; i++) {
            script.setCell(i + 1, (Cell) this.cells.elementAt(i));
        }
        // Emptied so each build() plays only the cells added since the last one. stringId and
        // width stay as set.
        this.cells.removeAllElements();
        Sequencer.getInstance().start(script);
    }
}
