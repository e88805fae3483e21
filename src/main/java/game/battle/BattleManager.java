/*
 * Runs the player's battle actor as a single lazily created instance. update() places it from the
 * save or from an entry point, step() runs each frame and switches on the byte action code for
 * idle, walking, a four-stage melee chain, three special skills, and the hurt and death states,
 * and render() draws it. Input comes from the static key masks that initMasks fills. Starting a
 * skill checks whether it is learned, its cooldown and the spirit counter, then locks actions
 * until its animation ends. saveState() and refreshPages() copy position, hp, spirit and pageFocus
 * to and from SaveManager.progress.
 */
package game.battle;

import app.sprite.Animation;
import app.geometry.Rect;
import app.graphics.GameCanvasBase;
import app.graphics.GraphicsUtil;
import app.input.KeyBitRegistry;
import app.util.BoundedCounter;
import app.util.Utils;
import game.ImageCache;
import game.GameWorld;
import game.Hud;
import game.SceneData;
import game.MapView;
import game.SaveManager;
import game.SoundManager;
import game.actor.ChoiceScreen;
import game.actor.Creature;
import game.unit.combat.Attack;
import game.unit.combat.Attribute;
import game.unit.combat.Combat;
import game.unit.combat.Figure;
import game.unit.combat.Growth;
import game.unit.combat.Squad;
import game.unit.combat.StatCalculator;
import game.board.Cell;
import game.data.GameData;
import game.data.PlayerData;
import game.objects.Bounds;
import game.stage.EffectManager;
import settings.GameSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Player-controlled battle actor, kept as a single instance. A byte action code drives step(), and
 * skill use is gated by the hp and spirit counters.
 */
public class BattleManager extends Creature {
   /**
    * Set when ATTACK is held at any point during a combo stage. handleComboState reads it when
    * that stage's animation ends to decide whether to chain, and resetFlags clears it.
    */
   private boolean attackFlagA;
   /**
    * Set when a combo stage lands a hit, and cleared together with attackFlagA.
    */
   private boolean attackFlagB;
   /**
    * Key masks copied from KeyBitRegistry by initMasks; they stay zero until that call.
    */
   public static long LEFT_MASK;
   public static long RIGHT_MASK;
   public static long UP_MASK;
   public static long DOWN_MASK;
   public static long ATTACK_MASK;
   public static long CONFIRM_MASK;
   public static long ITEM_MASK;
   public static long WAIT_MASK;
   public static long DEFEND_MASK;
   public static long CANCEL_MASK;
   public static long ELSE_MASK;
   public static long CHAR_MASK;
   public static long LONG_MASK;
   public PlayerData battleData;
   private static BattleManager instance;
   private Animation pendingEffect;
   /**
    * Number of projectiles skill 2 has fired so far; startAction(2) zeroes it and updateSummon
    * stops at nine.
    */
   private int comboCount;
   /**
    * In each pair, TYPES lists animation frames and the COUNTS entry at the same index is the
    * distance stepped on that frame. performActions takes COUNTS as distances and TYPES as frames.
    * Set A serves action 3, B action 4, C action 5 and D action 71.
    */
   private static final int[] ACTION_TYPES_A = new int[]{2, 3, 4};
   private static final int[] ACTION_COUNTS_A = new int[]{2, 2, 2};
   private static final int[] ACTION_TYPES_B = new int[]{0, 1, 2, 3, 4};
   private static final int[] ACTION_COUNTS_B = new int[]{3, 3, 3, 3, 3};
   private static final int[] ACTION_TYPES_C = new int[]{1, 2, 3, 4};
   private static final int[] ACTION_COUNTS_C = new int[]{3, 3, 3, 3};
   private static final int[] ACTION_TYPES_D = new int[]{0, 1, 2, 3};
   /**
    * Skill 1 therefore moves 40 on frame 0, then 10, 5 and 5 on frames 1 to 3, which is 60 in
    * total.
    */
   private static final int[] ACTION_COUNTS_D = new int[]{40, 10, 5, 5};
   private int combo;
   public int maxCombo;
   /**
    * Pays skill costs; refreshPages, onReset and onTimeout take its maximum from stat 9.
    */
   public BoundedCounter spirit;
   /**
    * Saved and restored as tertiaryId in the save state.
    */
   public BoundedCounter pageFocus;
   private Animation tempEffect;
   private Overlay battleNode;
   /**
    * Once this reaches zero, isReady is false, and that blocks useSkill, canTrigger and
    * canBeKnockedBack.
    */
   public BoundedCounter hp;
   /**
    * Built by initBattlers and indexed by skill number minus one, so skills 1 to 3 map to entries
    * 0 to 2.
    */
   public static Figure[] skills;
   static final int[][] BATTLER_SLOTS = new int[][]{{0, 1}, {2, 3}, {4, 5}, {6, 7}, {8, 9}};
   /**
    * Set by startAction(byte) when a skill begins. It is cleared when that skill's animation ends,
    * by runCommand and by update. While it is set, canMove, canTrigger and canBeKnockedBack return
    * false and skill cooldowns stop ticking.
    */
   private boolean actionLocked;
   private Figure selectedSkill;
   /**
    * Filled by checkSkillUsable for skill 2 with the actors inside the viewport; updateSummon
    * cycles through it.
    */
   private Vector targetList;
   public Growth growth;
   /**
    * Static, so it outlasts update(). canMove returns it when nothing else blocks movement, and
    * render labels the actor when it is false.
    */
   private static boolean canEncounter = true;
   private Animation playerSprite;
   /**
    * Entry point id read from the save; loadEntry(-1) and update fall back to it.
    */
   private int savedStep;

