package game.objects;

import java.io.DataInputStream;

import app.geometry.Rect;
import game.battle.Actor;

public class Hitbox
{
    public short margin = 0;

    public boolean checkLeft;
    public boolean checkRight;
    public boolean checkUp;
    public boolean checkDown;
    public boolean checkBelow;

    public boolean enabled;
    private boolean inside;
    private Rect area = new Rect();

    public Hitbox()
    {
        checkLeft = false;
        checkRight = true;

        checkUp = true;
        checkDown = true;
        checkBelow = true;

        enabled = false;
    }

    public void readHitbox(DataInputStream p) throws Exception
    {
        margin = p.readShort();
                
        checkLeft = p.readBoolean();
        checkRight = p.readBoolean();
        checkUp = p.readBoolean();
        checkDown = p.readBoolean();
        checkBelow = p.readBoolean();
        enabled = p.readBoolean();
    }

    public void setArea(Rect c)
    {
        area.copyFrom(c);
    }
 
    /**
     * When enabled is set, the whole map view replaces the stored area, so any overlap with the
     * visible map counts.
     */
    private Rect expandedArea(Actor player)
    {
        Rect c = new Rect(area);
        if (enabled) c.copyFrom( Actor.map.getView().getBounds());
        return(c);
    }

    // True when the player overlaps the area and, if edge checks are on, has just crossed a checked edge.
    public boolean setTarget(Actor player)
    {
        // Already inside means no repeat trigger until exit() is called.
        if (inside) return(false);
        Rect c = expandedArea(player);
        if (player.intersects(c))
        {
            // checkLeft false skips all edge tests, so any overlap triggers.
            if (!checkLeft) return(true);

            int curX = player.getX();
            int curY = player.getY();
            short prevX = player.getPrevX();
            short prevY = player.getPrevY();

            int left = c.x;
            int right = c.x + c.width;
            int top = c.y;
            int bottom = c.y + c.height;
                        
            if (checkRight && (prevX < left) && (curX >= left)) return(true);
            // checkUp guards crossing the right edge leftwards, and checkDown and checkBelow guard
            // the top and bottom edges.
            if (checkUp && (prevX > right) && (curX <= right)) return(true);

            if (checkDown && (prevY < top) && (curY >= top)) return(true);
            if (checkBelow && (prevY > bottom) && (curY <= bottom)) return(true);
        }
        return(false);
    }

    public boolean isLeaving(Actor player)
    {
        if (!inside) return(false);
        if (!player.intersects( expandedArea(player) )) return(true);
        
        return(false);
    }

    public void enter()
    {
        inside = true;
    }

    public void exit()
    {
        inside = false;
    }
}
