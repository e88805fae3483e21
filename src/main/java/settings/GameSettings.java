package settings;

/**
 * Player settings that are not saved with the options record. Speed-up mode makes the player walk
 * at a fixed speed (BattleManager.getLevelStat).
 */
public class GameSettings {
   private static GameSettings instance;
   private boolean speedUp;

   /**
    * The one shared instance, created on first call; speedUp starts false until set.
    */
   public static GameSettings getInstance() {
      if (instance == null) {
         instance = new GameSettings();
      }
      return instance;
   }

   public boolean isSpeedUp() {
      return this.speedUp;
   }
}
