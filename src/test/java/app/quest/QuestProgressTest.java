package app.quest;

import static org.junit.Assert.assertEquals;

import game.actor.Player2;
import game.data.EnemyData;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class QuestProgressTest {

    private static Player2 enemy(int type) {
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
        goal.kind = 1;
        goal.id = 5;
        goal.count = 2;
        record.goals.addElement(goal);
        final int[] npcOfMessage = new int[]{-1};
        QuestProgress progress = new QuestProgress(record) {
            void sendStateMessage() {
                npcOfMessage[0] = getState() == 1 ? quest.startNpcId : quest.endNpcId;
            }
        };

        progress.begin();
        assertEquals(2, progress.getState());
        TaskManager tasks = TaskManager.getInstance();
        tasks.recordActor(enemy(6));
        assertEquals(0, progress.getCount(0));
        tasks.recordActor(enemy(5));
        assertEquals(1, progress.getCount(0));
        assertEquals(2, progress.getState());
        assertEquals(-1, npcOfMessage[0]);

        tasks.recordActor(enemy(5));
        assertEquals(2, progress.getCount(0));
        assertEquals(3, progress.getState());
        assertEquals(4, npcOfMessage[0]);
        tasks.recordActor(enemy(5));
        assertEquals(2, progress.getCount(0));
    }
}
