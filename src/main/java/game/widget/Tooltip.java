package game.widget;

import app.geometry.Rect;

// Animated label that starts at a given frame.
public class Tooltip extends TextLabel
{
    /**
     * Picks the animation before initAnimation, then jumps to the requested frame and takes the
     * area from rect 0 of that frame; area stays null when no animator exists.
     */
    public Tooltip(int animIndex, int frame)
    {
        info.setAnimation(animIndex);
        attachAnimation();
        if (animator != null) 
        {  
            animator.setFrame(frame);
            area = new Rect();
            area = animator.getFrameBounds(0);
        }
    }
}
