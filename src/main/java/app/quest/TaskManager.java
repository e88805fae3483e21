/*
 * Keeps the quest catalogue and each quest's progress as a single shared instance. loadRecords
 * fills the catalogue from a packed resource. refresh rebuilds the list of available tasks from
 * it, using the player's stage, the completed ids, the prerequisites and the active list, and lets
 * each new progress object activate itself. update ticks the active tasks every frame and recounts
 * their items after markDirty. NPC events feed matching tasks into TaskScreen, and save and load
 * write and read the active progress and the completed ids.
 */
package app.quest;

import app.util.IntKeyMap;
import app.util.ResourceLoader;
import app.util.XdfArchive;
import game.GameWorld;
import game.actor.ChoiceScreen;
import game.battle.Actor;
import game.battle.BattleManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class TaskManager
{
    private static TaskManager instance;
    /**
     * Progress objects for tasks that pass isAvailable but have not moved to activeTasks. refresh
     * empties and rebuilds this list.
     */
    private Vector inactiveTasks;
    private Vector activeTasks;
    private Vector records;
    /**
     * Set by markDirty and cleared after the next update has recounted items for every active
     * task.
     */
    private boolean dirty;
    /**
     * Keyed by task id, with the same id stored as the value; only the keys are read.
     */
    private IntKeyMap completedTasks;
    
    private TaskManager() {
        this.dirty = false;
        this.records = new Vector();
        this.inactiveTasks = new Vector();
        this.completedTasks = new IntKeyMap();
        this.activeTasks = new Vector();
    }
    
    public static TaskManager getInstance() {
        if (TaskManager.instance == null) {
            TaskManager.instance = new TaskManager();
        }
        return TaskManager.instance;
    }
    
    public Vector getActiveTasks() {
        return this.activeTasks;
    }
    
    public void update() {
        this.tickAll(this.activeTasks);
        if (this.dirty) {
            // The loop counts down from size - 1 to 0.
            int i = this.activeTasks.size();
            while (--i >= 0) {
                final QuestProgress questProgress = (QuestProgress)this.activeTasks.elementAt(i);
                questProgress.updateItemCounts();
            }
            this.dirty = false;
        }
    }
    
    private void tickAll(final Vector vector) {
        for (int i = 0; i < vector.size(); ++i) {
            final QuestProgress questProgress = (QuestProgress)vector.elementAt(i);
            questProgress.tick();
        }
    }
    
    /**
     * The data begins with a short count followed by that many records. Any exception is printed
     * and swallowed, leaving the records read before the failure in place. Records are appended,
     * not replaced.
     */
    public void loadRecords() {
        try {
            final XdfArchive xdfArchive = new XdfArchive("/r15");
            final ResourceLoader resource = xdfArchive.getResource("TaskData.std");
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(resource.getData()));
            final short count = in.readShort();
            for (int i = 0; i < count; ++i) {
                final TaskRecord taskRecord = new TaskRecord();
                taskRecord.read(in);
                this.records.addElement(taskRecord);
            }
            in.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void refresh() {
        // Sprite layer objects are reset before the task lists are rebuilt.
        GameWorld.spriteLayers.resetObjects();
        this.inactiveTasks.removeAllElements();
        for (int i = 0; i < this.records.size(); ++i) {
            final TaskRecord taskRecord = (TaskRecord)this.records.elementAt(i);
            if (this.isAvailable(taskRecord)) {
                final QuestProgress questProgress = new QuestProgress(taskRecord);
                // Activating a new progress object may move it into activeTasks through
                // activate(QuestProgress), which takes it out of inactiveTasks, so it is added
                // to inactiveTasks before that call.
                this.inactiveTasks.addElement(questProgress);
                questProgress.activate();
                questProgress.sendStateMessage();
            }
        }
        // This loop also covers tasks that the first loop has just moved into activeTasks.
        for (int j = 0; j < this.activeTasks.size(); ++j) {
            final QuestProgress questProgress2 = (QuestProgress)this.activeTasks.elementAt(j);
            questProgress2.refreshState();
            questProgress2.sendStateMessage();
        }
    }
    
    /**
     * startTask adds the progress to no list itself, and an unknown id does nothing.
     */
    public void startTask(final int id) {
        final TaskRecord record = this.findRecord(id);
        if (record != null) {
            final QuestProgress questProgress = new QuestProgress(record);
            questProgress.begin();
            questProgress.sendStateMessage();
        }
    }
    
    /**
     * refresh runs even when the id is not active. A completed task comes back as available only
     * if it is repeatable.
     */
    public void finishTask(final int id) {
        final QuestProgress activeTask = this.findActiveTask(id);
        if (activeTask != null) {
            this.complete(activeTask);
        }
        this.refresh();
    }
    
    private QuestProgress findActiveTask(final int id) {
        for (int i = 0; i < this.activeTasks.size(); ++i) {
            final QuestProgress questProgress = (QuestProgress)this.activeTasks.elementAt(i);
            if (id == questProgress.quest.id) {
                return questProgress;
            }
        }
        return null;
    }
    
    private TaskRecord findRecord(final int id) {
        for (int i = 0; i < this.records.size(); ++i) {
            final TaskRecord taskRecord = (TaskRecord)this.records.elementAt(i);
            if (id == taskRecord.id) {
                return taskRecord;
            }
        }
        return null;
    }
    
    private TaskRecord findRecordById(final int id) {
        for (int i = 0; i < this.records.size(); ++i) {
            final TaskRecord taskRecord = (TaskRecord)this.records.elementAt(i);
            if (taskRecord.id == id) {
                return taskRecord;
            }
        }
        return null;
    }
    
    /**
     * The player's stage must lie within minStage and maxStage inclusive; with min 3 and max 8,
     * stage 8 passes and stage 9 fails. A prerequisite of -1 means none. A repeatable task skips
     * the completion check but is still rejected while it is active.
     */
    private boolean isAvailable(final TaskRecord taskRecord) {
        final short level = BattleManager.getInstance().stats.version;
        if (level > taskRecord.maxStage || level < taskRecord.minStage) {
            return false;
        }
        if (!taskRecord.repeatable && this.isCompleted(taskRecord.id)) {
            return false;
        }
        if (taskRecord.prerequisiteId != -1 && !this.isCompleted(taskRecord.prerequisiteId)) {
            return false;
        }
        for (int i = 0; i < this.activeTasks.size(); ++i) {
            if (((QuestProgress)this.activeTasks.elementAt(i)).quest.id == taskRecord.id) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns true when the id is a key of completedTasks, and false for an empty map.
     */
    public boolean isCompleted(final int id) {
        for (int i = 0; i < this.completedTasks.size(); ++i) {
            if (this.completedTasks.get(id) != null) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Inactive tasks whose start NPC is this NPC and active tasks whose end NPC is this NPC are
     * added as rows. The task screen opens if any row was added, or when the NPC's action type is
     * 2 even with no rows.
     */
    public void onEvent(final ChoiceScreen npc) {
        boolean found = false;
        for (int i = 0; i < this.inactiveTasks.size(); ++i) {
            final QuestProgress questProgress = (QuestProgress)this.inactiveTasks.elementAt(i);
            if (questProgress.quest.startNpcId == npc.info.id) {
                TaskScreen.getInstance().addTaskItem(questProgress);
                found = true;
            }
        }
        for (int j = 0; j < this.activeTasks.size(); ++j) {
            final QuestProgress questProgress2 = (QuestProgress)this.activeTasks.elementAt(j);
            if (questProgress2.quest.endNpcId == npc.info.id) {
                TaskScreen.getInstance().addTaskItem(questProgress2);
                found = true;
            }
        }
        if (npc.actionType == 2 || found) {
            TaskScreen.getInstance().enter();
        }
    }
    
    public void recordActor(final Actor actor) {
        // Counting down keeps lower indices valid if the element at i is removed during the call.
        int i = this.activeTasks.size();
        while (--i >= 0) {
            ((QuestProgress)this.activeTasks.elementAt(i)).recordProgress(actor);
        }
    }
    
    public void markDirty() {
        this.dirty = true;
    }
    
    void activate(final QuestProgress questProgress) {
        this.inactiveTasks.removeElement(questProgress);
        this.activeTasks.addElement(questProgress);
    }
    
    /**
     * Records the id as completed and drops the progress from activeTasks; inactiveTasks is
     * untouched.
     */
    void complete(final QuestProgress questProgress) {
        this.completedTasks.put(questProgress.quest.id, new Integer(questProgress.quest.id));
        this.activeTasks.removeElement(questProgress);
    }
    
    /**
     * The format is a short active count, then each task's id as a short followed by its own data,
     * then a short completed count and each completed id as a short. load reads the same order.
     */
    public void save(final DataOutputStream out) throws Exception {
        final int size = this.activeTasks.size();
        out.writeShort(size);
        for (int i = 0; i < size; ++i) {
            final QuestProgress questProgress = (QuestProgress)this.activeTasks.elementAt(i);
            out.writeShort(questProgress.quest.id);
            questProgress.save(out);
        }
        out.writeShort(this.completedTasks.size());
        final Enumeration keys = this.completedTasks.keys();
        while (keys.hasMoreElements()) {
            out.writeShort((Integer)keys.nextElement());
        }
    }
    
    /**
     * Active tasks are replaced, but completed ids are added to those already in the map; reset
     * empties it.
     */
    public void load(final DataInputStream in) throws Exception {
        this.activeTasks.removeAllElements();
        final short count = in.readShort();
        for (int i = 0; i < count; ++i) {
            final QuestProgress questProgress = new QuestProgress(this.findRecordById(in.readShort()));
            questProgress.load(in);
            this.activeTasks.addElement(questProgress);
        }
        final short completedCount = in.readShort();
        for (int i = 0; i < completedCount; ++i) {
            final short id = in.readShort();
            this.completedTasks.put(id, new Integer(id));
        }
    }
    
    /**
     * The loaded records are kept; only progress and completion state are cleared.
     */
    public void reset() {
        this.activeTasks.removeAllElements();
        this.inactiveTasks.removeAllElements();
        this.completedTasks.clear();
    }
}
