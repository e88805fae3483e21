/*
 * Checks QuestProgress and the TaskManager singleton it reports to. Kills go in through
 * TaskManager.recordActor, which counts them toward the goals of begun tasks; a progress moves
 * from state 2 to state 3 once its goal count is reached. Save and load are checked by a round
 * trip through a byte stream. The singleton keeps its tasks between tests, so clearTasks resets it
 * after each test.
 */
package app.quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.GameDriver;

import game.actor.Player2;
import game.data.EnemyData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class QuestProgressTest {

    private static Player2 enemy(int type) {
        // The template id is the enemy type that a kill goal is matched against.
        Player2 enemy = new Player2();
        enemy.template = new EnemyData();
        enemy.template.id = (short) type;
        return enemy;
    }

    @After
    public void clearTasks() {
        TaskManager.getInstance().reset();
    }

    @Test
    public void killsOfTheGoalsEnemyCountUpToItsCountAndFinishTheGoal() {
        TaskRecord record = new TaskRecord();
        record.id = 1;
        record.startNpcId = 3;
        record.endNpcId = 4;
        record.goals = new Vector();
        QuestGoal goal = new QuestGoal();
        // One goal: two kills of enemy type 5.
        goal.kind = 1;
        goal.id = 5;
        goal.count = 2;
        record.goals.addElement(goal);
        final int[] npcOfMessage = new int[]{-1};
        // The overridden hook records which NPC a message would name: the start NPC in state 1,
        // otherwise the end NPC.
        QuestProgress progress = new QuestProgress(record) {
            void sendStateMessage() {
                npcOfMessage[0] = getState() == 1 ? quest.startNpcId : quest.endNpcId;
            }
        };

        progress.begin();
        assertEquals(2, progress.getState());
        TaskManager tasks = TaskManager.getInstance();
        // Enemy type 6 matches no goal, so the count stays at 0.
        tasks.recordActor(enemy(6));
        assertEquals(0, progress.getCount(0));
        tasks.recordActor(enemy(5));
        assertEquals(1, progress.getCount(0));
        assertEquals(2, progress.getState());
        // The first kill leaves the state at 2 and sends no message.
        assertEquals(-1, npcOfMessage[0]);

        tasks.recordActor(enemy(5));
        assertEquals(2, progress.getCount(0));
        assertEquals(3, progress.getState());
        // The second kill reaches the count: the state becomes 3 and the message names end NPC 4.
        assertEquals(4, npcOfMessage[0]);
        tasks.recordActor(enemy(5));
        // A kill past the goal leaves the count capped at 2.
        assertEquals(2, progress.getCount(0));
    }

    private static TaskRecord killTask(int id, int timeLimit) {
        TaskRecord record = new TaskRecord();
        record.id = (short) id;
        record.timeLimit = timeLimit;
        record.goals = new Vector();
        QuestGoal goal = new QuestGoal();
        goal.kind = 1;
        goal.id = 5;
        goal.count = 3;
        record.goals.addElement(goal);
        return record;
    }

    @Test
    public void savedTasksComeBackWithTheirCountsTimeLeftAndDoneIds() throws Exception {
        TaskManager tasks = TaskManager.getInstance();
        // The record is added to the private records list so loading can find it again; the loaded
        // progress must refer to this same record.
        TaskRecord record = killTask(71, 50);
        ((Vector) GameDriver.field(tasks, "records")).addElement(record);
        QuestProgress progress = new QuestProgress(record);
        progress.begin();
        // Ten updates take the time left from 50 down to 40.
        for (int i = 0; i < 10; i++) {
            tasks.update();
        }
        tasks.recordActor(enemy(5));
        // Task 72 is completed without ever being begun, so it is saved as done but never shows as
        // active.
        tasks.complete(new QuestProgress(killTask(72, 0)));
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        tasks.save(new DataOutputStream(saved));

        // reset empties the manager, so every task present after load comes from the saved bytes.
        tasks.reset();
        tasks.load(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())));
        QuestProgress loaded = (QuestProgress) tasks.getActiveTasks().elementAt(0);
        assertEquals(1, tasks.getActiveTasks().size());
        assertEquals(record, loaded.quest);
        assertEquals(1, loaded.getCount(0));
        assertEquals(2, loaded.getState());
        assertEquals(new Integer(40), GameDriver.field(loaded, "timeLeft"));
        assertTrue(tasks.isCompleted(72));
        assertFalse(tasks.isCompleted(71));
    }
}
