/*
 * Resolves an incoming Attack against the owner actor. attack() checks that the owner can be hit
 * and makes a stat 6 roll that skips the hit entirely. It then computes and applies the main hit,
 * an optional bonus hit, knockback away from the attacker, the provider's applyHit and the
 * floating numbers. computeDamage draws from the min-max range, applies the owner's stat 5
 * reduction less pierce, may double on a critical, and clamps through the owner before calling
 * takeDamage.
 */
package game.unit.combat;

import app.util.Utils;
import game.battle.Actor;
import game.widget.UiRenderer;
import game.stage.EffectManager;

public class Combat {
   private Actor owner;
   private boolean critical;

   public Combat(Actor owner) {
      this.owner = owner;
   }

   /**
    * Picks the dominant axis, and ties go vertical. Attacker at (10,0) and target at (0,5): |dx|
    * 10 > |dy| 5 and the attacker's x is larger, so 3.
    */
   private static byte facingDirection(Actor attacker, Actor target) {
      int dx = attacker.getX() - target.getX();
      int dy = attacker.getY() - target.getY();
      if (Math.abs(dx) > Math.abs(dy)) {
         if (attacker.getX() > target.getX()) {
            return 3;
         } else {
            return 4;
         }
      } else if (attacker.getY() > target.getY()) {
         return 1;
      } else {
         return 2;
      }
   }

   public void attack(Attack attack) {
      if (!this.owner.canTrigger(attack)) {
         return;
      }
      if (this.owner.stats != null
         && UiRenderer.rollChance(this.owner.stats.getStat(6))) {
         EffectManager.getInstance().showFloatingText("闪避", this.owner.getX(), this.owner.getY() - this.owner.getBounds().height, 16776960, 0, 2);
         return;
      }
      this.critical = false;
      boolean hasDamage = false;
      boolean hasBonus = false;
      int damage = this.computeDamage(attack);
      // Copied before the bonus roll, so a critical on the bonus hit doesn't change the main
      // number's style.
      boolean critical = this.critical;
      int bonus = 0;
      if (damage > 0) {
         hasDamage = true;
      }
      // The second computeDamage call rolls again and runs the owner's takeDamage a second time.
      if (UiRenderer.rollChance(attack.bonusChance) && (bonus = this.computeDamage(attack)) > 0) {
         hasBonus = true;
      }
      if (this.owner.canBeKnockedBack(attack)) {
         byte direction = facingDirection(attack.getProvider().getOwner(), this.owner);
         this.owner.knockBack(attack.power, direction);
      }
      // Only the main hit's damage reaches the provider; the bonus amount is not passed on.
      attack.applyHit(damage);
      if (this.owner.info.kind != 1) {
         if (hasDamage) {
            // The first hit's critical flag, set in computeDamage, so a critical shows motion
            // style 2.
            if (critical) {
               EffectManager.getInstance().showMotion(damage, this.owner.getX(), this.owner.getY() - 30, (byte)2);
            } else {
               EffectManager.getInstance().showMotion(damage, this.owner.getX(), this.owner.getY() - 30, (byte)1);
            }
         }

         if (hasBonus) {
            EffectManager.getInstance().showMotion(bonus, this.owner.getX(), this.owner.getY() - 30, (byte)3);
         }
      }

   }

   private int computeDamage(Attack attack) {
      int damage = Utils.randomRange(attack.minDamage, attack.maxDamage + 1);
      if (this.owner.stats != null) {
         // Stat 5 of 400 and pierce 80 give capValue(320) = 20, so 50 damage becomes 40; the cap
         // of 75 keeps at least a quarter.
         damage = damage * (100 - StatCalculator.capValue(this.owner.stats.getStat(5) - attack.pierce)) / 100;
      }
      // A critical roll doubles the damage.
      if (UiRenderer.rollChance(attack.critChance)) {
         this.critical = true;
         damage <<= 1;
      }
      int clamped = this.owner.clampStep(damage, attack);
      this.owner.takeDamage(clamped);
      return clamped;
   }
}