   /**
    * Must run after KeyBitRegistry holds its bits; the masks are copied values, so later registry
    * changes are not picked up. ATTACK_MASK combines two key bits into one mask.
    */
   public static void initMasks() {
      LEFT_MASK = KeyBitRegistry.leftMask;
      RIGHT_MASK = KeyBitRegistry.rightMask;
      UP_MASK = KeyBitRegistry.upMask;
      DOWN_MASK = KeyBitRegistry.downMask;
      ATTACK_MASK = KeyBitRegistry.key5Bit | KeyBitRegistry.fireBit;
      DEFEND_MASK = KeyBitRegistry.upMask;
      ITEM_MASK = KeyBitRegistry.key1Bit;
      WAIT_MASK = KeyBitRegistry.key3Bit;
      CANCEL_MASK = KeyBitRegistry.keyStarBit;
      CONFIRM_MASK = KeyBitRegistry.key0Bit;
      LONG_MASK = KeyBitRegistry.key7Bit;
      CHAR_MASK = KeyBitRegistry.key9Bit;
      ELSE_MASK = KeyBitRegistry.keyPoundBit;
   }

   /**
    * Reads a short into savedStep; update falls back to it when no position was saved and
    * GameWorld.pendingIndex is 0.
    */
   public void readSaveData(DataInputStream stream) throws Exception {
      this.savedStep = stream.readShort();
   }

   /**
    * Private, so getInstance is the only way to create the actor. The hp built here is replaced by
    * initComponents, which also creates spirit, pageFocus, squad and stats that update,
    * refreshPages and initBattle use.
    */
   private BattleManager() {
      this.hp = new BoundedCounter();
      this.info.kind = 1;
      this.behavior = new Combat(this);
      this.battleNode = new Overlay(this);
   }

   /**
    * Creates the instance on the first call and returns that same object on later calls.
    */
   public static BattleManager getInstance() {
      if (instance == null) {
         instance = new BattleManager();
      }

      return instance;
   }

   /**
    * Rebuilds the actor for a new scene. It drops any walk, activity and targets, places the actor
    * at savedStep, zeroes both combo counters, and then moves it to the saved position or to an
    * entry point.
    */
   public void update() {
      this.actionLocked = false;
      this.resetBattleState();
      this.loadEntry(-1);
      this.stats.refresh();
      this.combo = 0;
      this.maxCombo = 0;
      // loadEntry(-1) above set action 120; this resets it to idle. The else branch below sets 120
      // again, and step returns it to 1 when that animation ends.
      this.setAction((byte)1);
      // Integer.MIN_VALUE in either coordinate means no saved position exists, so the actor spawns
      // at the pending entry instead, falling back to savedStep.
      if (SaveManager.progress.posX != Integer.MIN_VALUE && SaveManager.progress.posY != Integer.MIN_VALUE) {
         this.applyPosition(SaveManager.progress.posX, SaveManager.progress.posY);
         // The saved status value is used directly as the animation frame.
         this.animator.setFrame(SaveManager.progress.status);
      } else {
         this.loadEntry(GameWorld.pendingIndex == 0 ? this.savedStep : GameWorld.pendingIndex);
      }

      this.setOffset(8, 8);
      this.setDelay(0);
      // The map marker that drawExtra draws, starting at frame 2.
      this.playerSprite = ImageCache.getPair(5010004);
      this.playerSprite.setFrame(2);
   }

   public void initComponents() {
      this.hp = new BoundedCounter();
      this.spirit = new BoundedCounter();
      this.pageFocus = new BoundedCounter();
      this.squad = new Squad(this);
      // Stats come from grow-up entry 1 and player data from player table entry 1; growth then
      // takes its coefficients from that player entry.
      this.stats = new StatCalculator(this, GameData.getGrowUp(1));
      this.battleData = (PlayerData)GameData.playerTable.get(1);
      this.stats.version = 1;
      this.growth = new Growth(this.stats);
      this.growth.setVersion(99);
      this.growth.setCoefficients(this.battleData.growRate, this.battleData.jumpHeight, this.battleData.maxLevel);
   }

   private void resetBattleState() {
      this.resetPaths();
      this.setActive(false);
      this.clearLists();
   }

   // Drops a scripted walk that was still under way.
   private void resetPaths() {
      this.moving = false;
   }

   // Forgets the targets that skill 2 collected.
   private void clearLists() {
      this.targetList = null;
   }

   // False is the no-encounter mode: monsters do not notice the player.
   public void setEnabled(boolean enabled) {
      canEncounter = enabled;
   }

   /**
    * step, render and applyPose do nothing while animator is null, so this must run before the
    * actor can act or be drawn; releaseResources nulls it again.
    */
   public void loadBattleSprite() {
      this.animator = ImageCache.getPair(600001);
   }

