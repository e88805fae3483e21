package app.data;

/**
 * The boot step that LoadingScene runs right after GameData.loadAll(). Nothing in the game reads
 * data loaded by it, and no resource is named for it, so load() has nothing to read.
 */
public class DataLoader {
    private static DataLoader instance;

    private DataLoader() {
    }

    /**
     * Creates the single shared instance on first use.
     */
    public static DataLoader getInstance() {
        if (instance == null) {
            instance = new DataLoader();
        }
        return instance;
    }

    /**
     * Reads nothing, so calling it any number of times has no effect.
     */
    public void load() {
    }
}
