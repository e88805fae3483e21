/*
 * Presents a list of menu rows for an NPC encounter: callers queue option, task and simple rows,
 * then enter. Entering starts mode 1, which waits a few updates before mode 2 merges the queues
 * into one list (options, then tasks, then simple rows) and builds a scrolling carousel. In mode 2
 * up and down move the cursor, a left tap activates the selected row and a right tap closes. Mode
 * 3 passes update and paint to the quest dialog opened by a task row. Closing clears every list
 * and refreshes TaskManager so the next encounter sees current tasks.
 */
package app.quest;

import app.geometry.Rect;
import app.graphics.ScreenConfig;
import app.screen.ScreenManager;
import game.GameWorld;
import game.board.CarouselLayout;
import game.board.CyclicWindow;
import game.widget.ButtonRegistry;
import app.graphics.GameCanvasBase;
import app.input.KeyBitRegistry;
import ui.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TaskScreen implements Screen
{
    private static TaskScreen instance;
    /**
     * 1 is a short delay, 2 is the item list and 3 is the quest dialog. render draws nothing in
     * mode 1.
     */
    private byte mode;
    private Vector optionItems;
    private Vector simpleItems;
    private Vector taskItems;
    private Vector allItems;
    private boolean closed;
    private CyclicWindow cursor;
    private CarouselLayout layout;
    private int timer;
    /**
     * Package-visible so TaskItem can open it on a quest.
     */
    QuestDialog subScreen;
    
    private TaskScreen() {
        this.optionItems = new Vector();
        this.simpleItems = new Vector();
        this.taskItems = new Vector();
        this.allItems = new Vector();
        this.closed = true;
        this.subScreen = new QuestDialog(false);
    }
    
    public static TaskScreen getInstance() {
        if (TaskScreen.instance == null) {
            TaskScreen.instance = new TaskScreen();
        }
        return TaskScreen.instance;
    }
    
    /**
     * Draws the given frame of the shared frame sprite centred at x, y. Button rows use frame 10
     * and task rows use frame 8.
     */
    static void drawMenuBackground(final Graphics graphics, final int x, final int y, final int frame) {
        ScreenManager.frameSprite.drawFrame(graphics, frame, 0, x, y);
    }
    
    void setMode(final byte mode) {
        // The field is assigned in the switch itself. Mode 1 sets the timer to 2, so the list
        // appears on the third update, once the timer goes 1, 0, then -1.
        switch (this.mode = mode) {
            case 1: {
                this.timer = 2;
                break;
            }
            case 2: {
                ScreenManager.setHud((byte)1, (byte)4);
                this.layoutItems();
                break;
            }
        }
    }
    
    public void addOptionItem(final String label, final int action) {
        this.optionItems.addElement(new ButtonItem(label, action));
    }
    
    public void addSimpleItem(final String label, final int action) {
        this.simpleItems.addElement(new ButtonItem(label, action));
    }
    
    void addTaskItem(final QuestProgress questProgress) {
        this.taskItems.addElement(new TaskItem(questProgress));
    }
    
    @Override
    public void enter() {
        this.closed = false;
        // Makes this screen the game's current state.
        GameWorld.getInstance().currentState = this;
        this.setMode((byte)1);
    }
    
    /**
     * The queues are cleared after merging, but allItems is not, so rows build up in it until
     * clearLists. The carousel fills a 176 by 158 area centred horizontally, with its top 25
     * pixels below the top of a centred 208-pixel-tall box.
     */
    private void layoutItems() {
        this.collectItems(this.optionItems);
        this.collectItems(this.taskItems);
        this.collectItems(this.simpleItems);
        this.optionItems.removeAllElements();
        this.taskItems.removeAllElements();
        this.simpleItems.removeAllElements();
        this.layout = new CarouselLayout(new Rect((ScreenConfig.screenWidth - 176) / 2, (ScreenConfig.screenHeight - 208) / 2 + 25, 176, 158), this.allItems.size(), 25, 10);
        this.cursor = this.layout.getWindow();
    }
    
    private void collectItems(final Vector vector) {
        for (int i = 0; i < vector.size(); ++i) {
            this.allItems.addElement(vector.elementAt(i));
        }
    }
    
    @Override
    public void update() {
        switch (this.mode) {
            case 1: {
                if (--this.timer < 0) {
                    this.setMode((byte)2);
                    break;
                }
                break;
            }
            case 2: {
                this.handleInput();
                break;
            }
            case 3: {
                this.subScreen.handleInput();
                break;
            }
        }
    }
    
    @Override
    public void render(final Graphics graphics) {
        switch (this.mode) {
            case 2: {
                ScreenManager.drawHud(graphics, (ScreenConfig.screenWidth - 176) / 2, (ScreenConfig.screenHeight - 208) / 2, 2);
                this.drawItems(graphics);
                break;
            }
            case 3: {
                this.subScreen.paint(graphics);
                break;
            }
        }
    }
    
    /**
     * The lists are cleared before refresh, and closed makes isFinished return true.
     */
    public void close() {
        this.clearLists();
        this.closed = true;
        TaskManager.getInstance().refresh();
        ButtonRegistry.resetAll();
    }
    
    public void clearLists() {
        this.optionItems.removeAllElements();
        this.simpleItems.removeAllElements();
        this.taskItems.removeAllElements();
        this.allItems.removeAllElements();
    }
    
    @Override
    public boolean isFinished() {
        return this.closed;
    }
    
    /**
     * The right tap is checked first, so when both keys are tapped in one frame the screen closes
     * without activating anything.
     */
    private void handleInput() {
        if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.upMask)) {
            this.cursor.retreat(1);
        }
        else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.downMask)) {
            this.cursor.advance(1);
        }
        if (ScreenManager.rightTapped()) {
            ButtonRegistry.resetAll();
            this.close();
        }
        else if (ScreenManager.leftTapped()) {
            ButtonRegistry.resetAll();
            this.getItem(this.cursor.getCursor()).activate();
        }
    }
    
    /**
     * Only rows inside the visible window are painted. The cursor sprite is advanced and drawn 50
     * pixels right of centre, and only on the selected row, so it animates only while visible.
     */
    private void drawItems(final Graphics graphics) {
        final CyclicWindow window = this.layout.getWindow();
        for (int windowStart = window.getWindowStart(), windowEnd = window.getWindowEnd(), cursor = window.getCursor(), centerX = this.layout.getCenterX(), i = windowStart; i <= windowEnd; ++i) {
            final Widget item = this.getItem(i);
            final int cellCenter = this.layout.getCellCenter(i);
            item.paint(graphics, centerX, cellCenter);
            if (i == cursor) {
                ScreenManager.cursorSprite.update();
                ScreenManager.cursorSprite.drawAt(graphics, centerX + 50, cellCenter);
            }
        }
    }
    
    private Widget getItem(final int index) {
        return (Widget)this.allItems.elementAt(index);
    }
    
    @Override
    public boolean isTransparent() {
        return true;
    }
}
