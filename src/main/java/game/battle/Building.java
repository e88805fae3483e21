/*
 * Represents a prop placed in battle, built from the PropData found by id and drawn with that
 * definition's frame. A cooldown counter exists only when the definition's iconId is positive.
 * advanceTimer counts it down, and isTimerExpired and isIdle read its zero and maximum states.
 * applyEffect acts on the definition's kind, changing the battle manager, saved progress slots or
 * inventory screens. writeState and readState keep a fixed five-byte record per prop, using -1 for
 * a missing prop or cooldown.
 */
package game.battle;

import game.GameWorld;
import game.SaveManager;
import game.SceneData;
import game.data.GameData;
import game.data.PropData;
import game.unit.combat.Squad;
import app.util.BoundedCounter;
import app.screen.InventoryPanel;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Building extends Actor {
   public PropData unitDef;
   public byte level;//等级

   /**
    * Null when the definition's iconId is not positive; the timer methods below treat null as
    * having no timer.
    */
   private BoundedCounter cooldown;//用于道具时的冷却

   public Building(int id) {
      this.info.kind = 7;
      this.unitDef=GameData.getProp(id);
      this.info.setAnimation(unitDef.value);

      if(unitDef.iconId>0) {
         //说明有时间计时的
         cooldown=new BoundedCounter();
         // iconId is used as the timer length, so an iconId of 30 gives a counter whose maximum is
         // 30.
         this.cooldown.setMaxValue(unitDef.iconId);
         this.cooldown.reset();
      }
   }

   public void resetTimer() {
      if(cooldown!=null) cooldown.reset();
   }
   public boolean isTimerExpired() {
      // Without a timer this never reports expiry, while isIdle reports idle, so a prop with no
      // timer counts as ready.
      if(cooldown==null) return false;

      //说明是到0
      if(cooldown.getValue()==0) return true;
      return false;
   }
   public boolean isIdle() {
      if(cooldown==null) return true;

      //说明是max
      if(cooldown.isAtMax()) return true;

      return false;
   }
   public BoundedCounter getTimer() {
      return this.cooldown;
   }

   public void advanceTimer(int step) {
      if(this.cooldown!=null) {
         // Lowers the counter by step; a prop with no timer ignores the call.
         this.cooldown.decrease(step);
      }
   }

   public void applyEffect() {
      BattleManager bm=BattleManager.getInstance();

      switch(unitDef.kind) {
         case 5:
            // Scales by a percentage: duration 50 with a spirit maximum of 8 gives 50*8/100 = 4, with
            // integer division rounding down.
            bm.gainSpirit(unitDef.duration*bm.getMaxSpirit()/100);
            break;
         case 4:
            // Clears hp and spirit, disables input, then moves to phase 35, in that
            // order.
            bm.hp.reset();
            bm.spirit.reset();
            bm.setEnabled(false);
            bm.setAction((byte)35);
            break;
         case 3:
            // Heals by a percentage of max hp: duration 20 with max hp 150 gives 3000/100 = 30.
            bm.heal(unitDef.duration*bm.getMaxHp()/100);
            break;
         case 9:
            //按数值提升对应的槽位
            switch(unitDef.duration) {
               case 1:
                  SaveManager.progress.slots[5]+=5;
                  break;
               case 2:
                  SaveManager.progress.slots[3]+=5;
                  SaveManager.progress.slots[4]+=5;
                  break;
               case 3:
                  SaveManager.progress.slots[8]+=10;
                  break;
               case 4:
                  SaveManager.progress.slots[9]+=10;
                  break;
               default:
                  break;
            }
            break;
         case 11:
            InventoryPanel uiPanel = InventoryPanel.getInstance();
            // The inventory panel is cancelled before the loot screen opens, and duration is
            // passed as that screen's argument.
            uiPanel.cancel();
            GameWorld world=GameWorld.getInstance();
            world.openLootScreen(this.unitDef.duration);
            break;
         case 12:
            break;
         case 50:
            // Puts this prop into the squad; a prop it displaces goes back to the inventory as one
            // item, and a null result adds nothing.
            Building an2=bm.squad.swapSlot(this);
            if(an2!=null) {
               InventoryPanel uiPanel2 = InventoryPanel.getInstance();
               uiPanel2.addItem(an2, 1);
            }
            break;
         default:
            // Kind 12 and unlisted kinds leave the battle state unchanged.
            return;
      }
   }

   //加载阵容
   public int[] loadSlots() {
      // Without an arm definition the result is 14 zeros; otherwise it is the arm's stats scaled
      // by this instance's level.
      int[] slots=new int[14];

      if(unitDef.hasArm()) {
         slots= Squad.scaleStats(this.level,unitDef.arm.stats);
      }
      return slots;
   }

   public static void writeState(Building an,DataOutputStream os) throws Exception {
      if(an==null) {
         // A missing prop still writes all three fields, so every record is 2+1+2 = 5 bytes and
         // readState stays aligned.
         os.writeShort(-1);os.writeByte(0);os.writeShort(-1);
      } else {
         os.writeShort(an.unitDef.id);
         os.writeByte(an.level);
         if(an.cooldown==null) {
            os.writeShort(-1);
         } else {
            //道具的cooldown
            os.writeShort(an.cooldown.getValue());
         }
      }
   }

   public static Building readState(DataInputStream is) throws Exception {
      // All three fields are read before the -1 check, so the stream also moves past an empty
      // record.
      short id=is.readShort();
      byte level=is.readByte();
      short cd=is.readShort();

      if(id==-1) return null;

      // Built through SceneData.createItem rather than the constructor; a saved cooldown of -1
      // leaves the new counter as it was created.
      Building an=SceneData.createItem(id);
      an.level=level;
      if(cd>=0) {
         an.cooldown.setValue(cd);
      }
      return an;
   }

   public void render(Graphics g) {
      if(isFinished())return;
      if(visible==false) return;

      if(animator!=null) {
         int px=getScreenX();int py=getScreenY();
         // The frame index comes from the definition's level field, not this instance's level
         // byte.
         animator.drawFrame(g,this.unitDef.level,0, px, py);
      }
   }

   public void drawAt(Graphics g,int x,int y) {
      if(animator!=null) {
         animator.drawFrame(g,this.unitDef.level,0, x, y);
      }
   }

   public String getLabel() {
      return unitDef.description;
   }

   public void step() {
   }

   protected void applyPose(byte stand, byte flip) {

   }
}
