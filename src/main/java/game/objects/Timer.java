/*
 * Counts down uses of an action: each enabled tick grants repeats through Rewards and then lowers
 * remaining by one, stopping at zero. A remaining value of -1 never runs out. readTimer reads the
 * fields and then checks the linked condition, leaving the timer enabled when no condition id is
 * set or no condition is found.
 */
package game.objects;

import java.io.DataInputStream;

import game.GameWorld;
import game.Rewards;

// Counted map action, gated by an optional condition.
public class Timer
{
    public short id;
    
    public short remaining;
    public int repeats;
    public boolean enabled = true;
    protected short conditionId;

    public void refreshCondition()
    {
        enabled = true;

        if (conditionId > 0)
        {
            Condition c = GameWorld.spriteLayers.getCondition(conditionId);
            if (c != null) enabled = c.isMet();
        }
    }

    public void readTimer(DataInputStream p) throws Exception
    {
        id = p.readShort();
        remaining = p.readShort();
        repeats = p.readInt();
        conditionId = p.readShort();
        refreshCondition();
    }
    
    public void tick()
    {
        if (!enabled) return;
                    
        if (isReady()) 
        {
            Rewards.grant(repeats);
            consume();
        }        
    } 
    
    // -1 means unlimited
    private boolean isReady()
    {
        if (remaining != -1 && remaining <= 0 ) return(false);
        return(true);
    } 

    public void consume()
    {
       if (remaining > 0) remaining--;
    }        
}
