/*
 * Map pickup that reacts when the player first steps into its trigger area. It grants the read
 * count as a reward, or enters the stage with this object's id when the count is zero or less.
 * update must run after read and before onTick, since it fetches the trigger hitbox, sets its area
 * from the collider frame and loads the icon. drawExtra draws the label and the icon, or a small
 * blue dot at lower detail.
 */
package game.objects;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import app.sprite.Animation;
import game.GameWorld;
import game.ImageCache;
import game.MapView;
import game.Rewards;
import game.battle.Actor;

public class Pickup extends GameObject
{
    private byte kind;
    private byte level;
    private short value;
    private short spriteId;
    public Hitbox trigger;
  
    private int count;
    private String label;
    private Animation icon;
    
    public Pickup()
    {
        super();
        info.kind = 14;
    }
    
    public void read(DataInputStream p) throws Exception
    {
        super.read(p);
		
        kind = p.readByte();
        level = p.readByte(); 
	value = p.readShort();
        spriteId = p.readShort();
        count = p.readInt(); 
        label = p.readUTF();
    }
    
    public void update()
    {
	attachAnimation();

        applyPosition(posX, posY);        
        shrinkBounds(0);        
        trigger = GameWorld.spriteLayers.getHitbox(spriteId);
        trigger.setArea( collider.getFrame() );
        
        icon = ImageCache.getPair(5010004);     
        icon.setFrame(0);        
        triggerEvent();
    }
    
    protected void onTick()
    {
	Actor player = GameWorld.spriteLayers.mainObject;
        
        // No trigger test runs until the player is ready, so an overlap that starts earlier is
        // reported on a later tick.
        if (!player.isReady()) return;
        
        if (trigger.isEntering(player))
        {
            trigger.enter();
            
            if (count > 0) Rewards.grant(count);
            else GameWorld.getInstance().enterStageById(info.id);
        } 
        else if (trigger.isLeaving(player))
        {
            trigger.exit();
        }
    } 
    
    public int getKind()
    {
       return(kind);
    }
    
    public int getLevel()
    {
       return(level);
    }
	
    public int getValue()
    {
       return(value);
    }    
    
    public void drawExtra(Graphics g, MapView view, int x, int y)
    {
        if (!isVisible()) return;
        
        // A label is drawn only at full detail, and never when its text ends with "null".
        if (!label.endsWith("null") && view.hasFullDetail()) 
        {
        	g.setColor(0xf2da92);
        	g.drawString(label, x, y - 4, Graphics.HCENTER | Graphics.BOTTOM);
        }
        
         if (view.hasDetail()) 
        { 
            icon.drawAt(g, x + 6, y + 6);
            // The icon advances one animation step each time it is drawn, so it animates only
            // while detail is shown.
            icon.update();
        }
        else
        {
            g.setColor(0x0000ff);
            g.fillRect(x, y, 2, 2);
        } 
    }    
}
