package game;

import java.util.Vector;

import app.screen.Cell;
import app.screen.InventoryPanel;
import app.screen.ItemInfoPanel;
import game.battle.BattleManager;
import game.data.GameData;
import game.data.PackData;

/**
 * The reward that a map pickup (game.objects.Pickup) or a map timer (game.objects.Timer) grants:
 * reward pack N of package.std, its gold (price) and the items it rolls, put straight into the
 * bag the way a monster's item drop is (game.actor.LootDrop).
 */
public class Rewards
{
    public static void grant(int packId)
    {
        PackData pack = GameData.getPack(packId);
        if (pack == null) return;

        if (pack.price > 0) BattleManager.getInstance().pageFocus.increase(pack.price);

        Vector items = new Vector();
        SceneData.collectPackItems(packId, items);
        for (int i = 0; i < items.size(); i++)
        {
            Cell cell = (Cell) items.elementAt(i);
            GameWorld.getInstance().dialogBox.showMessage(cell.getItem().unitDef.name,
                    ItemInfoPanel.qualityColor(cell.getItem()));
        }
        InventoryPanel.getInstance().placeItems(items);
    }
}
