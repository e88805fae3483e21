/*
 * Map object that plays state 2 until its animation finishes, then opens the loot screen with the
 * value read after the base fields and moves to state 3. update sets state 1, and applyPose maps
 * states 1, 2 and 3 to offset frames 0, 1 and 2.
 */
package game.objects;

import java.io.DataInputStream;

import game.GameWorld;

// Map object that plays an animation and then starts a transition.
public class Turret extends GameObject
{
    private int fireDelay;

    public Turret()
    {
        super();
        info.kind = 9;
    }
    
    @Override
    public void read(DataInputStream p) throws Exception
    {
        super.read(p);
        fireDelay = p.readInt();
    }

    public void update()
    {
        setAction( (byte) 1 );
        shrinkBounds(0);
    }	
    
    protected void applyPose(byte direction, byte speed) 
    {
        switch (direction)
        {
            case 1: 
                animator.setFrame(applyOffset(0));
            break;                            
            case 2: 
                animator.setFrame(applyOffset(1));
            break;
            case 3:
                animator.setFrame(applyOffset(2));
            break;                                        
        }
    }    
    
    protected void onTick()
    {
        switch(getAction())
        {
            case 2:             
            if (animator.isDone())
            {
                GameWorld.getInstance().openLootScreen(fireDelay); 
                // Switching to state 3 right away keeps the loot screen from opening again on the
                // next tick.
                setAction( (byte) 3 );
            }	
            break;                    
        }
    }
}
