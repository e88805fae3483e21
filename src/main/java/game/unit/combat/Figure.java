package game.unit.combat;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import app.geometry.Rect;
import app.sprite.Animation;
import game.data.GameData;
import game.data.ItemData;

/**
 * A skill figure whose attribute list and timer come from the skill data for its id; version is
 * its level.
 */
public class Figure extends Component {
   public int id;
   private ItemData data;
   public Growth growth;
   private boolean alive;
   private int timer;
   private int totalTimer;
   private int frameIndex;
   private Attribute[] attributes;
   public Animation animation;
   int aliveFrame;
   int deadFrame;
   Rect bounds;
   private Animation overlay;

   public boolean isAlive() {
      return this.alive;
   }

   /**
    * This sets alive to true, so isAlive() reports true afterward and draw() uses the alive frame.
    */
   public void kill() {
      this.alive = true;
   }

   /**
    * refresh() needs data, and Growth reads version, so version and data are set first.
    */
   public Figure(int id) {
      this.version = 1;
      this.alive = false;
      this.id = id;
      this.data = GameData.getSkill(id);
      this.growth = new Growth(this);
      this.growth.setCoefficients(this.data.minLevel, this.data.maxLevel, this.data.rarity);
      this.growth.setVersion(9);
      this.refresh();
   }

   /**
    * Every entry's base rises by cost times level; for example, cost 5 at version 2 adds 10.
    */
   public void refresh() {
      int cost = this.data.cost * this.version;
      this.attributes = new Attribute[this.data.entries.size()];

      for (int i = 0; i < this.attributes.length; ++i) {
         Attribute source = (Attribute)this.data.entries.elementAt(i);
         this.attributes[i] = new Attribute();
         this.attributes[i].setBase(source.getBase() + cost);
         this.attributes[i].setBonus(source.getBonus());
      }

   }

   public void prepare() {
   }

   /**
    * totalTimer keeps the starting value so the bar height in draw() is a fraction of it.
    */
   public void resetAnim() {
      this.timer = this.data.power;
      this.totalTimer = this.timer;
      this.frameIndex = 0;
   }

   public void tickAnim() {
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

   public int getDrawHeight() {
      return this.data.durability + this.version * this.data.weight;
   }

   // Returns the next attribute, repeating the last one once all are used.
   public Attribute nextFrame() {
      // An empty attribute list makes the index -1, which throws.
      if (this.frameIndex >= this.attributes.length) {
         this.frameIndex = this.attributes.length - 1;
      }

      Attribute attribute = this.attributes[this.frameIndex];
      ++this.frameIndex;
      return attribute;
   }

   public void setAnimation(Animation anim, int aliveFrame, int deadFrame) {
      this.animation = anim;
      this.aliveFrame = aliveFrame;
      this.deadFrame = deadFrame;
      this.bounds = this.animation.getFrameBounds(aliveFrame);
   }

   public void draw(Graphics graphics, int x, int y, boolean showTimer, boolean forceAlive) {
      if (this.animation != null) {
         int frame = this.aliveFrame;
         if (!this.isAlive() && !forceAlive) {
            frame = this.deadFrame;
         }

         this.animation.drawFrame(graphics, frame, 0, x, y);
         if (this.timer != 0 && showTimer) {
            // The bar shrinks as the timer counts down; for example, timer 5 of 10 with height 40
            // gives 20.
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
    * Only level, alive flag and progress are stored; attributes are rebuilt by refresh().
    */
   public void write(DataOutputStream stream) throws Exception {
      stream.writeShort(this.version);
      stream.writeBoolean(this.alive);
      this.growth.write(stream);
   }

   public void read(DataInputStream stream) throws Exception {
      this.version = stream.readShort();
      this.alive = stream.readBoolean();
      this.growth.read(stream);
   }
}
