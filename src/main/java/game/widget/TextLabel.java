/*
 * Base for on-screen labels that draw an optional animation frame and optional text at the label's
 * position. Moving the label with setX or setY refreshes area from the animator's frame 0 bounds,
 * and step advances the animator. Every animator use is skipped when no animator is attached, and
 * canInteract returns false here.
 */
package game.widget;

import app.geometry.Rect;
import game.battle.Entity;

import javax.microedition.lcdui.Graphics;

public abstract class TextLabel extends Entity
{
    protected int mode = 0;
    protected long keyMask = -1;
    protected String text;
    protected int color;
    protected int anchor;
    protected Rect area = null;
    
    public TextLabel()
    {
        super();
        info.kind = 50;
    }	
	
    public void setX(int x)
    {
        super.setX(x);
        if (animator != null) area = animator.getFrameBounds(0);   
    } 
    
    public void setY(int y)
    {
        super.setY(y);
        if (animator != null) area = animator.getFrameBounds(0);   
    } 
	
    public void setKeyMask(long value)
    {
        this.keyMask = value;
    }

    public Rect getArea()
    {
	return(area);
    }
    
    public void setStage(int frame)
    {
        if (animator != null) animator.setFrame(frame);
    }

    public void step()
    {
	if (animator != null) animator.update();
    }
    
    public void render(Graphics g)
    {
        if (animator != null) animator.drawAt(g, getX(), getY());
        // Text is drawn over the animation using the stored color and anchor.
        if (text != null) 
        { 
            g.setColor(color);
            g.drawString(text, getX(), getY(), anchor);
        }
    }
    
    protected boolean canInteract()
    {
	return(false);
    }        
}
