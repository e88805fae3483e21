/*
 * Runs a shooting mini-game inside a 240 by 320 board centred on the screen. enter() loads the
 * frames, places the board and creates a Turret. Each update then spawns a wave of Soldiers every
 * eighth frame, steps the turret and ticks both object pools, and the turret takes Projectiles
 * from the shots pool. The static remaining counter is shared with Turret, which lowers it by one
 * per shot. When it reaches zero and no shot is still active, the level installs a new
 * ActionScreen as the world state and reports itself finished.
 */
package app.arena;

import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.sprite.Animation;
import app.util.Utils;
import game.GameWorld;
import game.ImageCache;
import game.widget.UiRenderer;
import javax.microedition.lcdui.Graphics;
import pool.ObjectPool;
import ui.Screen;
import ui.scene.ActionScreen;

public class Level implements Screen {
    /**
     * Starts true, so the screen reads as finished until enter() runs.
     */
    private boolean over = true;
    private static short offsetX;
    private static short offsetY;
    /**
     * These four tables are indexed by soldier group 0 to 2: hits to kill, pixels moved per step,
     * spawn weights, and the upper bound for the random group size.
     */
    private static final int[] hits = { 8, 6, 2 };
    private static final int[] steps = { 2, 3, 4 };
    private static final int[] weights = { 15, 15, 70 };
    private static final int[] groupSizes = { 1, 2, 4 };
    private int frame;
    private Animation board;
    private Turret turret;
    public ObjectPool shots = new ObjectPool(new Projectile());
    public ObjectPool enemies = new ObjectPool(new Soldier());
    /**
     * Static, and Turret reads and decrements it as Level.remaining.
     */
    public static int remaining;

    private void loadResources() {
        ImageCache.loadFrames("/r30", new int[] { 3002001, 3002003, 3002005, 3002006, 3002007 }, null, false);
        board = ImageCache.getPair(3002001);
    }

    private void layout() {
        remaining = 20;
        // Subtraction binds before the shift, so this halves the spare width: a 360 wide screen
        // gives (360 - 240) >> 1 = 60.
        offsetX = (short) (ScreenConfig.screenWidth - 240 >> 1);
        offsetY = (short) (ScreenConfig.screenHeight - 320 >> 1);
        board.setPosition(offsetX, offsetY);
        turret = new Turret();
        turret.level = this;
        // The turret is centred horizontally and sits 80 pixels above the board's bottom edge.
        turret.setPosition(ScreenConfig.halfWidth, ScreenConfig.screenHeight - offsetY - 80);
    }

    @Override
    public void enter() {
        over = false;
        loadResources();
        layout();
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public boolean isFinished() {
        return over;
    }

    @Override
    public void update() {
        GameWorld.getInstance().dialogBox.update();
        frame++;
        if (frame % 8 == 0) {
            spawnWave();
        }
        turret.step();
        shots.tick();
        enemies.tick();
        // Soldiers still alive do not delay the end; only used-up shots and an empty active-shot
        // list are required.
        if (remaining <= 0 && shots.getActive().size() == 0) {
            GameWorld.getInstance().currentState = new ActionScreen((byte) 8);
            GameWorld.getInstance().currentState.enter();
            over = true;
        }
    }

    private void spawnWave() {
        int group;
        int roll = Utils.randomBelow(100);
        // Cumulative test on the roll: up to 15 picks group 0, 16 to 30 picks group 1, and
        // anything higher picks group 2. A roll of 22 fails the first test and passes 22 <= 30,
        // giving group 1.
        if (roll <= weights[0]) {
            group = 0;
        } else {
            group = roll <= weights[0] + weights[1] ? 1 : 2;
        }
        int baseX = Utils.randomBelow(ScreenConfig.screenWidth);
        int baseY = Utils.randomBelow(ScreenConfig.screenHeight);
        int step = 0;
        int amount = 0;
        switch (group) {
            case 0: {
                // Group size is 1 plus randomBelow of the groupSizes bound; the largest group is
                // spaced 10 apart instead of 15.
                amount = 1 + Utils.randomBelow(groupSizes[0]);
                step = 15;
                break;
            }
            case 1: {
                amount = 1 + Utils.randomBelow(groupSizes[1]);
                step = 15;
                break;
            }
            case 2: {
                amount = 1 + Utils.randomBelow(groupSizes[2]);
                step = 10;
                break;
            }
        }
        // i runs from 2 to amount + 1, so a group of 3 with step 10 is offset 20, 30 and 40 from
        // the random base along the edge it enters from.
        for (int i = 2; i <= amount + 1; i++) {
            Soldier soldier = spawnEnemy(group);
            int jitter = Utils.randomBelow(10);
            // Each soldier starts just outside the edge opposite its travel direction, pushed out
            // by jitter. Direction 0 moves left, so it starts past the right edge; 1 starts at the
            // left; 2 moves up from below; 3 moves down from above.
            switch (soldier.getDirection()) {
                case 0: {
                    soldier.setPosition(ScreenConfig.screenWidth + jitter, baseY + step * i);
                    break;
                }
                case 1: {
                    soldier.setPosition(-jitter, baseY + step * i);
                    break;
                }
                case 2: {
                    soldier.setPosition(baseX + step * i, ScreenConfig.screenHeight + jitter);
                    break;
                }
                case 3: {
                    soldier.setPosition(baseX + step * i, -jitter);
                    break;
                }
            }
        }
    }

    /**
     * Takes a soldier from the enemies pool and fills it from the per-group tables. Its random
     * direction, one of the four that moveStep handles, also picks the animation frame.
     */
    public Soldier spawnEnemy(int group) {
        Soldier soldier = (Soldier) enemies.get();
        int direction = Utils.randomBelow(4);
        soldier.setDirection(direction);
        soldier.setKind(group);
        soldier.setStep(steps[group]);
        soldier.setHits(hits[group]);
        switch (group) {
            case 0: {
                soldier.info.setAnimation(3002005);
                break;
            }
            case 1: {
                soldier.info.setAnimation(3002006);
                break;
            }
            case 2: {
                soldier.info.setAnimation(3002007);
                break;
            }
        }
        soldier.attachAnimation();
        soldier.animator.setFrame(direction);
        return soldier;
    }

    @Override
    public void render(Graphics g) {
        UiRenderer.drawPanel(g, 0, 50);
        // Frame 1 of the board is drawn behind the sprites and frame 0 over them, with enemies and
        // shots clipped to the board rectangle in between.
        board.drawFrame(g, 1, 0, offsetX, offsetY);
        GraphicsUtil.pushClip(g);
        g.setClip(offsetX, offsetY, 240, 320);
        enemies.render(g);
        shots.render(g);
        GraphicsUtil.popClip(g);
        board.drawFrame(g, 0, 0, offsetX, offsetY);
        turret.render(g);
        // A label followed by the remaining shot count, drawn near the bottom-left corner.
        GraphicsUtil.drawOutlinedText(g, new StringBuffer().append("\u5269\u4f59\u6e14\u7f51\uff1a").append(remaining)
                .toString(), 2, ScreenConfig.screenHeight - 2, 16776960, 0, 36);
        GameWorld.getInstance().dialogBox.draw(g);
    }
}
