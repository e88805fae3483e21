/*
 * Drives the game one frame at a time through GameDriver, pressing keys as a player would, from a
 * fresh boot into stage 1-4. It then works through the status menu, the bag's item actions, the
 * gift bag's loot screen, NPC 1's shop and the auction shop. Results are checked through
 * singletons and through private fields read by reflection. Every test starts from newGame, and
 * the helpers openBagAt, pick and openShop rely on fixed key paths through the menus, so a change
 * to a menu's order or layout breaks them. Gold is the player's pageFocus value, and item counts
 * come from the bag's countItems.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.GameDriver;
import game.GameWorld;
import game.SceneData;
import game.battle.BattleManager;
import game.battle.Building;
import game.data.GameData;
import game.data.PropData;
import ui.scene.IntroScreen;
import ui.scene.StageScreen;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The item jobs as a player runs them in stage 1-4, by keys: the status menu (right soft key),
 * the bag's item actions, the gift bag's loot screen, the NPC shop of NPC 1 and the auction shop.
 */
public class ItemJobsTest {
    /**
     * Key codes as the canvas receives them: negative values for the four arrows, fire and the
     * left and right soft keys. The loot screen's number key is passed as the character '0'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    static GameWorld world() {
        return GameWorld.getInstance();
    }

    static BattleManager player() {
        return BattleManager.getInstance();
    }

    static InventoryPanel bag() {
        return InventoryPanel.getInstance();
    }

    static ItemActionMenu menu() {
        return ItemActionMenu.getInstance();
    }

    /**
     * The gold checks compare this value with exact sums. A fresh game starts with none, as the
     * shop test without gold relies on.
     */
    static int gold() {
        return player().pageFocus.getValue();
    }

    /**
     * Reads the field through the class hierarchy. A misspelled or renamed field throws
     * RuntimeException instead of failing an assertion.
     */
    static Object field(Object owner, String name) {
        return GameDriver.field(owner, name);
    }

    /**
     * The item action menu's state byte. Checks compare it with 9 after a refused action that
     * shows a tip, 4 after info and 16 after compare.
     */
    static int menuState() {
        return ((Byte) field(menu(), "state")).intValue();
    }

    /** A new game, into stage 1-4 with the movement guide skipped and its text read. */
    @Before
    public void newGame() {
        // Fire is tapped until the stage's loading screen is current, at most 50 times, so a title
        // that never gets there fails the final assertion instead of hanging.
        GameDriver.bootToTitle();
        for (int i = 0; i < 50 && !(world().currentState instanceof IntroScreen); i++) {
            GameDriver.tap(FIRE);
            GameDriver.frames(8);
        }
        // Frames are run before the key so the loading screen accepts it. Frames then run until no
        // overlay screen is current, at most 200.
        GameDriver.frames(20);
        GameDriver.tap(FIRE);
        for (int i = 0; i < 200 && world().currentState != null; i++) {
            GameDriver.frame();
        }
        // World state 35 is the first game's movement guide. The right soft key asks to skip it
        // and the left soft key answers yes.
        if (Byte.valueOf((byte) 35).equals(field(world(), "state"))) {
            GameDriver.tap(RSK);
            GameDriver.frames(5);
            GameDriver.tap(LSK);
            GameDriver.frames(5);
        }
        // Closes any open text box with fire, at most ten taps, before the state check.
        for (int i = 0; i < 10 && !world().textBox.isIdle(); i++) {
            GameDriver.tap(FIRE);
        }
        // State 2 is the running stage that every test below expects to start from.
        assertEquals(Byte.valueOf((byte) 2), field(world(), "state"));
    }

    static Cell cursorCell() {
        // Reads the bag's currentPage at each call, so after a page change it follows the new
        // page.
        return ((Grid) field(bag(), "currentPage")).getCursorCell();
    }

