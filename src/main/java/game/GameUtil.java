package game;

import app.quest.TaskScreen;

/**
 * Actions that map objects start.
 */
public class GameUtil {

    /**
     * The action of an NPC spoken to (ChoiceScreen action types 1 and 2). Its low short is the
     * entry of the map's text box it says (shown if the box has it); its high short, when above 0,
     * is the NPC's option on the task screen: a shop id, or 99 the auction shop, labelled with the
     * map's text entry of that id.
     */
    public static void applyAction(int action) {
        // For example 0x00050003 gives option 5 and text entry 3. A value with the top bit set
        // shifts to a negative option and adds nothing.
        int option = action >> 16;
        if (option > 0) {
            TaskScreen.getInstance().addOptionItem(
                    GameWorld.getInstance().textBox.getStringTable().getStrings(option)[0], option);
        }
        GameWorld.getInstance().showTextEntry(action & 0xFFFF);
    }
}
