/*
 * Holds one quest definition read from a binary stream in a fixed field order: ids, category,
 * timing values, UTF strings for titles and texts, the stage range, the prerequisite and the start
 * and end NPC ids, the rewards, and three lists read through DataEntry.readList. TaskManager uses
 * the stage range, prerequisite, repeatable flag and NPC ids to decide when a quest is offered and
 * returned.
 */
package app.quest;

import game.data.DataEntry;
import game.data.PackItem;

import java.io.DataInputStream;
import java.util.Vector;

public class TaskRecord extends DataEntry {

   public byte category;
   public short sortOrder;
   public int timeLimit;
   public String title;
   public String summary;
   public boolean repeatable;
   public short cost;
   public short rewardExp;
   public Vector requirements;
   public boolean hidden;
   public short maxStage;
   public short minStage;
   public short prerequisiteId;
   public String detail;
   public short startNpcId;
   public int rewardGold;
   public String successText;
   public String failText;
   public int deadline;
   public short endNpcId;
   public short chapter;
   public Vector goals;
   public Vector rewards;
   public short nextTaskId;


   public TaskRecord() {
   }

   /**
    * The reads must follow the data's exact order and sizes: shorts take 2 bytes, ints 4, bytes
    * and booleans 1, and strings are UTF with a length prefix. A single read that is out of order
    * or the wrong size shifts every later field.
    */
   public void read(DataInputStream stream) throws Exception {
      this.id = stream.readShort();
      this.category = stream.readByte();
      this.sortOrder = stream.readShort();
      this.timeLimit = stream.readInt();
      this.title = stream.readUTF();
      this.summary = stream.readUTF();
      this.repeatable = stream.readBoolean();
      this.cost = stream.readShort();
      this.rewardExp = stream.readShort();
      this.requirements = DataEntry.readList(stream, new PackItem());
      this.hidden = stream.readBoolean();
      this.maxStage = stream.readShort();
      this.minStage = stream.readShort();
      // TaskManager treats -1 as having no prerequisite.
      this.prerequisiteId = stream.readShort();
      this.detail = stream.readUTF();
      this.startNpcId = stream.readShort();
      this.rewardGold = stream.readInt();
      this.successText = stream.readUTF();
      this.failText = stream.readUTF();
      this.deadline = stream.readInt();
      this.endNpcId = stream.readShort();
      this.chapter = stream.readShort();
      this.goals = DataEntry.readList(stream, new QuestGoal());
      this.rewards = DataEntry.readList(stream, new PackItem());
      this.nextTaskId = stream.readShort();
   }

   /**
    * Returns a new empty record, which read must fill.
    */
   public DataEntry create() {
      return new TaskRecord();
   }
}
