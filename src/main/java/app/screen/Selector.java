/*
 * Built through fromTotal or create, the picker updates gold on every index change and draws both
 * values as digit tiles over a background image.
 */
package app.screen;

import app.sprite.Animation;
import app.sprite.TileSet;
import app.util.Utils;
import game.ImageCache;
import game.Input;
import javax.microedition.lcdui.Graphics;

/**
 * Vertical picker for a quantity index from 1 to count; gold = step * index.
 */
class Selector {
    private TileSet labels;
    private int count;
    private int step;
    private int gold;
    private TileSet icons;
    private Animation background = ImageCache.getPair(5004021);
    private int index;

    private Selector() {
        labels = TileSet.create(ImageCache.getFrame(310013), 1, 10);
        icons = TileSet.create(ImageCache.getFrame(310008), 1, 12);
        index = 1;
    }

    /**
     * Returns null when total is less than one step: total 250 with step 100 gives count 2, while
     * total 80 gives 0 and no selector.
     */
    static Selector fromTotal(int total, int step) {
        Selector selector = new Selector();
        selector.step = step;
        selector.count = total / step;
        if (selector.count < 1) {
            return null;
        }
        selector.updateGold();
        return selector;
    }

    /**
     * Unlike fromTotal, this takes count as given, with no lower check.
     */
    static Selector create(int count, int step) {
        Selector selector = new Selector();
        selector.step = step;
        selector.count = count;
        selector.updateGold();
        return selector;
    }

    void navigate() {
        if (Input.isDownPressed()) {
            index++;
            // Moving past either end wraps around: down from count returns to 1, and up from 1
            // goes to count.
            if (index > count) {
                index = 1;
            }
            updateGold();
        } else if (Input.isUpPressed()) {
            index--;
            if (index < 1) {
                index = count;
            }
            updateGold();
        }
    }

    private void updateGold() {
        gold = step * index;
    }

    void draw(Graphics g, int x, int y) {
        background.drawAt(g, x, y);
        // The index is drawn with the icon tiles and the gold with the label tiles, both offset
        // above the background's position.
        icons.draw(g, Utils.toDigits(index), x + 14, y - 27, 0, 33);
        labels.draw(g, Utils.toDigits(gold), x + 10, y - 11, 0, 33);
    }

    int getGold() {
        return gold;
    }

    int getIndex() {
        return index;
    }
}
