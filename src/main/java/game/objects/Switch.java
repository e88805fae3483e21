/*
 * Map object that, once update has placed it, shows one frame chosen by applyPose. State 1 selects
 * offset frame 0, and the boolean read after the base fields chooses transform 2 when set or 0
 * when clear, for any state.
 */
package game.objects;

import java.io.DataInputStream;

// Map object that shows a single posed frame.
public class Switch extends GameObject
{
    private boolean flipped;

    public Switch()
    {
        super();
        info.kind = 17;
    }
    
    public void read(DataInputStream p) throws Exception
    {
        super.read(p);
        flipped = p.readBoolean();
    }	
    
    public void update()
    {
        applyPosition(posX,posY);
        applyState((byte) 1, getDirection());              
        expandBounds();        
    } 

    protected void applyPose(byte direction, byte speed) 
    {
        switch (direction)
        {
            case 1: 
                // With an offset of 3, this shows frame 3.
                animator.setFrame(applyOffset(0));
            break;                            
        }

        // State 2 when flipped is set, state 0 otherwise, whatever the direction.
        if (flipped)
        {
            animator.setTransform(2);
        }
        else
        {
            animator.setTransform(0);
        }                        
    }	          
}
