/*
 * A player-controlled launcher that aims among seven fixed angles and fires shots from the level's
 * pool. step() reads left and right to move the aim slot, fires when the cooldown has reached 3
 * and shots remain, and returns the animation to idle frame 56 once a firing animation finishes.
 */
package app.arena;

import app.graphics.GameCanvasBase;
import app.input.KeyBitRegistry;
import game.battle.Entity;
import javax.microedition.lcdui.Graphics;

public class Turret extends Entity {
    public Level level;
    private byte slot;
    private byte cooldown;
    /**
     * Indexed by slot 0 to 6; slot 3 (270) is the starting aim.
     */
    private static int[] fireAngles = { 200, 225, 255, 270, 295, 320, 335 };

    public Turret() {
        info.setElevation(600001);
        info.setGridX(600001);
        attachAnimation();
        slot = 3;
        animator.setFrame(56);
    }

    public void step() {
        if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.leftMask) && slot > 0) {
            --slot;
        } else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.rightMask) && slot < 6) {
            ++slot;
        }
        // cooldown climbs from 0 to 3 over the three steps after a shot, so holding fire gives at
        // most one shot every fourth step.
        if (cooldown == 3) {
            if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.fireMask) && Level.remaining > 0) {
                animator.setFrame(55);
                Projectile shot = (Projectile) level.shots.get();
                shot.level = level;
                shot.launch(posX, posY, fireAngles[slot], 10);
                cooldown = 0;
                --Level.remaining;
            }
        } else {
            ++cooldown;
        }
        if (animator.isDone()) {
            animator.setFrame(56);
        }
        animator.update();
    }

    @Override
    public void render(Graphics g) {
        // The aim frame is 183 plus the slot; the current animation frame is drawn 40 pixels
        // lower.
        animator.drawFrame(g, 183 + slot, 0, posX, posY);
        animator.drawAt(g, posX, posY + 40);
    }
}
