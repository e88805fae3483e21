package app.quest;

import game.data.DataEntry;

import java.io.DataInputStream;

/**
 * One goal of a task: kind 1 kills enemies of type id, kind 2 holds items of id in the bag, kind
 * 3 breaks map objects of kind code id; count is how many are needed.
 */
public class QuestGoal extends DataEntry {
    public byte kind;
    public short count;

    public void read(DataInputStream stream) throws Exception {
        this.kind = stream.readByte();
        // id comes from DataEntry; the fields are read in record order: kind, id, count.
        this.id = stream.readShort();
        this.count = stream.readShort();
    }

    public DataEntry create() {
        // A blank goal, filled by read.
        return new QuestGoal();
    }
}
