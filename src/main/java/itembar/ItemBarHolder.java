package itembar;

import app.screen.Cell;
import app.screen.InventoryPanel;
import app.util.Utils;
import app.graphics.ScreenConfig;
import game.battle.Building;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The quick-item bar: the two quick-use potions (items 7001 and 7002, used with keys 1 and 3),
 * each drawn with how many of it the bag holds.
 */
public class ItemBarHolder {
    private static final int[] ITEM_IDS = new int[]{7001, 7002};
    private static ItemBarHolder instance;
    private Building[] items = new Building[ITEM_IDS.length];
    private int[] counts = new int[ITEM_IDS.length];

    public static ItemBarHolder getInstance() {
        if (instance == null) {
            instance = new ItemBarHolder();
        }
        return instance;
    }

    private ItemBarHolder() {
    }

    /**
     * Takes the bag as it is now: after a save, or when the world starts afresh.
     */
    public void enter() {
        this.update();
    }

    /**
     * Follows the bag: each slot shows the first stack of its item and the bag's total of it.
     */
    public void update() {
        InventoryPanel bag = InventoryPanel.getInstance();
        for (int i = 0; i < ITEM_IDS.length; ++i) {
            Vector found = bag.findItems(ITEM_IDS[i]);
            // Only the first stack gives the item to draw. The count covers every stack.
            this.items[i] = found.size() == 0 ? null : ((Cell) found.elementAt(0)).getItem();
            this.counts[i] = bag.countItems(ITEM_IDS[i], 0);
        }
    }

    /**
     * Draws the slots side by side, centred, on the line y; an item the bag lacks is left out.
     */
    public void render(Graphics g, int y) {
        // Slots are 24 pixels apart, starting 12 left of the screen centre. For example, a
        // 176-wide screen puts them at 76 and 100.
        int x = ScreenConfig.halfWidth - 12;
        for (int i = 0; i < ITEM_IDS.length; ++i) {
            if (this.items[i] != null) {
                this.items[i].drawAt(g, x, y);
                InventoryPanel.fontLarge.draw(g, Utils.toDigits(this.counts[i]), x, y - 2, 0, 33);
            }
            // x advances even for an empty slot, so each potion keeps its place.
            x += 24;
        }
    }
}
