/*
 * A battle actor that shows a level-selected animation frame, counts down a cooldown once its
 * animation is done, and hits sprites overlapping its first frame's bounds. The factories build it
 * and call update() to load and attach the animation. They then set the direction and either a
 * position or an owner to follow. Each step() moves by the offset, ticks the cooldown (which first
 * syncs to the owner), applies attacks, and calls advancePending on each step except the first
 * after a reset. next() returns a fresh tower with the same id and level but no owner, attack or
 * custom cooldown.
 */
package game.battle;

import app.geometry.Rect;
import game.GameWorld;
import game.ImageCache;
import game.unit.combat.Attack;

public class Tower extends Actor implements BattleState {
   private byte level;
   /**
    * Starting at 1 means the first tick after the animation is done drops it to zero and sets the
    * tower active.
    */
   private short cooldown = 1;
   private Actor owner;
   private boolean firstTick;
   private int id;
   private Attack attackInfo;
   private boolean attackAll;

   public void setAttackInfo(Attack attackInfo, boolean attackAll) {
      this.attackInfo = attackInfo;
      this.attackAll = attackAll;
   }

   public Tower(int id, int level) {
      this.id = id;
      this.info.setAnimation(id);
      this.level = (byte)level;
   }

   public void update() {
      if (ImageCache.getPair(this.id) == null) {
         ImageCache.loadFrame("/r10", this.id, null, false);
      }

      this.attachAnimation();
      this.applyState((byte)1, this.getDirection());
      this.expandBounds();
      this.firstTick = false;
   }

   public static Tower create(int id, int level, byte direction, int x, int y) {
      Tower tower = new Tower(id, level);
      tower.update();
      tower.setDirection(direction);
      tower.setPosition(x, y);
      return tower;
   }

   public void reposition(byte direction, int x, int y) {
      this.setPosition(x, y);
      this.applyState((byte)1, direction);
      this.firstTick = false;
      // Reuses the tower at a new spot: state goes back to pose 1 and the active flag is cleared
      // until tickCooldown or a finished owner sets it again.
      this.setActive(false);
   }

   public static Tower createWithOwner(int id, int level, byte direction, Actor owner) {
      Tower tower = new Tower(id, level);
      tower.update();
      tower.setDirection(direction);
      tower.owner = owner;
      // No position is passed here; this first sync places the tower on the owner.
      tower.applyOwnerStats();
      return tower;
   }

   // Follows the owner's position and finishes together with it.
   private void applyOwnerStats() {
      if (owner != null) {
         setPosition(owner.getX(), owner.getY());
         if (owner.isFinished()) {
            setActive(true);
         }
      }
   }

   /**
    * Zero is rejected because tickCooldown activates the tower only when cooldown reaches zero.
    */
   public void setCooldown(int newCooldown) {
      if (newCooldown == 0) {
         throw new IllegalArgumentException();
      }

      this.cooldown = (short)newCooldown;
   }

   protected void applyPose(byte pose, byte facing) {
      // The pose argument is ignored; the frame index is the tower's level, so level 2 shows frame
      // 2.
      this.animator.setFrame(this.level);
      this.updateFacing(facing);
   }

   public void step() {
      if (!isFinished()) {
         moveBy(getOffsetX(), getOffsetY());

         tickCooldown();

         applyAttacks();

         // The pending advance is skipped on the first tick after a reset.
         if (firstTick) {
            advancePending();
         } else {
            firstTick = true;
         }
      }
   }

   private void tickCooldown() {
      applyOwnerStats();

      if (animator.isDone()) {
         if (cooldown > 0) {
            cooldown--;
         }

         if (cooldown == 0) {
            setActive(true);
         }
      }
   }

   private void applyAttacks() {
      if (attackInfo == null) {
         return;
      }
      // Only frame 0's bounds are used as the hit area, whatever frame is currently shown.
      Rect bounds = animator.getFrameBounds(0);
      if (attackAll) {
         hitTargets(
            GameWorld.spriteLayers.monsters,
            bounds,
            attackInfo,
            null,
            false
         );
         hitTargets(
            GameWorld.spriteLayers.buttons,
            bounds,
            attackInfo,
            null,
            false
         );
         hitTargets(
            GameWorld.spriteLayers.kind23,
            bounds,
            attackInfo,
            null,
            false
         );
      } else {
         hitTarget(
            GameWorld.spriteLayers.mainObject,
            bounds,
            attackInfo,
            null
         );
      }
   }

   public BattleState next() {
      return new Tower(this.id, this.level);
   }
}
