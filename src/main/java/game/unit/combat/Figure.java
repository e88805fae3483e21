/*
 * A learnable skill built from its GameData entry, with its level held in version, experience
 * growth capped at level 9, a cooldown timer and per-use attributes. refresh() rebuilds the
 * attribute copies with a level-scaled base, and Growth calls it after level-ups. startCooldown()
 * arms the timer and rewinds the attribute cursor, and tickCooldown() counts it down and advances
 * any overlay. draw() shows the learned or locked frame with a shrinking bar. Only version, the
 * learned flag and experience are saved.
 */
package game.unit.combat;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import app.geometry.Rect;
import app.sprite.Animation;
import game.data.GameData;
import game.data.ItemData;

public class Figure extends Component {
   public int id;
   private ItemData data;
   public Growth growth;
   private boolean learned;
   private int timer;
   private int totalTimer;
   private int attributeIndex;
   private Attribute[] attributes;
   public Animation animation;
   int learnedFrame;
   int lockedFrame;
   Rect bounds;
   private Animation overlay;

   public boolean isLearned() {
      return this.learned;
   }

   /**
    * Marks the skill as learned, so isLearned() reports true and draw() uses the learned frame.
    */
   public void learn() {
      this.learned = true;
   }

   public Figure(int id) {
      this.version = 1;
      this.learned = false;
      this.id = id;
      this.data = GameData.getSkill(id);
      this.growth = new Growth(this);
      // Growth was built with default coefficients; this resets its target for the current version
      // from the skill's own curve.
      this.growth.setCoefficients(this.data.expA, this.data.expB, this.data.expC);
      this.growth.setVersion(9);
      this.refresh();
   }

   public void refresh() {
      // Cost 5 at version 3 adds 15, so a base of 100 becomes 115, while bonuses copy unchanged.
      int cost = this.data.cost * this.version;
      this.attributes = new Attribute[this.data.entries.size()];

      for (int i = 0; i < this.attributes.length; ++i) {
         Attribute source = (Attribute)this.data.entries.elementAt(i);
         // Fresh copies leave the skill data's own entries unchanged.
         this.attributes[i] = new Attribute();
         this.attributes[i].setBase(source.getBase() + cost);
         this.attributes[i].setBonus(source.getBonus());
      }

   }

   public void prepare() {
   }

   public void startCooldown() {
      this.timer = this.data.cooldown;
      this.totalTimer = this.timer;
      // Rewinding the cursor makes each cooldown's uses start again from the first attribute.
      this.attributeIndex = 0;
   }

   public void tickCooldown() {
      if (this.timer > 0) {
         --this.timer;
         if (this.timer == 0) {
         }
      }

      if (this.overlay != null) {
         this.overlay.update();
         if (this.overlay.isDone()) {
            this.overlay = null;
         }
      }

   }

   public boolean isReady() {
      return this.timer == 0;
   }

   public int getSpiritCost() {
      // Base 10, per-level 2 and version 3 give 16.
      return this.data.spiritCost + this.version * this.data.spiritPerLevel;
   }

   // Returns the next attribute, repeating the last one once all are used.
   public Attribute nextAttribute() {
      if (this.attributeIndex >= this.attributes.length) {
         this.attributeIndex = this.attributes.length - 1;
      }

      Attribute attribute = this.attributes[this.attributeIndex];
      ++this.attributeIndex;
      return attribute;
   }

   public void setAnimation(Animation anim, int learnedFrame, int lockedFrame) {
      this.animation = anim;
      this.learnedFrame = learnedFrame;
      this.lockedFrame = lockedFrame;
      this.bounds = this.animation.getFrameBounds(learnedFrame);
   }

   public void draw(Graphics graphics, int x, int y, boolean showTimer, boolean forceLearned) {
      if (this.animation != null) {
         int frame = this.learnedFrame;
         if (!this.isLearned() && !forceLearned) {
            frame = this.lockedFrame;
         }

         this.animation.drawFrame(graphics, frame, 0, x, y);
         if (this.timer != 0 && showTimer) {
            // totalTimer is nonzero whenever timer is, since both come from startCooldown. Timer
            // 30 of 60 with a 40-pixel-high icon gives a 20-pixel black bar ending at y.
            int barHeight = this.timer * this.bounds.height / this.totalTimer;
            graphics.setColor(0);
            graphics.fillRect(x - this.bounds.width / 2, y - barHeight, this.bounds.width, barHeight);
         }
      }

      if (this.overlay != null) {
         this.overlay.drawAt(graphics, x, y);
      }

   }

   /**
    * Only level, learned flag and progress are stored; attributes are rebuilt by refresh().
    */
   public void write(DataOutputStream stream) throws Exception {
      stream.writeShort(this.version);
      stream.writeBoolean(this.learned);
      this.growth.write(stream);
   }

   public void read(DataInputStream stream) throws Exception {
      // Version must be set before growth.read, which sizes its counter from the current version.
      this.version = stream.readShort();
      this.learned = stream.readBoolean();
      this.growth.read(stream);
   }
}
