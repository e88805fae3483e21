package core;

/**
 * The player's session on a stage. GameWorld updates it in every world frame and ends it when
 * the stage is left (GameWorld.handleAction); while it is active the world runs its battle parts
 * (the battle HUD, the monsters) instead of the Hud.
 */
public class BattleSession {

    /**
     * Made on first use. It is not synchronized, so the first call must come from one thread.
     */
    private static BattleSession session;

    private boolean active;

    public static BattleSession getSession() {
        if (session == null) {
            session = new BattleSession();
        }
        return session;
    }

    private BattleSession() {
    }

    /**
     * The first world frame after the session ended starts a new one.
     */
    public void update() {
        // Only switches the session on. end drops it until the next update.
        if (!this.active) {
            this.active = true;
        }
    }

    public boolean isActive() {
        return this.active;
    }

    public void end() {
        this.active = false;
    }
}
