package app.quest;

import app.geometry.Rect;
import app.graphics.GameCanvasBase;
import app.graphics.GraphicsUtil;
import app.input.KeyBitRegistry;
import app.screen.Cell;
import app.screen.InventoryPanel;
import app.screen.ItemInfoPanel;
import app.screen.ScreenManager;
import app.sprite.Animation;
import app.text.TextBlock;
import game.ImageCache;
import game.Input;
import game.data.GameData;
import game.data.PackItem;
import game.widget.UiRenderer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The detail box of one task: its title, its text, each goal with its count, and the rewards.
 * Opened from an NPC (readOnly false) it takes an offered task and hands in a finished one; from
 * the quest log (readOnly true) it only shows. Screen mode 1 is the box, mode 2 a tip with the
 * chosen reward item's description over it.
 */
public class QuestDialog {
    private static Animation panel;
    private boolean readOnly;
    private byte screenMode;
    private QuestProgress task;
    private TextBlock text;
    private Vector rewardItems;
    private int rewardCursor;

    public QuestDialog(boolean readOnly) {
        this.readOnly = readOnly;
        this.rewardItems = new Vector();
    }

    /**
     * The box's background, loaded with the other /r16 frames at start-up.
     */
    public static void loadResources() {
        // One static panel serves both uses, so this must run before any paint.
        panel = ImageCache.getPair(5004017);
    }

    /**
     * Lays out the task's text. From an NPC a finished task shows its success text, any other its
     * detail; the quest log shows the summary.
     */
    public void open(QuestProgress task) {
        this.task = task;
        // Opening always starts in mode 1, whatever mode the dialog was left in.
        this.setScreenMode((byte) 1);
        TaskRecord quest = task.quest;
        StringBuffer body = new StringBuffer();
        if (this.readOnly) {
            body.append(quest.summary);
        } else if (task.getState() == 3) {
            body.append(quest.successText);
        } else {
            body.append(quest.detail);
        }
        for (int i = 0; i < quest.goals.size(); ++i) {
            QuestGoal goal = (QuestGoal) quest.goals.elementAt(i);
            // One line per goal: its name, then the current count over the needed one, as 3/5.
            body.append("\n\\y3").append(goalName(goal)).append(' ');
            body.append(task.getCount(i)).append('/').append(goal.count);
        }
        body.append("\n\\y4\u91d1\u94b1").append(quest.rewardGold);
        body.append("  \u7ecf\u9a8c").append(quest.rewardExp);
        // The text is laid out in a 156 by 96 box; updateScroll moves through it when it is
        // longer.
        this.text = UiRenderer.createLayout(body.toString(), new Rect(0, 0, 156, 96), false);
        // Cleared first so reopening does not keep the previous task's items.
        this.rewardItems.removeAllElements();
        for (int i = 0; i < quest.rewards.size(); ++i) {
            // These items are built only for display; finish builds its own for the bag.
            this.rewardItems.addElement(((PackItem) quest.rewards.elementAt(i)).buildItem());
        }
        // Back to the first item, since the new list may be shorter.
        this.rewardCursor = 0;
    }

    private static String goalName(QuestGoal goal) {
        switch (goal.kind) {
            case 1:
                return GameData.getEnemy(goal.id).name;
            case 2:
                return GameData.getProp(goal.id).name;
            default:
                // Kind 3 and any other kind show no name, only the count.
                return "";
        }
    }

    public byte getScreenMode() {
        return this.screenMode;
    }

    public void setScreenMode(byte screenMode) {
        this.screenMode = screenMode;
    }

    /**
     * Mode 1 input shared by both uses: up and down scroll the text, left and right pick a reward
     * item, and key 0 shows the picked item's description.
     */
    public void updateSelection() {
        UiRenderer.updateScroll(this.text);
        int count = this.rewardItems.size();
        // With no reward items only scrolling works, and key 0 opens nothing.
        if (count == 0) {
            return;
        }
        if (Input.isLeftPressed()) {
            // Adding count - 1 instead of subtracting 1 keeps the index non-negative: from 0 of 3
            // items it wraps to 2.
            this.rewardCursor = (this.rewardCursor + count - 1) % count;
        } else if (Input.isRightPressed()) {
            this.rewardCursor = (this.rewardCursor + 1) % count;
        } else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.key0Bit)) {
            Cell cell = (Cell) this.rewardItems.elementAt(this.rewardCursor);
            ItemInfoPanel.getInstance().showTip(cell.getItem().unitDef.name + "\n" + cell.getItem().getLabel());
            // Input now goes to the tip until handleInput returns to mode 1.
            this.setScreenMode((byte) 2);
        }
    }

    /**
     * The NPC's box: the left soft key takes an offered task or hands in a finished one and closes
     * the task screen; the right soft key goes back to the task screen's list.
     */
    public void handleInput() {
        switch (this.screenMode) {
            case 1:
                this.updateSelection();
                // updateSelection may have opened the tip; the soft keys must not also act on the
                // box in the same tick.
                if (this.screenMode != 1) {
                    break;
                }
                if (ScreenManager.leftTapped()) {
                    // State 2 has goals still open, so the left soft key does nothing then.
                    if (this.task.getState() == 1) {
                        this.task.begin();
                        TaskScreen.getInstance().close();
                    } else if (this.task.getState() == 3) {
                        this.task.finish();
                        TaskScreen.getInstance().close();
                    }
                } else if (ScreenManager.rightTapped()) {
                    TaskScreen.getInstance().setMode((byte) 2);
                }
                break;
            case 2:
                // Key 0 both opens and closes the tip.
                if (ScreenManager.rightTapped() || GameCanvasBase.keyState.isPressed(KeyBitRegistry.key0Bit)) {
                    ItemInfoPanel.getInstance().hideTip();
                    this.setScreenMode((byte) 1);
                }
                break;
        }
    }

    public void paint(Graphics g) {
        int x = ScreenManager.originX;
        int y = ScreenManager.originY;
        // Only the NPC's box draws the HUD behind it.
        if (!this.readOnly) {
            ScreenManager.drawHud(g, x, y, 2);
        }
        panel.drawFrame(g, 0, 0, x, y + 26);
        // Anchor 17 is HCENTER | TOP, so the title is centred on x + 88.
        GraphicsUtil.drawOutlinedText(g, this.task.quest.title, x + 88, y + 30, 16776960, 0, 17);
        // The text starts one font line plus 4 pixels under the title's top.
        UiRenderer.drawLayout(g, this.text, x + 10, y + 30 + GraphicsUtil.fontHeight + 4);
        int itemY = y + 160;
        for (int i = 0; i < this.rewardItems.size(); ++i) {
            Cell cell = (Cell) this.rewardItems.elementAt(i);
            // Reward cells sit in one row 23 pixels apart at y + 160; they do not wrap.
            int itemX = x + 19 + i * 23;
            InventoryPanel.paintSlot(g, cell, itemX, itemY, true);
            if (i == this.rewardCursor) {
                // The cursor animates only while it is drawn.
                ScreenManager.cursorSprite.update();
                ScreenManager.cursorSprite.drawAt(g, itemX, itemY - 12);
                ItemInfoPanel.drawItemTip(g, cell.getItem(), itemX, itemY);
            }
        }
        // The tip is drawn last so it covers the box.
        if (this.screenMode == 2) {
            ItemInfoPanel.getInstance().render(g, x, y + 20);
        }
    }
}
