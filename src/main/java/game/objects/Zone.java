/*
 * Trigger area sized from level data: update places the collider at the object's position with the
 * read width and height, then copies that frame into a hitbox fetched by id. On each tick, once
 * the player is ready, entering the area calls tickTimer with the stored value and marks the
 * hitbox as inside, and leaving clears it. The zone draws nothing and reports no action.
 */
package game.objects;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import app.geometry.Rect;
import game.GameWorld;
import game.battle.Actor;

// Invisible trigger area that activates a zone when the player enters it.
public class Zone extends GameObject
{
    private short startX;
    private short spriteId;
    private Hitbox trigger;
    private short width;
    private short height;

    public Zone()
    {
        super();
        info.kind = 12;
    }

    @Override
    public void read(DataInputStream p) throws Exception
    {
        super.read(p);
        startX = p.readShort();
        spriteId = p.readShort();
        width = p.readShort();
        height = p.readShort();
    }
    
    public void update()
    {
        Rect c = new Rect(getX(), getY(), width, height);
        collider.setPosition(c.x, c.y);
        collider.setBounds(0, 0, c.width, c.height);
        trigger = GameWorld.spriteLayers.getHitbox(spriteId); 
        trigger.setArea(collider.getFrame());
    }

    protected void onTick()
    {
        Actor player = GameWorld.spriteLayers.mainObject;
        
        if (!player.isReady()) return;
        
        if (trigger.isEntering(player))
        {
            trigger.enter();
            // The value passed here is the first short read after the base fields.
            GameWorld.spriteLayers.tickTimer( startX );
        }
        else if (trigger.isLeaving(player))
        {
            trigger.exit(); 
        }
    }
    
    public boolean canDoAction()	
    {
        return(false);
    }

    public void render(Graphics g)		
    {}
}
