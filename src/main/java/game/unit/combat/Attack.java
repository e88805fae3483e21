/*
 * Holds one hit's numbers, taken from a stat calculator's array or copied from another attack, and
 * lets attributes adjust them before the hit is resolved. applyHit passes the final damage back to
 * the provider so it can react.
 */
package game.unit.combat;

import java.util.Vector;

public class Attack {
   private StatsProvider provider;
   public int power;
   public int minDamage;
   public int maxDamage;
   int critChance;
   int knockback;
   int pierce;
   int bonusChance;

   /**
    * Stat indices used: 4 min damage, 3 max damage, 7 crit chance, 11 knockback, 12 pierce, 13
    * bonus-hit chance.
    */
   public Attack(StatCalculator provider, int power) {
      this.minDamage = provider.getStat(4);
      this.maxDamage = provider.getStat(3);
      this.critChance = provider.getStat(7);
      this.knockback = provider.getStat(11);
      this.pierce = provider.getStat(12);
      this.bonusChance = provider.getStat(13);
      this.provider = provider;
      this.power = power;
   }

   public Attack(Attack other) {
      // The provider reference is shared, so both attacks report damage to the same object.
      this.provider = other.provider;
      this.power = other.power;
      this.minDamage = other.minDamage;
      this.maxDamage = other.maxDamage;
      this.critChance = other.critChance;
      this.knockback = other.knockback;
      this.pierce = other.pierce;
      this.bonusChance = other.bonusChance;
   }

   public StatsProvider getProvider() {
      return this.provider;
   }

   void applyHit(int damage) {
      if (this.provider != null) {
         this.provider.applyDamage(damage);
      }

   }

   public void applyAll(Vector targets) {
      if (targets == null) {
         return;
      } else {
         // Attributes apply in vector order; each element must be an Attribute or the cast throws.
         for(int i = 0; i < targets.size(); ++i) {
            this.applyEffect((Attribute)targets.elementAt(i));
         }
      }
   }

   /**
    * Effects stack in order: power adds the flat bonus, while minDamage and maxDamage scale by
    * base percent. For example, base 150 turns 20 into 30.
    */
   public void applyEffect(Attribute effect) {
      if (effect == null) {
         return;
      }

      this.power = effect.applyBonus(this.power);
      this.minDamage = effect.scaleValue(this.minDamage);
      this.maxDamage = effect.scaleValue(this.maxDamage);
   }
}
