package game.battle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

public class GameState {
   public byte status;
   public byte stageX=1,stageY=2;
   public int hp,spirit,tertiaryId;
   public short rangeMin,rangeMax;
   /**
    * MIN_VALUE marks the saved position as unset, and reset() restores this for both coordinates.
    */
   public int posX=Integer.MIN_VALUE,posY=Integer.MIN_VALUE;
   public int[] slots;
   public app.util.IntKeyMap entries;

   public GameState() {
      entries=new app.util.IntKeyMap();
      slots=new int[14];
   }

   public void reset() {
      status=0;
      posX=posY=Integer.MIN_VALUE;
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
    * Field order here must match read() exactly: stageX, stageY, hp, spirit, tertiaryId, posX, posY, status,
    * key count and keys, then every slot.
    */
   public void write(DataOutputStream os) throws Exception {
      //关卡坐标
      os.writeByte(stageX);os.writeByte(stageY);

      os.writeInt(this.hp);os.writeInt(this.spirit);os.writeInt(this.tertiaryId);
      os.writeInt(this.posX);os.writeInt(this.posY);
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
      //关卡坐标
      stageX=is.readByte();stageY=is.readByte();
      hp=is.readInt();spirit=is.readInt();tertiaryId=is.readInt();
      posX=is.readInt();posY=is.readInt();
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
