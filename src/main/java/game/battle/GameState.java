package game.battle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

public class GameState {
   public byte status;
   public byte version=1,format=2;
   public int primaryId,secondaryId,tertiaryId;
   public short rangeMin,rangeMax;
   /**
    * MIN_VALUE marks a tick as unset, and reset() restores this for both.
    */
   public int startTick=Integer.MIN_VALUE,endTick=Integer.MIN_VALUE;
   public int[] slots;
   public app.util.IntKeyMap entries;

   public GameState() {
      entries=new app.util.IntKeyMap();
      slots=new int[14];
   }

   public void reset() {
      status=0;
      startTick=endTick=Integer.MIN_VALUE;
   }

   /**
    * Returns 1 when the id has been added and 0 otherwise; the stored value is never inspected.
    */
   public int hasEntry(int id) {
      Integer Vi=(Integer)entries.get(id);
      if(Vi==null) return 0;
      return 1;
   }
   public void addEntry(int id) {
      entries.put(id,new Integer(1));
   }

   /**
    * Field order here must match read() exactly: version, format, three ids, two ticks, status,
    * key count and keys, then every slot.
    */
   public void write(DataOutputStream os) throws Exception {
      //版本
      os.writeByte(version);os.writeByte(format);

      os.writeInt(this.primaryId);os.writeInt(this.secondaryId);os.writeInt(this.tertiaryId);
      os.writeInt(this.startTick);os.writeInt(this.endTick);
      os.writeByte(this.status);
      //条目数量及各条目的键
      int i,p;
      p=this.entries.size();
      os.writeInt(p);
      Enumeration enu=this.entries.keys();
      while(enu.hasMoreElements()) {
         os.writeInt((Integer)enu.nextElement());
      }
      // Slots are written without a count, so the reader's array must have the same length as the
      // writer's, 14 from the constructor.
      for(i=0;i<this.slots.length;i++) {
         os.writeInt(this.slots[i]);
      }
   }
   public void read(DataInputStream is) throws Exception {
      //版本
      version=is.readByte();format=is.readByte();
      primaryId=is.readInt();secondaryId=is.readInt();tertiaryId=is.readInt();
      startTick=is.readInt();endTick=is.readInt();
      status=is.readByte();
      //条目数量及各条目的键
      int i,p;
      this.entries.clear();
      // Clears first so keys left from an earlier state cannot survive the load; every read key is
      // stored as present, so duplicates collapse to one.
      p=is.readInt();for(i=0;i<p;i++) addEntry(is.readInt());
      for(i=0;i<this.slots.length;i++) {
         this.slots[i]=is.readInt();
      }
   }
}
