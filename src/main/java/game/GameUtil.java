package game;

/**
 * Actions that map objects start.
 */
public class GameUtil {

    /**
     * The action of an NPC spoken to (ChoiceScreen action types 1 and 2): its entry of the map's
     * text box is shown, if the box has it.
     */
    public static void applyAction(int action) {
        GameWorld.getInstance().checkTextOption(action);
    }
}