    /** Status menu, tab 2 (equipment and bag), bag page `page`, cursor onto item `id`. */
    static Cell openBagAt(int page, int id) {
        // The right soft key opens the status menu on its first tab. One RIGHT moves to the second
        // tab, DOWN enters it, each further RIGHT turns a bag page, and the last DOWN enters the
        // grid.
        GameDriver.tap(RSK);
        GameDriver.tap(RIGHT);
        GameDriver.tap(DOWN);
        for (int i = 0; i < page; i++) {
            GameDriver.tap(RIGHT);
        }
        GameDriver.tap(DOWN);
        // Scans up to three rows of seven cells. The first six taps go right; the seventh goes
        // down and then six lefts return to column 0 of the next row. If the item is not in those
        // 21 cells, the assertion below fails.
        for (int i = 0; i < 21 && cursorCell().getItemId() != id; i++) {
            GameDriver.tap(i % 7 == 6 ? DOWN : RIGHT);
            if (i % 7 == 6) {
                for (int j = 0; j < 6; j++) GameDriver.tap(LEFT);
            }
        }
        assertEquals(id, cursorCell().getItemId());
        return cursorCell();
    }

    /** Left soft key on the cursor's item, then the action `code` of its menu. */
    static void pick(int code) {
        GameDriver.tap(LSK);
        // itemCodes lists the open menu's action codes in display order, so the index of `code` is
        // the number of DOWN taps. A code that is not in the menu runs past the array and throws
        // ArrayIndexOutOfBoundsException.
        byte[] codes = (byte[]) field(menu(), "itemCodes");
        int k = 0;
        while (codes[k] != code) k++;
        for (int i = 0; i < k; i++) GameDriver.tap(DOWN);
        // The second left soft key runs the highlighted action. Some actions then need a further
        // LSK to confirm, which the callers tap themselves.
        GameDriver.tap(LSK);
    }

