/*
 * Tracks whether the player is inside a rectangular trigger area, so callers can react once on
 * entry and once on exit. A caller sets the area, polls isEntering and isLeaving each tick, and
 * calls enter or exit itself to flip the inside state. The polling methods never change that
 * state. Optional edge checks also require the player's previous position to lie outside a checked
 * edge.
 */
package game.objects;

import java.io.DataInputStream;

import app.geometry.Rect;
import game.battle.Actor;

public class Hitbox
{
    public short margin = 0;

    public boolean checkEdges;
    public boolean fromLeft;
    public boolean fromRight;
    public boolean fromTop;
    public boolean fromBottom;

    public boolean wholeView;
    private boolean inside;
    private Rect area = new Rect();

    /**
     * The defaults allow entry from all four sides but leave edge checks off, so plain overlap
     * triggers until readHitbox replaces them.
     */
    public Hitbox()
    {
        checkEdges = false;
        fromLeft = true;

        fromRight = true;
        fromTop = true;
        fromBottom = true;

        wholeView = false;
    }

    public void readHitbox(DataInputStream p) throws Exception
    {
        margin = p.readShort();
                
        checkEdges = p.readBoolean();
        fromLeft = p.readBoolean();
        fromRight = p.readBoolean();
        fromTop = p.readBoolean();
        fromBottom = p.readBoolean();
        wholeView = p.readBoolean();
    }

    public void setArea(Rect c)
    {
        area.copyFrom(c);
    }
 
    /**
     * When wholeView is set, the whole map view replaces the stored area, so any overlap with the
     * visible map counts.
     */
    private Rect expandedArea(Actor player)
    {
        Rect c = new Rect(area);
        if (wholeView) c.copyFrom( Actor.map.getView().getBounds());
        return(c);
    }

    // True when the player overlaps the area and, if edge checks are on, has just crossed a checked edge.
    public boolean isEntering(Actor player)
    {
        // Once inside, no entry is reported until exit clears the state, which keeps a single
        // overlap from triggering on every tick.
        if (inside) return(false);
        Rect c = expandedArea(player);
        if (player.intersects(c))
        {
            // checkEdges false skips all edge tests, so any overlap triggers.
            if (!checkEdges) return(true);

            int curX = player.getX();
            int curY = player.getY();
            short prevX = player.getPrevX();
            short prevY = player.getPrevY();

            int left = c.x;
            int right = c.x + c.width;
            int top = c.y;
            int bottom = c.y + c.height;
                        
            // For example, with the left edge at 100, a previous x of 95 and a current x of 102
            // count as entering from the left, but a previous x of 101 does not.
            if (fromLeft && (prevX < left) && (curX >= left)) return(true);
            if (fromRight && (prevX > right) && (curX <= right)) return(true);

            if (fromTop && (prevY < top) && (curY >= top)) return(true);
            if (fromBottom && (prevY > bottom) && (curY <= bottom)) return(true);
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
