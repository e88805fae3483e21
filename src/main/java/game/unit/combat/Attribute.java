/*
 * A loaded modifier pair, a flat bonus added to a value and a percentage base it scales by, read
 * as a short base followed by a byte bonus.
 */
package game.unit.combat;

import java.io.DataInputStream;

import game.data.DataEntry;

public class Attribute extends DataEntry {
   private byte bonus;
   private short base = 100;

   public Attribute() {
      this.bonus = 0;
   }

   public int getBase() {
      return this.base;
   }

   public int getBonus() {
      return this.bonus;
   }

   public void setBonus(int value) {
      this.bonus = (byte)value;
   }

   public void setBase(int value) {
      this.base = (short)value;
   }

   public int applyBonus(int value) {
      return value + this.bonus;
   }

   public int scaleValue(int value) {
      // Integer division truncates: base 150 turns 15 into 22.
      return value * this.base / 100;
   }

   public DataEntry create() {
      return new Attribute();
   }

   public void read(DataInputStream stream) throws Exception {
      this.base = stream.readShort();
      this.bonus = stream.readByte();
   }
}