    static String tip() {
        boolean shown = ((Boolean) field(ItemInfoPanel.getInstance(), "tipShow")).booleanValue();
        // Returns null when the item info panel shows no tip. Otherwise it joins the renderer's
        // laid-out lines with no separator, so callers match with indexOf or against the whole
        // joined string.
        if (!shown) return null;
        app.text.TextBlock text = (app.text.TextBlock) field(game.widget.UiRenderer.getInstance(), "textLayout");
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < text.getLineCount(); i++) all.append(text.lineText(i));
        return all.toString();
    }

    @Test
    public void statusMenuShowsItsFourTabsAndTheRightSoftKeyClosesIt() {
        GameDriver.tap(RSK);
        ScreenManager status = ScreenManager.getInstance();
        // The status screen replaces the world's current state, and its first tab is the stat bar.
        assertSame(status, world().currentState);
        assertTrue(field(status, "current") instanceof StatBarPanel);
        GameDriver.tap(RIGHT);
        assertSame(PartyPanel.getInstance(), field(status, "current"));
        GameDriver.tap(RIGHT);
        assertTrue(field(status, "current") instanceof TeamPanel);
        // On the third tab, DOWN and the left soft key open the item info panel in skill mode.
        GameDriver.tap(DOWN);
        GameDriver.tap(LSK);
        assertTrue(ItemInfoPanel.getInstance().skill);
        // The right soft key leaves the info panel, UP leaves the tab's contents, and RIGHT
        // reaches the fourth tab.
        GameDriver.tap(RSK);
        GameDriver.tap(UP);
        GameDriver.tap(RIGHT);
        assertTrue(field(status, "current") instanceof SelectMenu);
        GameDriver.tap(RSK);
        // One more frame is needed after the closing key before currentState reads null.
        GameDriver.frame();
        assertEquals(null, world().currentState);
    }

    @Test
    public void equippingABagItemWearsItPutsTheOldOneInTheBagAndRaisesTheStats() {
        Building sword = SceneData.createItem(1001);
        sword.level = 3;
        // Counted from level 0 up, so the level-3 sword added next is included in the count.
        int swords = bag().countItems(1001, 0);
        bag().addItem(sword, 1);
        // an upgraded item is still one of its kind, from level 0 up
        assertEquals(swords + 1, bag().countItems(1001, 0));
        // The item worn in slot 0 and stat 3 are recorded before equipping, for the comparisons
        // below.
        Building old = player().squad.getSlot(0);
        int attack = player().stats.getStat(3);
        assertSame(sword, openBagAt(0, 1001).getItem());
        // Action 9 equips the item, and the left soft key confirms it.
        pick(9);
        GameDriver.tap(LSK);
        assertSame(sword, player().squad.getSlot(0));
        // The worn item that was replaced lands in the same bag cell the sword left.
        assertSame(old, cursorCell().getItem());
        // Stat 3 is read after leaving the bag and returning to the first tab.
        GameDriver.tap(RSK);
        GameDriver.tap(UP);
        GameDriver.tap(LEFT);
        assertTrue(player().stats.getStat(3) > attack);
    }

    @Test
    public void aPotionRestoresHpAndIsUsedUp() {
        // Takes HP down first so the potion has room to heal.
        player().hp.decrease(100);
        int hp = player().hp.getValue();
        int potions = bag().countItems(7001, 0);
        openBagAt(2, 7001);
        pick(1);
        GameDriver.tap(LSK);
        // The expected gain is 30 percent of max HP with integer division: a max of 250 gives 75.
        // This holds only while the gain does not reach the cap.
        assertEquals(hp + 30 * player().hp.getMaxValue() / 100, player().hp.getValue());
        assertEquals(potions - 1, bag().countItems(7001, 0));
    }

    @Test
    public void moveCompareRepairInfoAndDiscardActOnTheBagItem() {
        Building sword = SceneData.createItem(1002);
        // Advancing the sword's timer makes it not idle, so the repair below has something to
        // restore; repair leaves it idle.
        sword.advanceTimer(50);
        bag().addItem(sword, 1);
        // Item 8102 is what the repair uses up; its count drops to 0.
        bag().addItem(SceneData.createItem(8102), 1);
        openBagAt(0, 1002);
        // Action 7 compares the sword with the worn item: menu state 16 and compareItem[0] set to
        // slot 0.
        pick(7);
        assertEquals(16, menuState());
        assertSame(player().squad.getSlot(0), ((Building[]) field(ItemInfoPanel.getInstance(), "compareItem"))[0]);
        GameDriver.tap(LSK);
        // Action 10 repairs, and the left soft key confirms.
        pick(10);
        GameDriver.tap(LSK);
        assertTrue(sword.isIdle());
        assertEquals(0, bag().countItems(8102, 0));
        GameDriver.tap(LSK);
        // Action 0 shows info: menu state 4, with the panel holding the sword.
        pick(0);
        assertEquals(4, menuState());
        assertSame(sword, field(ItemInfoPanel.getInstance(), "item"));
        GameDriver.tap(LSK);
        // Action 2 picks the item up. RIGHT moves the cursor one cell along the same row, and the
        // left soft key drops the item there.
        pick(2);
        int x = cursorCell().getX();
        int y = cursorCell().getY();
        GameDriver.tap(RIGHT);
        assertTrue(cursorCell().getX() > x);
        assertEquals(y, cursorCell().getY());
        GameDriver.tap(LSK);
        assertSame(sword, cursorCell().getItem());
        // Action 6 discards the item, and the left soft key confirms, leaving the cell empty.
        pick(6);
        GameDriver.tap(LSK);
        assertTrue(cursorCell().isEmpty());
    }

    /** The timer row of an item's info is its own: an item without a timer shown after one with a
     *  timer shows none. */
    @Test
    public void theInfoOfAnItemWithoutATimerHasNoTimerRow() {
        ItemInfoPanel info = ItemInfoPanel.getInstance();
        // Item 1002 has a timer, so its info sets durabilityDigits.
        info.setItem(SceneData.createItem(1002), false);
        assertTrue(field(info, "durabilityDigits") != null);
        PropData def = GameData.getProp(1001);
        short timer = def.iconId;
        // The prop's timer field is zeroed only while item 1001 is created, then put back. Later
        // creations of 1001 therefore still get their timer.
        def.iconId = 0;
        Building untimed = SceneData.createItem(1001);
        def.iconId = timer;
        // The same panel instance is reused, so the earlier timer row must be cleared by this
        // setItem.
        info.setItem(untimed, false);
        assertEquals(null, field(info, "durabilityDigits"));
    }

    @Test
    public void upgradeNeedsTheStone8101AndUsesOneUp() {
        Building sword = SceneData.createItem(1002);
        bag().addItem(sword, 1);
        openBagAt(0, 1002);
        // Action 3, upgrade, is confirmed with no stone in the bag: it is refused with tip state
        // 9, and the level stays 0.
        pick(3);
        GameDriver.tap(LSK);
        assertEquals(9, menuState());
        assertTrue(tip().indexOf("\u9e3f\u8499\u7f18\u77f3") >= 0);
        assertEquals(0, sword.level);
        GameDriver.tap(LSK);
        // With two stones, one upgrade uses exactly one, leaving 1, and shows the other tip text.
        bag().addItem(SceneData.createItem(8101), 2);
        pick(3);
        GameDriver.tap(LSK);
        assertEquals(1, bag().countItems(8101, 0));
        assertTrue(tip().indexOf("\u5347\u7ea7") >= 0);
    }

    @Test
    public void aGiftBagOpensTheLootScreenKey0ShowsAnItemAndTheLeftSoftKeyTakesAll() {
        bag().addItem(SceneData.createItem(7101), 1);
        int potions = bag().countItems(7001, 0);
        openBagAt(2, 7101);
        // Action 1 uses the gift bag. After confirming, the loot screen is current and the bag no
        // longer holds the gift bag.
        pick(1);
        GameDriver.tap(LSK);
        assertTrue(world().currentState instanceof StageScreen);
        assertEquals(0, bag().countItems(7101, 0));
        // The '0' key switches the loot screen's mode to 2 to show an item; the second press
        // returns it to 1.
        GameDriver.tap('0');
        assertEquals(Byte.valueOf((byte) 2), field(world().currentState, "mode"));
        GameDriver.tap('0');
        assertEquals(Byte.valueOf((byte) 1), field(world().currentState, "mode"));
        GameDriver.tap(LSK);
        // After the left soft key takes everything, one frame passes before the screen is gone.
        GameDriver.frame();
        assertEquals(null, world().currentState);
        // A fresh game has no gold and no stone 8101, so the loot totals are exactly 500 gold,
        // five potions and one stone.
        assertEquals(500, gold());
        assertEquals(potions + 5, bag().countItems(7001, 0));
        assertEquals(1, bag().countItems(8101, 0));
    }

    /** Talks to NPC 1 and takes its first option, the shop. */
    static PartnerScreen openShop() {
        // The player is put straight at (120, 100), next to NPC 1, and a few frames pass before
        // fire starts the talk. The left soft key then takes the first option.
        GameWorld.spriteLayers.mainObject.setPositionDirect(120, 100);
        GameDriver.frames(3);
        GameDriver.tap(FIRE);
        GameDriver.frames(3);
        GameDriver.tap(LSK);
        assertSame(PartnerScreen.getInstance(), world().currentState);
        return PartnerScreen.getInstance();
    }

    @Test
    public void theNpcShopSellsAQuantityForGoldAndBuysFromTheBag() {
        player().pageFocus.increase(1000);
        openShop();
        // Action 4 buys the highlighted item, the first in the shop. Two DOWN taps raise the
        // quantity from 1 to 3, so the price is 3 × 50 = 150.
        pick(4);
        GameDriver.tap(DOWN);
        GameDriver.tap(DOWN);
        int potions = bag().countItems(7001, 0);
        GameDriver.tap(LSK);
        assertEquals(1000 - 3 * 50, gold());
        assertEquals(potions + 3, bag().countItems(7001, 0));
        // This key path leaves the shop list and reaches the potion cell in the bag, as the next
        // assertion confirms.
        GameDriver.tap(DOWN);
        GameDriver.tap(DOWN);
        GameDriver.tap(RIGHT);
        GameDriver.tap(RIGHT);
        GameDriver.tap(DOWN);
        assertEquals(7001, cursorCell().getItemId());
        // Action 5 sells one potion, with two confirming keys. That adds 25 gold, half the buying
        // price of 50: 850 + 25.
        pick(5);
        GameDriver.tap(LSK);
        GameDriver.tap(LSK);
        assertEquals(850 + 25, gold());
        assertEquals(potions + 2, bag().countItems(7001, 0));
        GameDriver.tap(RSK);
        GameDriver.frame();
        assertEquals(null, world().currentState);
    }

    @Test
    public void withoutGoldTheShopSaysSo() {
        openShop();
        // With no gold in a fresh game, buying is refused with tip state 9 and this exact text.
        pick(4);
        assertEquals(9, menuState());
        assertEquals("\u60a8\u7684\u91d1\u94b1\u4e0d\u8db3\uff01", tip());
    }

    @Test
    public void aFullBagIsSaidAndCostsNothing() {
        player().pageFocus.increase(1000);
        // placeItem returns false once no slot is free, so the loop ends with the bag full.
        while (bag().placeItem(InventoryPanel.createSlot(SceneData.createItem(7101), 3))) {
            // fills page 2 with full stacks of the gift bag, which the shop sells third
        }
        openShop();
        // Two RIGHT taps move to the shop's third item before buying.
        GameDriver.tap(RIGHT);
        GameDriver.tap(RIGHT);
        pick(4);
        GameDriver.tap(LSK);
        assertEquals(9, menuState());
        assertEquals("\u60a8\u7684\u80cc\u5305\u5df2\u7ecf\u6ee1\u4e86\uff01", tip());
        // Gold stays at 1000 because the refused purchase charges nothing.
        assertEquals(1000, gold());
    }

    @Test
    public void theAuctionShopSellsItsDiscountedItemsPageByPage() {
        player().pageFocus.increase(20000);
        // From the stage, the left soft key, DOWN and the left soft key again open the auction
        // shop.
        GameDriver.tap(LSK);
        GameDriver.tap(DOWN);
        GameDriver.tap(LSK);
        ItemBarScreen shop = (ItemBarScreen) world().currentState;
        Vector items = (Vector) field(shop, "items");
        assertEquals(20, items.size());
        // a listing with an equal one (same item and level) before it, when there is one
        int n = 19;
        while (n > 0 && items.indexOf(items.elementAt(n)) == n) n--;
        // Listings run in columns of five: n / 5 RIGHT taps and n % 5 DOWN taps, so 12 gives two
        // of each.
        for (int i = 0; i < n / 5; i++) GameDriver.tap(RIGHT);
        for (int i = 0; i < n % 5; i++) GameDriver.tap(DOWN);
        Cell listed = (Cell) items.elementAt(n);
        int price = listed.getPrice();
        // Integer bounds of 60 to 85 percent of computePrice: for a computed price of 200, the
        // price lies between 120 and 170.
        assertTrue(price <= listed.computePrice() * 85 / 100 && price >= listed.computePrice() * 60 / 100);
        int held = bag().countItems(listed.getItemId(), 0);
        pick(11);
        GameDriver.tap(LSK);
        assertEquals(20000 - price, gold());
        assertEquals(held + listed.getCount(), bag().countItems(listed.getItemId(), 0));
        // Checked by identity, so the bought listing must be gone even though an equal listing
        // before it stays in the list.
        for (int i = 0; i < items.size(); i++) {
            assertNotSame(listed, items.elementAt(i));
        }
        GameDriver.tap(RSK);
        assertFalse(world().currentState == shop);
    }
}
