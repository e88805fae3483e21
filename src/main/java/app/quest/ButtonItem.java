/*
 * A menu row with a text label and an action code: it paints menu background frame 10 with
 * outlined text centred on the row, and activating it changes the game state or opens a shop.
 */
package app.quest;

import game.GameWorld;
import app.graphics.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

class ButtonItem extends Widget
{
    byte action;
    
    ButtonItem(final String label, final int action) {
        this.kind = 1;
        this.action = (byte)action;
        this.label = label;
    }
    
    @Override
    void paint(final Graphics graphics, final int x, final int y) {
        TaskScreen.drawMenuBackground(graphics, x, y, 10);
        GraphicsUtil.drawOutlinedText(graphics, this.label, x, y - GraphicsUtil.fontHeight / 2, 16776960, 0, 17);
    }
    
    @Override
    void activate() {
        // Action 99 sets game state 3, and any other code is passed to showShop.
        if (this.action == 99) {
            GameWorld.getInstance().setGameState((byte)3);
        }
        else {
            GameWorld.getInstance().showShop(this.action);
        }
    }
}