   public void onStop() {
      int count = 0;
   }

   /**
    * Copies the saved counters back into the actor. stats.refresh() comes first so that getStat(8)
    * and getStat(9) give the limits for hp and spirit.
    */
   public void refreshPages() {
      GameState state = SaveManager.progress;
      this.stats.refresh();
      this.hp.setMaxValue(this.stats.getStat(8));
      this.hp.setValue(state.hp);

      // A saved hp of zero or below is not kept; hp.reset() is called instead, because at zero
      // isReady would stay false.
      if (this.hp.getValue() <= 0) {
         this.hp.reset();
      }

      this.spirit.setMaxValue(this.stats.getStat(9));
      this.setSpirit(state.spirit);
      this.pageFocus.setValue(state.tertiaryId);
   }

   /**
    * A distance of zero returns false without touching the position. Any other distance goes
    * through clampMoveX with the map's clip x and clip width.
    */
   public boolean moveX(int distance) {
      return distance != 0 ? this.clampMoveX(distance, Actor.map.getClipX(), Actor.map.getClipWidth()) : false;
   }

   // Animation frames are laid out as pose rows of four directions each.
   protected void applyPose(byte pose, byte direction) {
      if (this.animator != null) {
         int dirIndex;
         // Direction picks the column: down (2) gives 0, left (3) gives 1, up (1) gives 2 and
         // right (4) gives 3. Any other direction returns and leaves the frame unchanged.
         switch(direction) {
         case 1:
            dirIndex = 2;
            break;
         case 2:
            dirIndex = 0;
            break;
         case 3:
            dirIndex = 1;
            break;
         case 4:
            dirIndex = 3;
            break;
         default:
            return;
         }

         // Poses not listed stay on row 0. Rows 2 to 5 also clear the attack flags, so each of
         // these rows starts with an empty ATTACK latch.
         int poseIndex = 0;
         switch(pose) {
         case 1:
            poseIndex = 0;
            break;
         case 2:
            poseIndex = 1;
            break;
         case 3:
            this.resetFlags();
            poseIndex = 2;
            break;
         case 4:
            this.resetFlags();
            poseIndex = 3;
            break;
         case 5:
            this.resetFlags();
            poseIndex = 4;
            break;
         case 6:
            this.resetFlags();
            poseIndex = 5;
            break;
         case 24:
            poseIndex = 9;
            break;
         case 25:
            poseIndex = 10;
            break;
         case 27:
            poseIndex = 11;
            break;
         case 33:
            poseIndex = 0;
            break;
         case 71:
            poseIndex = 6;
            break;
         case 73:
            poseIndex = 8;
            break;
         case 75:
            poseIndex = 7;
            break;
         default:
            break;
         }

         // Example: pose 4 facing left gives row 3 and column 1, so frame 3*4+1 = 13.
         this.animator.setFrame((poseIndex << 2) + dirIndex);
      }

   }

