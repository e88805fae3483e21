package app.quest;

import app.screen.Cell;
import app.screen.InventoryPanel;
import game.GameWorld;
import game.actor.Player2;
import game.battle.Actor;
import game.battle.BattleManager;
import game.data.PackItem;
import game.objects.GameObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * One task as the player holds it: its record, its state and a count per goal. State 1 is
 * offered, 2 taken with goals still open, 3 every goal reached; the state is also the frame of
 * the task icon (5010001) shown over the NPC.
 */
public class QuestProgress {
    public TaskRecord quest;
    private int state;
    /**
     * One count per goal, in the order of quest.goals.
     */
    private int[] counts;
    /**
     * Updates left before a task with a time limit fails; 0 while no limit runs.
     */
    private int timeLeft;

    QuestProgress(TaskRecord quest) {
        this.quest = quest;
        this.state = 1;
        // A null record gets no goal counts.
        this.counts = new int[quest == null ? 0 : quest.goals.size()];
    }

    public int getState() {
        return this.state;
    }

    /**
     * An available task that names no start NPC is offered by nobody, so it starts by itself.
     */
    void activate() {
        // -1 marks a task with no start NPC.
        if (this.quest.startNpcId == -1) {
            this.begin();
        }
    }

    /**
     * Takes the task: it joins the active list, its time limit starts, and items already in the
     * bag count at once.
     */
    void begin() {
        TaskManager.getInstance().activate(this);
        this.state = 2;
        this.timeLeft = this.quest.timeLimit;
        // Counting the bag now can take the task straight to state 3 and move the NPC's icon.
        this.updateItemCounts();
    }

    /**
     * Offered tasks show over the NPC that offers them, taken ones over the NPC that takes them
     * back.
     */
    void sendStateMessage() {
        // State 1 marks the start NPC; states 2 and 3 mark the end NPC.
        int npcId = this.state == 1 ? this.quest.startNpcId : this.quest.endNpcId;
        GameWorld.getInstance().applyByteEvent(12, 0, npcId, (byte) this.state);
    }

    void refreshState() {
        // A task with no goals counts as reached at once.
        this.state = this.goalsReached() ? 3 : 2;
    }

    private boolean goalsReached() {
        for (int i = 0; i < this.counts.length; ++i) {
            if (this.counts[i] < this.getGoal(i).count) {
                return false;
            }
        }
        return true;
    }

    private QuestGoal getGoal(int index) {
        return (QuestGoal) this.quest.goals.elementAt(index);
    }

    int getCount(int index) {
        return this.counts[index];
    }

    /**
     * Re-evaluates the state after a count changed and moves the NPC's icon when it did.
     */
    private void updateState() {
        int previous = this.state;
        this.refreshState();
        // The NPC is told only on a change, not on every count.
        if (this.state != previous) {
            this.sendStateMessage();
        }
    }

    /**
     * Counts a killed enemy (kind 1, by enemy type) or a broken map object (kind 3, by kind code)
     * toward the goals that ask for it, up to each goal's count.
     */
    void recordProgress(Actor actor) {
        for (int i = 0; i < this.counts.length; ++i) {
            QuestGoal goal = this.getGoal(i);
            // A full goal takes no more, so a count never passes its goal.
            if (this.counts[i] >= goal.count) {
                continue;
            }
            // Kind 1 matches by the enemy's template id, kind 3 by the object's kind code.
            if (goal.kind == 1 && actor instanceof Player2 && ((Player2) actor).template.id == goal.id) {
                ++this.counts[i];
            } else if (goal.kind == 3 && actor instanceof GameObject && ((GameObject) actor).getKindCode() == goal.id) {
                ++this.counts[i];
            }
        }
        // Runs even when nothing counted; updateState sends a message only on a change.
        this.updateState();
    }

    /**
     * Item goals (kind 2) count what the bag holds now, up to each goal's count.
     */
    void updateItemCounts() {
        for (int i = 0; i < this.counts.length; ++i) {
            QuestGoal goal = this.getGoal(i);
            if (goal.kind == 2) {
                // Set rather than added, so items leaving the bag lower the count and can move the
                // state back to 2.
                this.counts[i] = Math.min(InventoryPanel.getInstance().countItems(goal.id, 0), goal.count);
            }
        }
        this.updateState();
    }

    /**
     * Runs the time limit down; when it runs out the task fails: its fail text shows and it
     * leaves the active list, so it can be offered again.
     */
    void tick() {
        // Counts down only while above 0, so a task with no limit never fails; it fails on the
        // tick that reaches 0.
        if (this.timeLeft > 0 && --this.timeLeft == 0) {
            GameWorld.getInstance().hudOverlay.setText(this.quest.failText);
            TaskManager.getInstance().getActiveTasks().removeElement(this);
            TaskManager.getInstance().refresh();
        }
    }

    /**
     * Hands the task in: it is marked done, the items its item goals asked for leave the bag, the
     * gold, experience and reward items are given, and the task that follows it starts.
     */
    void finish() {
        TaskManager.getInstance().complete(this);
        for (int i = 0; i < this.counts.length; ++i) {
            QuestGoal goal = this.getGoal(i);
            if (goal.kind == 2) {
                // Takes exactly goal.count across cells: 5 needed from cells of 3 and 4 takes 3,
                // then 2.
                int left = goal.count;
                Vector cells = InventoryPanel.getInstance().findItems(goal.id);
                for (int j = 0; j < cells.size() && left > 0; ++j) {
                    Cell cell = (Cell) cells.elementAt(j);
                    int taken = Math.min(cell.getCount(), left);
                    cell.consume(taken);
                    left -= taken;
                }
            }
        }
        BattleManager player = BattleManager.getInstance();
        player.pageFocus.increase(this.quest.rewardGold);
        player.growth.grow(this.quest.rewardExp, -1);
        Vector items = new Vector();
        for (int i = 0; i < this.quest.rewards.size(); ++i) {
            items.addElement(((PackItem) this.quest.rewards.elementAt(i)).buildItem());
        }
        InventoryPanel.getInstance().placeItems(items);
        TaskManager.getInstance().markDirty();
        // The next task starts only after the rewards are in the bag.
        TaskManager.getInstance().startTask(this.quest.nextTaskId);
    }

    /**
     * Writes the time left and the goal counts; the count of goals goes first, so load can read
     * them back even when the task's record is gone.
     */
    void save(DataOutputStream out) throws Exception {
        out.writeInt(this.timeLeft);
        // Written as one byte, so at most 127 goals read back.
        out.writeByte(this.counts.length);
        for (int i = 0; i < this.counts.length; ++i) {
            // Saved as shorts; a count never exceeds goal.count, which is itself a short.
            out.writeShort(this.counts[i]);
        }
    }

    void load(DataInputStream in) throws Exception {
        this.timeLeft = in.readInt();
        int saved = in.readByte();
        // Saved counts past the record's goals are read and dropped; goals with no saved count
        // keep 0.
        for (int i = 0; i < saved; ++i) {
            short count = in.readShort();
            if (i < this.counts.length) {
                this.counts[i] = count;
            }
        }
        // The state comes from the counts, not the save, and no NPC message is sent here.
        this.refreshState();
    }
}
