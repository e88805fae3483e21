/*
 * Computes an actor's 14 stats and reacts when its attacks land. refresh() builds base values from
 * UnitData at the current version, plus saved progress for kind 1 actors. It then adds squad
 * modifiers, applies derived bonuses and calls the owner's onTimeout. Derived bonuses read the
 * combined values, and stats is overwritten from base and modifiers each time, so bonuses don't
 * pile up across refreshes. applyDamage turns a hit's damage into healing and spirit by percentage
 * stats.
 */
package game.unit.combat;

import game.SaveManager;
import game.battle.Actor;

public class StatCalculator extends Component implements StatsProvider {
   private Actor owner;
   private UnitData unitData;
   private int[] stats;
   private int[] baseValues;

   public StatCalculator(Actor owner, UnitData unitData) {
      this.owner = owner;
      this.unitData = unitData;
      this.stats = new int[14];
      this.baseValues = new int[14];
   }

   public int getStat(int index) {
      return this.stats[index];
   }

   public int[] getStats() {
      // Returns the live array, so changes made through it show in getStat.
      return stats;
   }

   public void refresh() {
      this.computeBaseStats();
      this.addModifiers();
      this.applyDerived();
      this.owner.onTimeout();
   }

   private void computeBaseStats() {
      int i;
      if (this.owner.info.kind == 1) {
         for (i = 0; i < this.baseValues.length; ++i) {
            this.baseValues[i] = this.unitData.computeStat(this.version, i) + SaveManager.progress.slots[i];
         }
      } else {
         for (i = 0; i < this.baseValues.length; ++i) {
            this.baseValues[i] = this.unitData.computeStat(this.version, i);
         }
      }

   }

   private void addModifiers() {
      int i;
      if (this.owner.squad != null) {
         int[] modifiers = this.owner.squad.sumStats();

         for (i = 0; i < this.stats.length; ++i) {
            this.stats[i] = this.baseValues[i] + modifiers[i];
         }
      } else {
         for (i = 0; i < this.stats.length; ++i) {
            this.stats[i] = this.baseValues[i];
         }
      }

   }

   private void applyDerived() {
      this.applyStrengthBonus();
      this.applyAgilityBonus();
      this.applyWisdomBonus();
   }

   private void applyStrengthBonus() {
      // Strength 10 adds 10 to stat 3 and 5 to stat 4, the max and min damage Attack reads.
      int bonus1 = this.stats[0] / 1;
      int bonus2 = this.stats[0] / 2;
      this.stats[3] += bonus1;
      this.stats[4] += bonus2;
   }

   private void applyAgilityBonus() {
      // Agility 250 adds 25 to the existing stat 6, capped at 75; Combat rolls stat 6 to skip a
      // hit.
      int bonus1 = this.stats[1] / 10 + this.stats[6];
      if (bonus1 > 75) {
         bonus1 = 75;
      }

      this.stats[6] = bonus1;
   }

   private void applyWisdomBonus() {
      // Wisdom 4 adds 40 to stat 8 and 20 to stat 9.
      int bonus1 = this.stats[2] * 10;
      int bonus2 = this.stats[2] * 5;
      this.stats[8] += bonus1;
      this.stats[9] += bonus2;
   }

   // One sixteenth of a positive value, capped at 75.
   public static final int capValue(int value) {
      int result = 0;
      if (value > 0) {
         result = value >> 4;
         if (result > 75) {
            result = 75;
         }
      }

      return result;
   }

   public void applyDamage(int damage) {
      this.applyRecoil(damage);
      this.applyThorns(damage);
   }

   private void applyRecoil(int damage) {
      int ratio = this.getStat(10);
      if (ratio == 0) {
         return;
      }
      // Damage 200 at ratio 15 heals 30; results below 1 are skipped.
      int amount = damage * ratio / 100;
      if (amount <= 0) {
         return;
      }
      this.owner.heal(amount);
   }

   private void applyThorns(int damage) {
      int ratio = this.getStat(11);
      if (ratio == 0) {
         return;
      }
      int amount = damage * ratio / 100;
      if (amount <= 0) {
         return;
      }
      this.owner.gainSpirit(amount);
   }

   public void prepare() {
      this.owner.onReset();
   }

   public Actor getOwner() {
      return this.owner;
   }
}
