package core;

import game.battle.Actor;
import game.board.Cell;

import app.util.IntKeyMap;

/**
 * The text commands of a scene, one per text entry of the map's text box, made once and handed
 * out again. A text command is a data cell (type 20) whose first tag is the entry id; the
 * Sequencer shows that entry and waits until the box is idle.
 */
public class SoundBank {

    private IntKeyMap commands = new IntKeyMap();

    public Cell getCommand(int id) {
        Cell cell = (Cell) this.commands.get(id);
        if (cell == null) {
            // Made once per id and cached. Later calls return the same Cell, so changes to it are
            // seen by every caller.
            cell = Actor.createDataCommand(id, 0, 0, 0);
            this.commands.put(id, cell);
        }
        return cell;
    }
}
