/*
 * Tracks experience toward the next level of a Component, whose version field is the level. Each
 * level's target is computeExp(version), and the counter restarts at zero on every level-up,
 * stopping at maxVersion. grow() may first scale the amount by level difference. After any
 * level-ups the component is refreshed and then prepared, once per call.
 */
package game.unit.combat;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import app.util.BoundedCounter;

public class Growth {
   private int maxVersion;
   private Component component;
   private BoundedCounter counter;
   private int expA = 1;
   private int expB = 1;
   private int expC = 1;

   public void setVersion(int maxVersion) {
      this.maxVersion = maxVersion;
   }

   public Growth(Component component) {
      this.component = component;
      this.counter = new BoundedCounter();
      this.resetCounter();
   }

   public int getNextLevelExp() {
      return this.counter.getMaxValue();
   }

   public int getExp() {
      return this.counter.getValue();
   }

   public void grow(int amount, int level) {
      if (level != -1) {
         amount = scaleByLevel(amount, level, this.component.version);
      }

      this.advance(amount);
   }

   private void advance(int amount) {
      if (this.component.version >= this.maxVersion) {
         return;
      }
      int remaining = amount;
      boolean leveled = false;

      // With coefficients 1,1,1 at version 1 (target 3), 5 exp levels up to 2 with 2 left, which
      // is below the new target 7, so the counter ends at 2. Exp left over when maxVersion is
      // reached is dropped.
      while (remaining > 0 && this.component.version < this.maxVersion) {
         int step = this.getNextLevelExp() - this.getExp();
         // An exact match takes the level-up branch with nothing left.
         if (step > remaining) {
            this.counter.increase(remaining);
            remaining = 0;
         } else {
            leveled = true;
            remaining -= step;
            this.levelUp();
         }
      }

      if (leveled) {
         this.component.refresh();
         this.component.prepare();
      }

   }

   private void levelUp() {
      ++this.component.version;
      this.resetCounter();
   }

   private void resetCounter() {
      int target = this.computeExp(this.component.version);
      this.counter.setMaxValue(target);
      this.counter.setValue(0);
   }

   // Quadratic experience curve: expA * level^2 + expB * level + expC.
   private final int computeExp(int level) {
      return this.expA * level * level + this.expB * level + this.expC;
   }

   public static final int scaleByLevel(int value, int level, int currentVersion) {
      // Level 15 against version 10 gives diff 5, so 20 becomes 30; diff is capped at +10
      // (double), and -10 or lower always yields 1. A level of -1 passed to grow() skips this.
      int diff = level - currentVersion;
      if (diff <= -10) {
         return 1;
      } else {
         if (diff >= 10) {
            diff = 10;
         }

         return value * (100 + diff * 10) / 100;
      }
   }

   public void setCoefficients(int expA, int expB, int expC) {
      this.expA = expA;
      this.expB = expB;
      this.expC = expC;
      int target = this.computeExp(this.component.version);
      this.counter.setMaxValue(target);
   }

   public void write(DataOutputStream stream) throws Exception {
      stream.writeInt(this.counter.getValue());
   }

   /**
    * Only the counter value is stored; the target comes from the component's current version.
    */
   public void read(DataInputStream stream) throws Exception {
      this.resetCounter();
      int readInt = stream.readInt();
      this.counter.setValue(readInt);
   }
}
