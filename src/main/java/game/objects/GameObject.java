/*
 * Base for map objects: the constructor marks the kind as 6, and read takes id, animation, offset,
 * visibility, kind code, event id and position from the stream in a fixed order. step runs onTick
 * and then advancePending, but only while the object is unfinished and visible. Subclasses
 * override applyPose and onTick, and applyOffset shifts frame indexes by the stored offset.
 */
package game.objects;

import java.io.DataInputStream;

import game.battle.Actor;

// Base map object read from level data.
public class GameObject extends Actor
{
    protected byte offset;
    private byte kindCode;

    public int getKindCode()
    {
        return kindCode;
    }
	
    public GameObject()
    {
        super();
        info.kind = 6;
    }

    public void read(DataInputStream p) throws Exception
    {
        info.id = p.readShort();
        int value = p.readInt();
        info.setAnimation(value);
        // The offset arrives as a short, but only its low byte is kept.
        offset = (byte) p.readShort();
        visible = p.readBoolean(); 
        kindCode = p.readByte();
        eventId = p.readShort();
        
        posX = p.readShort();
        posY = p.readShort();
    }  
    
    protected void applyPose(byte direction, byte speed) 
    { }
    
    public void step()
    {
        if (isFinished()) return;
        if (!isVisible()) return;
        onTick();
	advancePending();
    } 
    
    protected void onTick()
    {}

    protected int applyOffset(int base)
    {
	return(base + offset);
    }    
}
