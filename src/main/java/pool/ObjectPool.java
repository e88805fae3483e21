package pool;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.battle.BattleState;

/**
 * Reuses finished units: hands out a free one (or a new one made by the prototype), steps and
 * draws the active ones, and takes back those that report they are finished.
 */
public class ObjectPool {
    private BattleState prototype;
    private Vector active = new Vector();
    private Vector free = new Vector();

    public ObjectPool(BattleState prototype) {
        this.prototype = prototype;
    }

    /** A free unit, or a new one, reset through its update() and made active. */
    public BattleState get() {
        BattleState unit;
        // Takes from the end of the free list. The most recently released unit is reused first and
        // no elements shift.
        int last = free.size() - 1;
        if (last >= 0) {
            unit = (BattleState) free.elementAt(last);
            free.removeElementAt(last);
        } else {
            // A new unit is made whenever none is free, so the pool has no upper size.
            unit = prototype.next();
        }
        unit.update();
        active.addElement(unit);
        return unit;
    }

    /** Steps every active unit, then takes back the finished ones. */
    public void tick() {
        for (int i = 0; i < active.size(); i++) {
            BattleState unit = (BattleState) active.elementAt(i);
            // Finished units are not stepped, even before release takes them back.
            if (!unit.isFinished()) {
                unit.step();
            }
        }
        release();
    }

    /** Takes back the finished active units without stepping them. */
    public void release() {
        // Walks backwards so removing an element does not skip the one after it.
        for (int i = active.size() - 1; i >= 0; i--) {
            BattleState unit = (BattleState) active.elementAt(i);
            if (unit.isFinished()) {
                active.removeElementAt(i);
                free.addElement(unit);
            }
        }
    }

    public void render(Graphics g) {
        for (int i = 0; i < active.size(); i++) {
            BattleState unit = (BattleState) active.elementAt(i);
            if (!unit.isFinished()) {
                unit.render(g);
            }
        }
    }

    /** Takes back every active unit. */
    public void clear() {
        // Every active unit goes to free, finished or not.
        for (int i = 0; i < active.size(); i++) {
            free.addElement(active.elementAt(i));
        }
        active.removeAllElements();
    }

    public Vector getActive() {
        // The live list itself, so changing it changes what tick, render and release visit.
        return active;
    }
}
