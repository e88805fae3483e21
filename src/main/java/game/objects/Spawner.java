package game.objects;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// Map object that is never drawn and only stores two values from level data.
public class Spawner extends GameObject
{
    private short spawnDelay;
    private short spawnCount;

    public Spawner()
    {
        super();
        info.kind = 22;
    }

    /**
     * Reads two shorts after the base fields; the object itself is never drawn and takes no
     * action.
     */
    @Override
    public void read(DataInputStream p) throws Exception
    {
        super.read(p);
        spawnDelay = p.readShort();
        spawnCount = p.readShort();
    }
    
    public void render(Graphics g)		
    {}  
    
    public boolean canDoAction()	
    {
        return(false);
    }    
}
