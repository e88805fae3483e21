package game.objects;

import java.io.DataInputStream;

import game.SaveManager;
import app.quest.TaskManager;

// Save-backed condition for map logic.
public class Condition
{
    public short flag;

    private short requiredFlag; // save flag that must be 1
    private short forbiddenFlag; // save flag that must not be 1

    private short requiredItem; // task that must be completed
    private short forbiddenItem; // task that must not be completed

    public void readCondition(DataInputStream p) throws Exception
    {
        flag = p.readShort();

        requiredFlag = p.readShort();
        forbiddenFlag = p.readShort();
        requiredItem = p.readShort();
        forbiddenItem = p.readShort();
    }

    /**
     * Each check is skipped when its id is 0 or negative; all active checks must pass.
     */
    public boolean isMet()
    {
        if (requiredFlag > 0)
        {
            // Flag must be exactly 1; any other value fails.
            if (SaveManager.progress.hasEntry(requiredFlag) != 1) return(false);
        }

        if (forbiddenFlag > 0)
        {
            if (SaveManager.progress.hasEntry(forbiddenFlag) == 1) return(false);
        }
        
        if (requiredItem > 0)
        {
            if (!TaskManager.getInstance().isCompleted(requiredItem)) return(false);
        }

        if (forbiddenItem > 0)
        {
            if (TaskManager.getInstance().isCompleted(forbiddenItem)) return(false);
        }
        return(true);
    }
}
