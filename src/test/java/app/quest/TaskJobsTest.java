package app.quest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.screen.InventoryPanel;
import app.screen.ScreenManager;
import app.text.TextBlock;
import game.GameDriver;
import game.GameWorld;
import game.SceneData;
import game.actor.ChoiceScreen;
import game.actor.Player2;
import game.battle.BattleManager;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The task jobs as a player runs them in stage 1-4: NPC 1 offers task 1 (kill three 小妖, enemy 1),
 * NPC 5 task 2 (bring two 狼牙, item 8201), NPC 2 saves, NPC 4 only talks.
 */
public class TaskJobsTest {

    private static GameWorld world() {
        return GameWorld.getInstance();
    }

    /** From the title (new game or continue, the entry under the cursor) into the stage. */
    private static void enterStage() {
        GameDriver.toIntro();
        GameDriver.introToStage();
        // the text left open is read
        if (!world().textBox.isIdle()) {
            readText();
        }
    }

    private static ChoiceScreen npc(int id) {
        Vector npcs = GameWorld.spriteLayers.npcs;
        for (int i = 0; i < npcs.size(); i++) {
            ChoiceScreen npc = (ChoiceScreen) npcs.elementAt(i);
            if (npc.info.id == id) {
                return npc;
            }
        }
        throw new AssertionError("no NPC " + id);
    }

    /** The player stands just below the NPC and presses fire. */
    private static void talkTo(int id) {
        ChoiceScreen npc = npc(id);
        // Twenty pixels below the NPC, as in the arena tests.
        GameWorld.spriteLayers.mainObject.setPositionDirect(npc.getX(), npc.getY() + 20);
        GameDriver.frames(3);
        GameDriver.tap(-5);
        GameDriver.frames(4);
    }

    /** On the open task screen: down to row `row`, open it (left soft key), then left soft key again. */
    private static void chooseAndConfirm(int row) {
        // Each down moves one row; the left soft key opens the row and then confirms it.
        for (int i = 0; i < row; i++) {
            GameDriver.tap(-2);
        }
        GameDriver.tap(-6);
        GameDriver.frames(3);
        GameDriver.tap(-6);
        GameDriver.frames(3);
    }

    /** Fire turns the page of the NPC's text that shows after talking. */
    private static void readText() {
        GameDriver.tap(-5);
        GameDriver.frames(3);
    }

    private static void killMonster(int enemyType) {
        Vector monsters = GameWorld.spriteLayers.monsters;
        for (int i = 0; i < monsters.size(); i++) {
            Player2 monster = (Player2) monsters.elementAt(i);
            // Only a ready monster of the type is hit. The 60 frames let its death and loot
            // finish.
            if (monster.template.id == enemyType && monster.isReady()) {
                monster.takeDamage(100000);
                GameDriver.frames(60);
                return;
            }
        }
        throw new AssertionError("no monster " + enemyType);
    }

    /** Takes task 2 from NPC 5, puts its two items in the bag and hands it in. */
    private static void handInTaskTwo() {
        talkTo(5);
        chooseAndConfirm(0);
        readText();
        // Two is exactly the count task 2 needs.
        InventoryPanel.getInstance().addItem(SceneData.createItem(8201), 2);
        GameDriver.frames(2);
        talkTo(5);
        chooseAndConfirm(0);
    }

    private static QuestProgress active(int taskId) {
        Vector tasks = TaskManager.getInstance().getActiveTasks();
        for (int i = 0; i < tasks.size(); i++) {
            QuestProgress task = (QuestProgress) tasks.elementAt(i);
            if (task.quest.id == taskId) {
                return task;
            }
        }
        return null;
    }

