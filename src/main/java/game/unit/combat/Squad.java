/*
 * Five Building slots for an owner actor, indexed by each building's arm slot index. sumStats adds
 * the 14-entry stat arrays of filled, unexpired slots, which StatCalculator folds into the owner's
 * stats. checkWipe advances slot 0's timer by 1, and damageRandomSlot advances another slot's
 * timer by 9. On the call that expires a slot, the owner's onTimeout runs. Slots are saved and
 * loaded in index order, so both sides must match.
 */
package game.unit.combat;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import app.util.Utils;
import game.GameWorld;
import game.battle.Actor;
import game.battle.Building;

public class Squad {
   private Actor owner;
   private Building[] slots;

   public Squad(Actor owner) {
      this.owner = owner;
      this.slots = new Building[5];
   }

   public Building getSlot(int index) {
      if (!isValidSlot(index)) {
         return null;
      } else {
         return this.slots[index];
      }
   }

   public void checkWipe() {
      if (!this.slots[0].isTimerExpired()) {
         getSlot(0).advanceTimer(1);
         // Checked again after advancing, so onTimeout runs only on the call that expires the
         // slot.
         if (this.slots[0].isTimerExpired()) {
            this.owner.onTimeout();
         }
      }

   }

   public void damageRandomSlot() {
      // Slots 1 to 4 (randomRange excludes its maximum); slot 0 is never chosen.
      int slot = Utils.randomRange(1, 5);
      if (!this.slots[slot].isTimerExpired()) {
         getSlot(slot).advanceTimer(9);
         if (this.slots[slot].isTimerExpired()) {
            GameWorld.getInstance().hudOverlay.setText(new StringBuffer().append("\\y1您的\\y3").append(this.slots[slot].unitDef.name).append("\\y1已经损坏！").toString());
            this.owner.onTimeout();
         }
      }
   }

   public Building swapSlot(Building building) {
      // Returns null both for an out-of-range index, which leaves the slots unchanged, and for an
      // empty slot.
      int slot = building.unitDef.arm.slotIndex();

      if (!isValidSlot(slot)) {
         return null;
      } else {
         Building previous = this.slots[slot];
         this.slots[slot] = building;
         return previous;
      }
   }

   private boolean isValidSlot(int index) {
      return index < 5 && index >= 0;
   }

   int[] sumStats() {
      int[] total = new int[14];

      for (int i = 0; i < this.slots.length; ++i) {
         // Expired slots contribute nothing.
         if (this.slots[i] != null && !this.slots[i].isTimerExpired()) {
            this.addStats(total, this.slots[i].loadSlots());
         }
      }

      return total;
   }

   private void addStats(int[] total, int[] stats) {
      for (int i = 0; i < total.length; ++i) {
         // Loops over all 14 totals, so each loadSlots array needs at least 14 entries.
         total[i] += stats[i];
      }

   }

   public void write(DataOutputStream stream) throws Exception {
      for (int i = 0; i < this.slots.length; ++i) {
         Building.writeState(this.slots[i], stream);
      }

   }

   public void read(DataInputStream stream) throws Exception {
      for (int i = 0; i < this.slots.length; ++i) {
         this.slots[i] = Building.readState(stream);
      }

   }

   public static int[] scaleStats(int level, int[] stats) {
      int scale = computeScale(level);
      int[] result = new int[stats.length];

      for (int i = 0; i < stats.length; ++i) {
         // Level 2 gives 126%, so 50 becomes 63.
         result[i] = stats[i] * scale / 100;
      }

      return result;
   }

   // Percentage multiplier: 100% plus 13% per level.
   private static final int computeScale(int level) {
      return 100 + level * 13;
   }
}
