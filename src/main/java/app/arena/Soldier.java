/*
 * A pooled enemy that walks in a straight line and, when killed, grants an inventory item.
 * Level.spawnEnemy sets direction, kind, step and hits before use. step() then either moves it
 * (state 1) or waits for its death animation (state 2) before granting item 8004 plus kind and
 * calling setActive(true). Projectile drives applyDamage, which switches the soldier to state 2
 * once its hit counter reaches zero.
 */
package app.arena;

import app.geometry.Rect;
import app.graphics.ScreenConfig;
import app.util.BoundedCounter;
import game.GameWorld;
import game.SceneData;
import game.battle.BattleState;
import game.battle.Building;
import game.battle.Entity;
import app.screen.InventoryPanel;
import app.screen.ItemInfoPanel;

public class Soldier extends Entity implements BattleState {
    private BoundedCounter hits = new BoundedCounter();
    private int step;
    private int direction;
    private int kind;
    private byte state;

    private void setState(byte nextState) {
        state = nextState;
    }

    @Override
    public void step() {
        switch (state) {
            case 1: {
                // A soldier in state 2 neither moves nor checks bounds, so it stays where it was
                // hit.
                moveStep();
                checkBounds();
                break;
            }
            case 2: {
                if (animator.isDone()) {
                    // Kind selects the reward: kinds 0, 1 and 2 give items 8004, 8005 and 8006.
                    Building item = SceneData.createItem(8004 + kind);
                    InventoryPanel.getInstance().addItem(item, 1);
                    GameWorld.getInstance().dialogBox.showMessage(item.unitDef.name, ItemInfoPanel.qualityColor(item));
                    setActive(true);
                }
                break;
            }
        }
        animator.update();
    }

    private void checkBounds() {
        // The 30 pixel margin lets soldiers spawned just off screen walk in before being dropped;
        // leaving this way grants nothing.
        if (posX < -30 || posX > ScreenConfig.screenWidth + 30 || posY < -30 || posY > ScreenConfig.screenHeight + 30) {
            setActive(true);
        }
    }

    @Override
    public BattleState next() {
        return new Soldier();
    }

    @Override
    public void update() {
        setActive(false);
        setState((byte) 1);
    }

    private void moveStep() {
        int x = posX;
        int y = posY;
        // Direction 0 decreases x, 1 increases x, 2 decreases y and 3 increases y, each by step
        // pixels.
        switch (direction) {
            case 0: {
                x = posX - step;
                break;
            }
            case 1: {
                x = posX + step;
                break;
            }
            case 2: {
                y = posY - step;
                break;
            }
            case 3: {
                y = posY + step;
                break;
            }
        }
        setPosition(x, y);
    }

    public void setStep(int value) {
        step = value;
    }

    public void setKind(int value) {
        kind = value;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int value) {
        direction = value;
    }

    public Rect getField() {
        return animator.getRect();
    }

    public void setHits(int value) {
        // The maximum is set first and the counter is reset afterwards, so each reuse from the
        // pool starts from the new group's hit count.
        hits.setMaxValue(value);
        hits.reset();
    }

    public void applyDamage(int amount) {
        // A dying soldier ignores further damage. A group 2 soldier, with 2 hits, reaches zero
        // after two explosion points.
        if (state == 2) {
            return;
        }
        hits.decrease(amount);
        if (hits.getValue() <= 0) {
            setState((byte) 2);
        }
    }
}
