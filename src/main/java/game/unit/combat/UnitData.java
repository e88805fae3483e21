/*
 * Per-unit stat table in which each of 14 stats has a base and a per-level growth, read as
 * interleaved shorts after the id.
 */
package game.unit.combat;

import java.io.DataInputStream;

import game.data.DataEntry;

public class UnitData extends DataEntry {
   private short[] baseStats = new short[14];
   private short[] growthStats = new short[14];

   public void read(DataInputStream stream) throws Exception {
      this.id = stream.readShort();

      for (int i = 0; i < this.baseStats.length; ++i) {
         this.baseStats[i] = stream.readShort();
         this.growthStats[i] = stream.readShort();
      }

   }

   int computeStat(int level, int index) {
      // Base 20, growth 3 and level 4 give 32.
      return this.baseStats[index] + this.growthStats[index] * level;
   }

   public DataEntry create() {
      return new UnitData();
   }
}
