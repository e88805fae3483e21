/*
 * A menu row for one quest in progress, showing the quest title beside an icon whose frame
 * reflects the progress state. Activating it opens the task screen's quest dialog on this progress
 * and switches that screen to mode 3.
 */
package app.quest;

import app.screen.ScreenManager;
import app.sprite.Animation;
import game.ImageCache;
import app.graphics.GraphicsUtil;

import javax.microedition.lcdui.Graphics;

class TaskItem extends Widget
{
    QuestProgress task;
    private Animation icon;
    
    TaskItem(final QuestProgress task) {
        this.task = task;
        this.label = task.quest.title;
        this.kind = 3;
        this.icon = ImageCache.getPair(5010001);
        // States 1 to 3 select frames 1 to 3, and any other state leaves the frame unchanged. The
        // frame is set only here, so a state change shows only on a newly built item.
        switch (this.task.getState()) {
            case 1: {
                this.icon.setFrame(1);
                break;
            }
            case 2: {
                this.icon.setFrame(2);
                break;
            }
            case 3: {
                this.icon.setFrame(3);
                break;
            }
        }
    }
    
    @Override
    void paint(final Graphics graphics, final int x, final int y) {
        TaskScreen.drawMenuBackground(graphics, x, y, 8);
        // The title is shifted 10 pixels right of the row centre, and the icon is drawn 72 pixels
        // to its left.
        GraphicsUtil.drawOutlinedText(graphics, this.label, x + 10, y - GraphicsUtil.fontHeight / 2, 16776960, 0, 17);
        this.icon.drawAt(graphics, x - 72, y + 6);
    }
    
    @Override
    void activate() {
        // The dialog is opened before the mode switch, so TaskScreen.update already sends input to
        // it on the next frame.
        ScreenManager.setHud((byte)1, (byte)2);
        TaskScreen.getInstance().subScreen.open(this.task);
        TaskScreen.getInstance().setMode((byte)3);
    }
}