   public void step() {
      if (this.animator != null) {
         if (!this.isFinished()) {
            // During a scripted walk only arrival and pending work run: no input, no countdown and
            // no cooldowns.
            if (this.moving) {
               this.checkArrival();
               this.advancePending();
            } else if (GameWorld.getInstance().isPlaying()) {
               switch(this.getAction()) {
               case 1:
               case 33:
                  this.handleIdleState();
                  break;
               case 2:
                  this.handleWalkState();
                  break;
               case 3:
                  // Combo stages step forward on their listed frames, then resolve hits and
                  // chaining in handleComboState.
                  this.performActions(ACTION_COUNTS_A, ACTION_TYPES_A);
                  this.handleComboState();
                  break;
               case 4:
                  this.performActions(ACTION_COUNTS_B, ACTION_TYPES_B);
                  this.handleComboState();
                  break;
               case 5:
                  this.performActions(ACTION_COUNTS_C, ACTION_TYPES_C);
                  this.handleComboState();
                  break;
               case 6:
                  // On frame 2 the last combo stage fires a projectile that carries skill
                  // attribute 3. It starts at the actor's position and moves 20 per step in the
                  // facing direction; facing left, for example, gives offsets (-20, 0).
                  if (this.animator.getFrame() == 2) {
                     Attack attack = this.createAttack();
                     attack.applyEffect((Attribute)this.battleData.skills.elementAt(3));
                     int x = this.getX();
                     int y = this.getY();
                     int offsetX = 0;
                     int offsetY = 0;
                     int shift = 0;
                     int speed = 20;
                     switch(this.getDirection()) {
                     case 1:
                        y -= shift;
                        offsetY = -speed;
                        break;
                     case 2:
                        y += shift;
                        offsetY = speed;
                        break;
                     case 3:
                        x -= shift;
                        offsetX = -speed;
                        break;
                     case 4:
                        x += shift;
                        offsetX = speed;
                        break;
                     default:
                        break;
                     }

                     Tower tower = GameWorld.spriteLayers.create(1006003, 0, (byte)3, x, y, 2);
                     tower.setAttackInfo(attack, true);
                     tower.setOffset(offsetX, offsetY);
                  }

                  this.handleComboState();
                  break;
               case 24:
                  // Action 24 is the hurt state that takeDamage sets while hp stays above zero.
                  this.setActionWhen((byte)1, (byte)25);
                  break;
               case 25:
                  this.handleEndState();
                  break;
               case 27:
                  this.setActive(true);
                  // After death, action 27 opens the options screen and returns early, so the
                  // countdown, cooldowns and advancePending are skipped on this step.
                  GameWorld.getInstance().openOptions();
                  return;
               case 32:
                  this.setActionWhenDone((byte)35);
                  break;
               case 34:
                  // Action 34 lasts only while DOWN is held; releasing DOWN returns to idle.
                  if (!GameCanvasBase.keyState.isActive(DOWN_MASK)) {
                     this.setAction((byte)1);
                  }
                  break;
               case 35:
                  this.setActionWhenDone((byte)1);
                  break;
               case 36:
                  this.detachAnimation();
                  this.setActionWhenDone((byte)34);
                  if (!GameCanvasBase.keyState.isActive(DOWN_MASK)) {
                     this.setAction((byte)1);
                  }
                  break;
               case 71:
                  // Skill 1 moves the actor by set D. Each step whose frame has a hit rect raises
                  // the combo. startAction does not pause the world for skill 1, so the end of
                  // this skill only unlocks actions.
                  this.performActions(ACTION_COUNTS_D, ACTION_TYPES_D);
                  if (this.hitWithSkill()) {
                     this.raiseCombo();
                  }

                  if (this.animator.isDone()) {
                     this.setAction((byte)1);
                     this.actionLocked = false;
                  }
                  break;
               case 73:
                  this.updateSummon();
                  break;
               case 75: {
                  int frame = this.animator.getFrame();
                  if (frame == 1) {
                     // The sound plays on frame 1 of skill 3.
                     SoundManager.getInstance().playEffect("1.wav", 1);
                  }

                  // From frame 4 on, each step raises the combo and fires a tower at a random
                  // point within 60 of the actor. The tower carries the selected skill's next
                  // attribute. For x = 100, for example, the target x comes from
                  // Utils.randomRange(40, 160).
                  if (frame > 3) {
                     this.raiseCombo();
                     Attack attack = this.createAttack();
                     Attribute attribute = this.selectedSkill.nextAttribute();
                     Vector targets = new Vector();
                     if (attribute != null) {
                        targets.addElement(attribute);
                     }

                     attack.applyAll(targets);
                     int range = 60;
                     int targetX = Utils.randomRange(this.getX() - range, this.getX() + range);
                     int targetY = Utils.randomRange(this.getY() - range, this.getY() + range);
                     Tower tower = GameWorld.spriteLayers.create(1006001, 0, (byte)3, targetX, targetY, 2);
                     tower.setAttackInfo(attack, true);
                  }

                  // When the animation ends, the pause that startAction(3) set is lifted and
                  // actions are unlocked.
                  if (this.animator.isDone()) {
                     this.setAction((byte)1);
                     GameWorld.getInstance().setPaused(false);
                     this.actionLocked = false;
                  }
                  break;
               }
               case 89:
                  this.setActionWhenDone((byte)1);
                  break;
               case 120:
               case 121:
                  this.setActionWhenDone((byte)1);
                  break;
               default:
                  break;
               }

               // Counts down the hurt countdown that takeDamage started.
               this.tickCountdown(true);
               // While a skill animation holds the lock, the skills' cooldown animations do not
               // advance.
               if (!this.isActionLocked()) {
                  for(int i = 0; i < skills.length; ++i) {
                     skills[i].tickCooldown();
                  }
               }

               this.advancePending();
            }
         }
      }
   }

   // Every third frame a projectile is fired at the next target in turn.
   private void updateSummon() {
      // With comboCount at 0 to 8, shots fire on frames 6, 9, ..., 30. comboCount is raised before
      // the index is taken, so the first shot aims at index 1. With three targets the order is 1,
      // 2, 0, 1, 2, 0, 1, 2, 0. checkSkillUsable refuses an empty list, so size() is never zero
      // here. Each target's position is read at the moment its shot fires.
      int frame = this.animator.getFrame();
      if (this.comboCount < 9 && frame == this.comboCount * 3 + 6) {
         this.raiseCombo();
         Attribute attribute = this.selectedSkill.nextAttribute();
         ++this.comboCount;
         int targetIndex = this.comboCount % this.targetList.size();
         Actor target = (Actor)this.targetList.elementAt(targetIndex);
         Tower tower = GameWorld.spriteLayers.create(1006004, Utils.randomBelow(4), (byte)3, target.getX(), target.getY(), 3);
         Attack attack = this.createAttack();
         attack.applyEffect(attribute);
         tower.setAttackInfo(attack, true);
      }

      if (this.animator.isDone()) {
         this.setAction((byte)1);
         GameWorld.getInstance().setPaused(false);
         this.actionLocked = false;
      }

   }

   /**
    * Makes at most one step per call: the first entry in frames that equals the current frame
    * supplies the distance.
    */
   private void performActions(int[] distances, int[] frames) {
      int frame = this.animator.getFrame();

      for(int i = 0; i < frames.length; ++i) {
         if (frame == frames[i]) {
            this.performAction(distances[i], this.getDirection());
            break;
         }
      }

   }