    private static String text(TextBlock block) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < block.getLineCount(); i++) {
            all.append(block.lineText(i));
        }
        return all.toString();
    }

    /** Pixels of the quest log's red 完 mark on the current frame. */
    private static int redPixels() {
        Image image = Image.createImage(240, 320);
        game.GameFlow.getInstance().render(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        int red = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xE0E0E0) == 0xE00000) {
                ++red;
            }
        }
        return red;
    }

    /** Status menu (right soft key), over to its fourth tab, the quest log, and into its list. */
    private static Object openQuestLog() {
        // Right soft key, three steps right to the fourth tab, then down into the list; the quest
        // log is screens[3].
        GameDriver.tap(-7);
        GameDriver.frames(5);
        for (int i = 0; i < 3; i++) {
            GameDriver.tap(-4);
            GameDriver.frames(3);
        }
        GameDriver.tap(-2);
        GameDriver.frames(3);
        return ((Object[]) GameDriver.field(ScreenManager.getInstance(), "screens"))[3];
    }

    @Test
    public void theOfferedTaskIsTakenAndTheQuestLogShowsItWithItsGoal() {
        GameDriver.bootToTitle();
        enterStage();
        talkTo(1);
        assertSame(TaskScreen.getInstance(), world().currentState);
        // row 0 is NPC 1's option, the button of shop 1, row 1 the offered task
        Vector rows = (Vector) GameDriver.field(TaskScreen.getInstance(), "allItems");
        assertEquals(1, ((ButtonItem) rows.elementAt(0)).action);
        assertSame(TaskItem.class, rows.elementAt(1).getClass());
        chooseAndConfirm(1);
        QuestProgress task = active(1);
        assertNotNull(task);
        assertEquals(2, task.getState());
        assertTrue(TaskScreen.getInstance().isFinished());

        readText();
        Object log = openQuestLog();
        // The 完 mark is absent while the task is unfinished.
        assertEquals(0, redPixels());
        assertSame(task, ((Object[]) GameDriver.field(log, "entries"))[0]);
        GameDriver.tap(-6);
        GameDriver.frames(3);
        Object detail = GameDriver.field(log, "detailPanel");
        assertSame(task, GameDriver.field(detail, "task"));
        // The goal shows as name, count and needed count.
        assertTrue(text((TextBlock) GameDriver.field(detail, "text")).indexOf("小妖 0/3") >= 0);
    }

    @Test
    public void killsCountAndTheFinishedTaskIsHandedInForItsReward() {
        GameDriver.bootToTitle();
        enterStage();
        talkTo(1);
        chooseAndConfirm(1);
        readText();
        QuestProgress task = active(1);
        // Enemy 2 is not task 1's enemy, so it is not counted.
        killMonster(2);
        assertEquals(0, task.getCount(0));
        killMonster(1);
        killMonster(1);
        // Two of three kills keep the task in state 2.
        assertEquals(2, task.getState());
        killMonster(1);
        assertEquals(3, task.getCount(0));
        assertEquals(3, task.getState());
        openQuestLog();
        // A finished task shows the red mark.
        assertTrue(redPixels() > 0);
        // Backs out of the quest log before talking again.
        GameDriver.tap(-7);
        GameDriver.tap(-7);
        // the last kill's loot has flown to the player before the bag is counted
        GameDriver.frames(60);

        // The hand-in must add 500 gold, 100 exp and 3 of item 7001.
        BattleManager player = BattleManager.getInstance();
        int gold = player.pageFocus.getValue();
        int level = player.stats.version;
        int exp = player.growth.getExp();
        int nextLevel = player.growth.getNextLevelExp();
        int potions = InventoryPanel.getInstance().countItems(7001, 0);
        talkTo(1);
        chooseAndConfirm(1);
        assertEquals(gold + 500, player.pageFocus.getValue());
        int expNow = player.growth.getExp();
        // The reward may cross a level. Then the gain is expNow + nextLevel - exp; for example,
        // exp 950 of 1000, and after the level up 50: 50 + 1000 - 950 = 100.
        assertEquals(100, player.stats.version == level ? expNow - exp : expNow + nextLevel - exp);
        assertEquals(potions + 3, InventoryPanel.getInstance().countItems(7001, 0));
        assertTrue(TaskManager.getInstance().isCompleted(1));
        assertEquals(null, active(1));
    }

    @Test
    public void itemsInTheBagCountAndAreTakenAtHandIn() {
        GameDriver.bootToTitle();
        enterStage();
        talkTo(5);
        chooseAndConfirm(0);
        readText();
        QuestProgress task = active(2);
        InventoryPanel bag = InventoryPanel.getInstance();
        bag.addItem(SceneData.createItem(8201), 2);
        GameDriver.frames(2);
        assertEquals(2, task.getCount(0));
        assertEquals(3, task.getState());

        // The hand-in takes both 8201 and gives two of item 8101.
        int stones = bag.countItems(8101, 0);
        talkTo(5);
        chooseAndConfirm(0);
        assertEquals(0, bag.countItems(8201, 0));
        assertEquals(stones + 2, bag.countItems(8101, 0));
        assertTrue(TaskManager.getInstance().isCompleted(2));
    }

    /** A task that names no start NPC starts by itself once its prerequisite is handed in; it is then
     *  active only, not also left among the tasks on offer. */
    @Test
    public void aTaskWithoutAStartNpcStartsByItselfAndIsNotAlsoOnOffer() {
        GameDriver.bootToTitle();
        enterStage();
        TaskRecord next = new TaskRecord();
        next.id = 9;
        next.minStage = 1;
        next.maxStage = 99;
        next.prerequisiteId = 2;
        next.startNpcId = -1;
        next.endNpcId = 5;
        next.goals = new Vector();
        next.rewards = new Vector();
        ((Vector) GameDriver.field(TaskManager.getInstance(), "records")).addElement(next);
        handInTaskTwo();
        QuestProgress started = active(9);
        assertNotNull(started);
        // Started by itself, it must be only active and not also on offer.
        assertFalse(((Vector) GameDriver.field(TaskManager.getInstance(), "inactiveTasks")).contains(started));
    }

    @Test
    public void tasksInProgressAndDoneAreSavedAndComeBackOnContinue() {
        GameDriver.bootToTitle();
        enterStage();
        handInTaskTwo();
        readText();
        talkTo(1);
        chooseAndConfirm(1);
        readText();
        killMonster(1);
        // NPC 2 is the save point: yes on its question saves the game
        talkTo(2);
        GameDriver.tap(-6);
        GameDriver.frames(5);

        // After the restart the title's entry under the cursor continues the saved game.
        GameDriver.restart();
        enterStage();
        QuestProgress task = active(1);
        assertEquals(1, task.getCount(0));
        assertEquals(2, task.getState());
        assertTrue(TaskManager.getInstance().isCompleted(2));
        assertFalse(TaskManager.getInstance().isCompleted(1));
    }

    @Test
    public void anNpcWithNothingToOfferGivesItsPlainAnswer() {
        GameDriver.bootToTitle();
        enterStage();
        talkTo(4);
        // NPC 4 opens no screen: its text shows and play stops until it is read.
        assertEquals(null, world().currentState);
        assertFalse(world().textBox.isIdle());
        assertFalse(world().isPlaying());
        readText();
        assertTrue(world().textBox.isIdle());
        assertTrue(world().isPlaying());
    }
}
