/*
 * Draws one indicator above its owning actor: at the owner's screen x and head y, it advances and
 * draws the top animation if set, otherwise the bottom one. setBottomAnimation merges a new bottom
 * animation with the current one by mode instead of always replacing it.
 */
package game.battle;

import app.sprite.Animation;

import javax.microedition.lcdui.Graphics;

public class Overlay {
    private Actor owner;
    public Animation topAnimation;
    public Animation bottomAnimation;

    public Overlay(Actor owner) {
        this.owner = owner;
    }

    public void setTopAnimation(Animation topAnimation) {
        this.topAnimation = topAnimation;
    }

    // Mode 3 wins over mode 1; otherwise the new animation replaces the current one.
    public void setBottomAnimation(Animation animation) {
        // Example: current mode 1 and new mode 3 keep the current animation and set its frame to
        // 3, dropping the new one; either being null simply replaces.
        if (animation != null && this.bottomAnimation != null) {
            if (this.bottomAnimation.getMode() == 3
                    || animation.getMode() == 3) {
                this.bottomAnimation.setFrame(3);
            } else if (this.bottomAnimation.getMode() == 1
                    || animation.getMode() == 1) {
                this.bottomAnimation.setFrame(1);
            } else {
                this.bottomAnimation = animation;
            }
        } else {
            this.bottomAnimation = animation;
        }
    }

    public void draw(Graphics graphics) {
        int screenX = this.owner.getScreenX();
        int headY = this.owner.getHeadY();
        if (this.topAnimation != null) {
            this.topAnimation.update();
            this.topAnimation.drawAt(graphics, screenX, headY);
        } else if (this.bottomAnimation != null) {
            this.bottomAnimation.update();
            this.bottomAnimation.drawAt(graphics, screenX, headY);
        }
    }
}