   /**
    * Facing left or right (3, 4) moves horizontally through tryMove; up or down moves through
    * tryMoveAlongSurface. In both cases Actor computes the signed step from the distance and the
    * facing.
    */
   private void performAction(int distance, byte direction) {
      if (this.getDirection() == 3 || this.getDirection() == 4) {
         this.tryMove(Actor.computeStepX(distance, this.getDirection()), 1);
      } else {
         this.tryMoveAlongSurface(Actor.computeStepY(distance, this.getDirection()), 1);
      }

   }

   /**
    * Takes the selected skill's next attribute on every call that has a hit rect. It returns true
    * whenever frame 0 has a hit rect, even if applyEffect found no target, so action 71 raises the
    * combo on each such frame.
    */
   public boolean hitWithSkill() {
      if (this.animator.getHitRect(0) != null) {
         Vector effects = new Vector();
         Attribute attribute = this.selectedSkill.nextAttribute();
         if (attribute != null) {
            effects.addElement(attribute);
         }

         this.applyEffect(false, effects);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Damage of zero or less returns early and leaves the combo alone. If the actor survives, it
    * enters hurt action 24 with a countdown that keeps canTrigger false. If hp runs out, it enters
    * action 25, which handleEndState turns into 27. Both cases zero the combo.
    */
   public void takeDamage(int damage) {
      if (damage <= 0) {
         return;
      }

      this.hp.decrease(damage);
      this.squad.damageRandomSlot();
      if (this.hp.getValue() > 0) {
         this.setAction((byte)24);
         this.startCountdown(GameCanvasBase.fpsLimitDelay);
         Hud.getInstance().refresh();
      } else {
         this.setAction((byte)25);
      }

      this.setCombo(0);
      GameWorld.vibrate(500);
   }

   /**
    * An ATTACK press beside an NPC is handled by tryEscape before anything else. ATTACK takes
    * priority over direction keys. The first walking step moves a fixed 3; after that,
    * handleWalkState uses the level speed.
    */
   private void handleIdleState() {
      if (this.tryEscape()) {
         return;
      }
      if (GameCanvasBase.keyState.isActive(ATTACK_MASK)) {
         this.startAction();
      } else if (GameCanvasBase.keyState.isActive(LEFT_MASK)) {
         this.setState((byte) 2, (byte) 3);
         this.moveWithCollision(-3, 1, true);
      } else if (GameCanvasBase.keyState.isActive(RIGHT_MASK)) {
         this.setState((byte) 2, (byte) 4);
         this.moveWithCollision(3, 1, true);
      } else if (GameCanvasBase.keyState.isActive(UP_MASK)) {
         this.setState((byte) 2, (byte) 1);
         this.moveAlongSurface(-3, 1, true);
      } else if (GameCanvasBase.keyState.isActive(DOWN_MASK)) {
         this.setState((byte) 2, (byte) 2);
         this.moveAlongSurface(3, 1, true);
      }

      if (this.animator.isDone()) {
         // Idle variant 33 is picked when Utils.randomBelow(100) is above 90 and the actor is not
         // already in 33, so the variant never plays twice in a row.
         if (Utils.randomBelow(100) > 90 && this.getAction() != 33) {
            this.setAction((byte)33);
         } else {
            this.setAction((byte)1);
         }
      }

   }

   private void startAction() {
      this.setAction((byte)3);
   }

   /**
    * setState is called only when the facing changes. Releasing every direction key returns to
    * idle.
    */
   private void handleWalkState() {
      if (GameCanvasBase.keyState.isActive(ATTACK_MASK)) {
         this.startAction();
      } else if (GameCanvasBase.keyState.isActive(LEFT_MASK)) {
         if (this.getDirection() != 3) {
            this.setState((byte) 2, (byte) 3);
         }

         this.moveWithCollision(-this.adjustSpeed(this.getLevelStat()), 1, true);
      } else if (GameCanvasBase.keyState.isActive(RIGHT_MASK)) {
         if (this.getDirection() != 4) {
            this.setState((byte) 2, (byte) 4);
         }

         this.moveWithCollision(this.adjustSpeed(this.getLevelStat()), 1, true);
      } else if (GameCanvasBase.keyState.isActive(UP_MASK)) {
         if (this.getDirection() != 1) {
            this.setState((byte) 2, (byte) 1);
         }

         this.moveAlongSurface(-this.adjustSpeed(this.getLevelStat()), 1, true);
      } else if (GameCanvasBase.keyState.isActive(DOWN_MASK)) {
         if (this.getDirection() != 2) {
            this.setState((byte) 2, (byte) 2);
         }

         this.moveAlongSurface(this.adjustSpeed(this.getLevelStat()), 1, true);
      } else {
         this.setAction((byte)1);
      }

   }

   /**
    * The skill number is 1 to 3. A skill may start from idle, walking, any combo stage or action
    * 34, but not while another skill, the hurt state or death is running.
    */
   public void useSkill(byte skill) {
      if (!this.isFinished() && this.isReady()) {
         byte action = this.getAction();
         if (action == 1 || action == 2 || action == 3 || action == 4 || action == 5 || action == 6 || action == 34) {
            if (this.checkSkillUsable(skill)) {
               this.startAction(skill);
            }
         }
      }
   }

   /**
    * Checks run in order: learned, spirit cost, cooldown, then targets for skill 2. The first
    * check that fails shows its floating text above the actor and stops. For skill 2 the check
    * also stores targetList, which updateSummon needs.
    */
   private boolean checkSkillUsable(byte skill) {
      Figure battler = this.getBattler(skill);
      if (!battler.isLearned()) {
         EffectManager.getInstance().showFloatingText("技能未学习", this.getX(), this.getY() - getBounds().height, 16776960, 0, 2);
         return false;
      } else if (battler.getSpiritCost() > this.spirit.getValue()) {
         EffectManager.getInstance().showFloatingText("体力不足", this.getX(), this.getY() - getBounds().height, 16776960, 0, 2);
         return false;
      } else if (!battler.isReady()) {
         EffectManager.getInstance().showFloatingText("技能冷却中", this.getX(), this.getY() - getBounds().height, 16776960, 0, 2);
         return false;
      } else {
         if (skill == 2) {
            this.targetList = GameWorld.spriteLayers.getActorsIntersecting(GameWorld.getInstance().viewport.getBounds());
            if (this.targetList.size() == 0) {
               EffectManager.getInstance().showFloatingText("没有目标", this.getX(), this.getY() - getBounds().height, 16776960, 0, 2);
               return false;
            }
         }

         return true;
      }
   }

   public boolean isActionLocked() {
      return this.actionLocked;
   }

   private void resetFlags() {
      this.attackFlagA = false;
      this.attackFlagB = false;
   }

   /**
    * Each combo stage uses its own entry of battleData.skills (stage 3 uses entry 0, up to stage 6
    * using entry 3). The stage's sound plays only when a hit lands, and only stage 6 asks for a
    * shake.
    */
   private void handleComboState() {
      int skillIndex = 0;
      boolean shake = false;
      byte action = this.getAction();
      String sound = null;
      switch(action) {
      case 3:
         skillIndex = 0;
         sound = "2.wav";
         break;
      case 4:
         skillIndex = 1;
         break;
      case 5:
         skillIndex = 2;
         sound = "2.wav";
         break;
      case 6:
         skillIndex = 3;
         sound = "3.wav";
         shake = true;
         break;
      default:
         break;
      }

      Vector effects = new Vector();
      effects.addElement(this.battleData.skills.elementAt(skillIndex));
      if (this.applyEffect(shake, effects)) {
         this.attackFlagB = true;
         if (sound != null) {
            SoundManager.getInstance().playEffect(sound, 1);
         }
      }

      if (GameCanvasBase.keyState.isActive(ATTACK_MASK)) {
         this.attackFlagA = true;
      }

      // Holding ATTACK during the combo chains action 3 into 4, 4 into 5 and 5 into 6. Without it,
      // or after 6, control returns to idle action 1.
      if (this.animator.isDone()) {
         if (this.attackFlagA) {
            if (action == 3) {
               this.setAction((byte)4);
               return;
            }

            if (action == 4) {
               this.setAction((byte)5);
               return;
            }

            if (action == 5) {
               this.setAction((byte)6);
               return;
            }
         }

         this.setAction((byte)1);
      }

   }

   /**
    * All three sprite layers are tested against the same hit rect and attack, even when an earlier
    * layer was hit. A shake is requested whenever a hit rect exists, but the combo rises only once
    * per call, and only if some layer was hit.
    */
   private boolean applyEffect(boolean shake, Vector effects) {
      Rect hitRect = this.animator.getHitRect(0);
      if (hitRect == null) {
         return false;
      } else {
         Attack attack = this.createAttack();
         boolean hitEnemy = this.hitTargets(GameWorld.spriteLayers.monsters, hitRect, attack, effects, false);
         boolean hitAlly = this.hitTargets(GameWorld.spriteLayers.buttons, hitRect, attack, effects, false);
         boolean hitNeutral = this.hitTargets(GameWorld.spriteLayers.kind23, hitRect, attack, effects, false);
         if (shake) {
            GameWorld.getInstance().setAnimPhase(1, true);
         }

         if (!hitEnemy && !hitAlly && !hitNeutral) {
            return false;
         } else {
            this.raiseCombo();
            this.squad.checkWipe();
            return true;
         }
      }
   }

   public void applyEffect(Actor actor) {
   }

   /**
    * False while hp is zero, during the hurt countdown or while a skill holds the lock.
    */
   public boolean canTrigger(Attack attack) {
      if (this.isReady() && !this.countdownActive) {
         if (this.actionLocked) {
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Unlike canTrigger, this ignores the hurt countdown.
    */
   public boolean canBeKnockedBack(Attack attack) {
      if (!this.isReady()) {
         return false;
      } else if (this.actionLocked) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Waits for the death animation to finish, then drops the targets and moves on to action 27.
    */
   private void handleEndState() {
      if (this.animator.isDone()) {
         this.clearLists();
         this.setAction((byte)27);
      }

   }

   public void setSpirit(int value) {
      this.spirit.setValue(value);
   }

   public void gainSpirit(int amount) {
      this.spirit.increase(amount);
   }

   public int getMaxSpirit() {
      return this.spirit.getMaxValue();
   }

   /**
    * maxCombo keeps the highest combo reached since update() cleared it.
    */
   public void raiseCombo() {
      // Example: with combo 4 and maxCombo 6, the combo becomes 5, maxCombo stays 6 and
      // EffectManager shows 5.
      ++this.combo;
      if (this.combo > this.maxCombo) {
         this.maxCombo = this.combo;
      }

      this.setCombo(this.combo);
   }

   /**
    * Does not touch maxCombo, so resetting the combo to 0 keeps the best combo recorded.
    */
   public void setCombo(int combo) {
      this.combo = combo;
      EffectManager.getInstance().setLevel(combo);
   }

   private int adjustSpeed(int speed) {
      return speed;
   }

   /**
    * -1 stands for savedStep. The Bounds fields are used as stored: width and height become the
    * position, flags become the facing for action 120, and y is passed to tickTimer.
    */
   public void loadEntry(int entryId) {
      int id = entryId == -1 ? this.savedStep : entryId;
      Bounds bounds = GameWorld.spriteLayers.getBounds(id);
      this.setPositionDirect(bounds.width, bounds.height);
      this.setState((byte)120, bounds.flags);
      GameWorld.spriteLayers.tickTimer(bounds.y);
   }

   /**
    * Builds a fresh save state: equips five starting items, fills points and spirit to their stat
    * maximums, and marks all three skills as learned.
    */
   public void initBattle() {
      // Replaces the whole save object, so fields not set below keep whatever GameState.reset()
      // leaves.
      SaveManager.progress = new GameState();
      SaveManager.progress.reset();
      GameState state = SaveManager.progress;
      this.squad.swapSlot(SceneData.createItem(1001));
      this.squad.swapSlot(SceneData.createItem(2001));
      this.squad.swapSlot(SceneData.createItem(3001));
      this.squad.swapSlot(SceneData.createItem(4001));
      this.squad.swapSlot(SceneData.createItem(5001));
      // Rebuilds the static skills array; learnBattler below depends on it.
      initBattlers();
      this.stats.version = 1;
      // Runs after the swapSlot calls so that getStat reads values computed after them.
      this.stats.refresh();
      state.hp = this.stats.getStat(8);
      state.stageX = 1;
      state.stageY = 4;
      state.spirit = this.stats.getStat(9);
      state.tertiaryId = 0;
      this.learnBattler(0);
      this.learnBattler(1);
      this.learnBattler(2);
   }

   /**
    * Takes a zero-based index, unlike the 1-based skill numbers used by useSkill and getBattler.
    */
   public void learnBattler(int index) {
      skills[index].learn();
   }

   /**
    * posX and posY hold the actor position read back in update().
    */
   public void saveState() {
      // Counterpart of refreshPages. It also stores the position that update restores when neither
      // coordinate is Integer.MIN_VALUE.
      GameWorld world = GameWorld.getInstance();
      GameState state = SaveManager.progress;
      state.stageX = world.stageX;
      state.stageY = world.stageY;
      state.posX = this.getX();
      state.posY = this.getY();
      state.hp = this.hp.getValue();
      state.spirit = this.spirit.getValue();
      state.tertiaryId = this.pageFocus.getValue();
   }

   public Overlay getOverlay() {
      return this.battleNode;
   }

   public void heal(int amount) {
      this.hp.increase(amount);
   }

   public int getMaxHp() {
      return this.hp.getMaxValue();
   }

   /**
    * Alive means hp above zero.
    */
   public boolean isReady() {
      return this.hp.getValue() > 0;
   }

   public int clampStep(int step, Attack attack) {
      return step;
   }

   /**
    * Each skill i takes its two icon frames from BATTLER_SLOTS[i]. Only the first three rows are
    * used.
    */
   public static void initBattlers() {
      // Figures are numbered 1 to 3 to match the skill numbers, and all of them share one icon
      // animation.
      skills = new Figure[3];
      Animation icons = ImageCache.getPair(5004013);

      for(int i = 0; i < skills.length; ++i) {
         skills[i] = new Figure(i + 1);
         skills[i].setAnimation(icons, BATTLER_SLOTS[i][0], BATTLER_SLOTS[i][1]);
      }

   }

   /**
    * Writes one record per skill. readBattlers must read them in the same order and with the
    * same count.
    */
   public void writeBattlers(DataOutputStream stream) throws Exception {
      for(int i = 0; i < skills.length; ++i) {
         skills[i].write(stream);
      }

   }

   /**
    * skills must already exist with the same length as when the records were written, so
    * initBattlers has to run first.
    */
   public void readBattlers(DataInputStream stream) throws Exception {
      for(int i = 0; i < skills.length; ++i) {
         skills[i].read(stream);
      }

   }

   /**
    * After a scripted command, the actor is unlocked and the world is unpaused, as at the end of a
    * skill.
    */
   public void runCommand(Cell cell) {
      super.runCommand(cell);
      this.actionLocked = false;
      GameWorld.getInstance().setPaused(false);
   }

   /**
    * Skill numbers are 1-based, so only 1 to 3 are valid.
    */
   public Figure getBattler(byte skill) {
      return skills[skill - 1];
   }

   public void startAction(byte skill) {
      // Skills 2 and 3 pause the world and their animations lift the pause when they end; skill 1
      // runs without pausing. Skill 3 also spawns an effect 12 above the actor.
      switch(skill) {
      case 1:
         this.setAction((byte)71);
         break;
      case 2:
         GameWorld.getInstance().setPaused(true);
         this.setAction((byte)73);
         this.comboCount = 0;
         break;
      case 3:
         GameWorld.getInstance().setPaused(true);
         this.setAction((byte)75);
         GameWorld.spriteLayers.create(1006002, 0, (byte)3, this.getX(), this.getY() - 12, 3);
         break;
      default:
         // Any other number returns before the lock, the cooldown or the spirit cost are applied.
         return;
      }

      this.actionLocked = true;
      this.selectedSkill = skills[skill - 1];
      // Positions the skill's icon animation before its cooldown starts.
      this.selectedSkill.animation.setPosition(1, -1);
      this.selectedSkill.startCooldown();
      // The spirit cost is the skill's getSpiritCost value, the same figure checkSkillUsable
      // compared against.
      this.spirit.decrease(this.selectedSkill.getSpiritCost());
   }

   /**
    * Spawns an effect above the main sprite object, recomputes both limits from the current stats,
    * resets both counters and plays a sound.
    */
   public void onReset() {
      Actor player = GameWorld.spriteLayers.mainObject;
      GameWorld.spriteLayers.create(1000010, 0, (byte)3, player.getX(), player.getY() - player.getBounds().height, 3);
      this.hp.setMaxValue(this.stats.getStat(8));
      this.spirit.setMaxValue(this.stats.getStat(9));
      this.spirit.reset();
      this.hp.reset();
      SoundManager.getInstance().playEffect("4.wav", 1);
   }

   /**
    * Only the limits are refreshed here; current hp and spirit keep their values.
    */
   public void onTimeout() {
      this.hp.setMaxValue(this.stats.getStat(8));
      this.spirit.setMaxValue(this.stats.getStat(9));
   }

   /**
    * After this, step and render skip the actor until loadBattleSprite assigns a new animator.
    */
   public void releaseResources() {
      this.pendingEffect = null;
      this.animator = null;
      this.tempEffect = null;
   }

   public boolean checkCommand(Cell cell) {
      // Pending work is advanced before the command is checked.
      this.advancePending();
      return super.checkCommand(cell);
   }

   /**
    * An ATTACK press within 30 of an NPC sends that NPC away and consumes the press, so
    * handleIdleState does not also start an attack.
    */
   private boolean tryEscape() {
      if (GameCanvasBase.keyState.isPressed(ATTACK_MASK)) {
         ChoiceScreen npc = GameWorld.spriteLayers.findNpcNear(this, 30);
         if (npc != null) {
            npc.leave();
            return true;
         }
      }

      return false;
   }

   /**
    * Blocked while a skill holds the lock, while the world is not playing and during actions 32
    * and 35. Otherwise movement depends on canEncounter.
    */
   public boolean canMove() {
      if (this.actionLocked) {
         return false;
      } else if (!GameWorld.getInstance().isPlaying()) {
         return false;
      } else {
         byte action = this.getAction();
         return action != 32 && action != 35 ? canEncounter : false;
      }
   }

   /**
    * Draws the shared sprites, the actor's own animation and its overlay at the same screen
    * position, and adds a label 40 above it when encounters are off.
    */
   public void render(Graphics graphics) {
      if (!this.isFinished()) {
         if (this.visible) {
            sprites.drawAt(graphics, this.getScreenX(), this.getScreenY());
            if (this.animator != null) {
               int screenX = this.getScreenX();
               int screenY = this.getScreenY();
               this.animator.drawAt(graphics, screenX, screenY);
            }

            this.battleNode.draw(graphics);
            if (!canEncounter) {
               GraphicsUtil.drawOutlinedText(graphics, "不遇敌", this.getScreenX(), this.getScreenY() - 40, 16776960, 0, 33);
            }

         }
      }
   }

   /**
    * Draws the map marker: a text label at full detail, and the animated marker at detail level,
    * which advances one frame per draw. Otherwise it draws a 2 by 2 square centred on (x, y).
    */
   public void drawExtra(Graphics graphics, MapView view, int x, int y) {
      if (view.hasFullDetail()) {
         graphics.setColor(15915666);
         graphics.drawString("主角", x, y + 3, 17);
      }

      if (view.hasDetail()) {
         this.playerSprite.drawAt(graphics, x, y);
         this.playerSprite.update();
      } else {
         graphics.setColor(16711680);
         graphics.fillRect(x - 1, y - 1, 2, 2);
      }

   }

   public int getMoveSpeed() {
      return this.getLevelStat();
   }

   public int getMaxSpeed() {
      return this.getLevelStat();
   }

   /**
    * With the speed-up setting on, the speed is a fixed 8. getMoveSpeed, getMaxSpeed and walking
    * all read their speed from here.
    */
   public int getLevelStat() {
      if (!GameSettings.getInstance().isSpeedUp()) {
         return super.getMoveSpeed();
      } else {
         return 8;
      }
   }
}
