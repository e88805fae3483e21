/*
 * Breakable map object that sets the map tiles under it to tile 1 after saving their old values;
 * hiding or activating the object writes the old values back. Each hit counted by takeDamage
 * lowers a counter and plays state 24, or state 25 once the counter reaches zero. onTick returns
 * to state 1 after state 24. After state 25 finishes, it may spawn a drop worth cost aimed at the
 * player, then calls setActive(true), which restores the tiles. canTrigger accepts hits only while
 * the object is visible and unlocked.
 */
package game.objects;

import java.io.DataInputStream;

import app.geometry.Rect;
import app.util.BoundedCounter;
import game.GameWorld;
import game.actor.LootDrop;
import game.battle.Actor;
import game.unit.combat.Attack;
import game.unit.combat.Combat;
import app.quest.TaskManager;

// Destructible map object with breakable or finishing behavior.
public class TileStash extends GameObject
{
    private short cost;
    private boolean unlocked;
    private BoundedCounter hitsLeft = new BoundedCounter();
    private short tileId;  
    private boolean flipped; 
    private byte[][] savedTiles;
	
    public TileStash()
    {
        super();
        info.kind = 23;		
        behavior = new Combat(this);
    }
    
    public void read(DataInputStream p) throws Exception
    {
        super.read(p);

        cost = p.readShort();         
        unlocked = p.readBoolean();
        short max = p.readShort();
        tileId = p.readShort();     
        flipped = p.readBoolean();        
        
        hitsLeft.setMaxValue(max);
        hitsLeft.reset();
    }
    
    public void update()
    {
        applyPosition(posX, posY);        
        applyState((byte) 1, getDirection());  
        
        shrinkBounds(tileId); 
        // This runs after the position and bounds calls above because saveTiles reads the collider
        // frame to locate the covered cells.
        saveTiles();          
        triggerEvent();
    }

    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        
        // Hiding the object puts the saved tile values back on the map.
        if (!visible) restoreTiles();
    }

    // Remembers the covered map tiles and replaces them with tile 1.
    private void saveTiles()
    {
        Rect c = collider.getFrame();

        // Four pixels are added before dividing, so a 28-pixel-high frame over 16-pixel cells
        // gives (28+4)/16 = 2 rows.
        int rows = (c.height + 4) / Actor.map.getCellHeight(); 
        int cols = (c.width + 4) / Actor.map.getCellWidth();
        savedTiles = new byte[rows][cols];

        // Cell positions come from one pixel inside the frame's top-left corner, and restoreTiles
        // uses the same rule, so both touch the same cells.
        int startX = Actor.map.toCellX(c.x + 1);  
        int startY = Actor.map.toCellY(c.y + 1);  

        for (int row = 0; row < rows; row++)
        {
            int y = startY + row;
            for (int col = 0; col < cols; col++)
            {
                int x = startX + col;
                savedTiles[row][col] = (byte) Actor.map.getTileIndex(x, y);
                
                Actor.map.setTileIndex(x, y, 1);
            }                
        }      
    }

    /**
     * Writes back the values that saveTiles stored, so saveTiles must have run first. The frame
     * should still sit where it was then, because the cells are located the same way.
     */
    private void restoreTiles()
    {
        Rect c = collider.getFrame();

        int startX = Actor.map.toCellX(c.x + 1);  
        int startY = Actor.map.toCellY(c.y + 1);  

        for (int row = 0; row < savedTiles.length; row++)
        {
            int y = startY + row;

            for (int col = 0; col < savedTiles[row].length; col++)
            {
                int x = startX + col;
                Actor.map.setTileIndex( x, y, savedTiles[row][col]);
            }                
        }      
    }

    public void setActive(boolean active)
    {
        super.setActive(active);
        restoreTiles();
    }

    protected void applyPose(byte direction, byte speed)
    {        
        switch (direction)
        {
            case 1:
                animator.setFrame(applyOffset(0));
            break;
            case 24:
                animator.setFrame(applyOffset(1));                        
            break;	            
            case 25:
                animator.setFrame(applyOffset(2));
            break;
        }
        if (flipped) 
        { 
            animator.setTransform(2); 
        }
        else
        { 
            animator.setTransform(0);
        } 
    }    

    public boolean canTrigger(Attack attack)
    {
        if (!isVisible()) return(false);
        return(unlocked);
    }

    public void takeDamage(int damage)
    {
        hitsLeft.decrease(1);

        if (hitsLeft.getValue() > 0)
    {
             setAction((byte) 24);
    }
        else
        {
             setAction((byte) 25); 
        }
    }    
    
    protected void onTick()
    {
        switch(getAction())
        {
            case 24:			
            setActionWhenDone((byte) 1);
            break;
            
            case 25:            
            // The drop and the task record happen only after the break animation is done, and only
            // when cost is positive.
            if (animator.isDone())
            {
                if (cost > 0)
                {
                    LootDrop drop = GameWorld.spriteLayers.createLoot();
                    drop.setDropType((byte)0x02);
                    drop.setAmount(cost);
                    drop.setPosition(getX(), getY());
                    drop.setTarget(GameWorld.spriteLayers.mainObject);
                    TaskManager.getInstance().recordActor(this); 
                }

                setActive(true);
            }
            break;                        
        }
    }    
}
