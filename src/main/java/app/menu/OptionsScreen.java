/*
 * Runs one overlay screen in one of three modes, fixed by the factory method that builds it: a
 * settings editor for vibration and volume (mode 1), a set of text pages flipped with left and
 * right (mode 2), or one scrollable text block (mode 3). update and render both switch on the same
 * mode value, so input handling and drawing follow matching branches, and each branch draws the
 * HUD before its own content. In settings mode a volume change reaches the sound manager at once,
 * while SaveManager is written only when the right key commits. The finished flag starts true,
 * enter clears it, and the right key sets it again to close the screen.
 */
package app.menu;

import app.geometry.Rect;
import app.graphics.ScreenConfig;
import app.screen.ScreenManager;
import app.text.TextBlock;
import game.GameText;
import game.Input;
import game.SaveManager;
import game.SoundManager;
import game.GameMidlet;
import game.board.CarouselLayout;
import game.board.CyclicWindow;
import game.widget.ButtonRegistry;
import game.widget.TextLabel;
import game.widget.UiRenderer;

import javax.microedition.lcdui.Graphics;
import ui.Screen;

public class OptionsScreen implements Screen
{
    /**
     * Horizontal distance from the area's centre at which the left and right arrow buttons sit
     * beside the selected settings row. The static initializer sets it to 50.
     */
    public static int ARROW_OFFSET;
    /**
     * 1 is settings, 2 is pages and 3 is scrolling text. Only the factory methods set it, and any
     * other value makes update and render do nothing.
     */
    private byte mode;
    private TextLabel panel;
    private TextBlock text;
    private Rect area;
    private TextLabel volumeCaption;
    private TextLabel vibrationCaption;
    private TextLabel volumeValue;
    private TextLabel vibrationValue;
    /**
     * Edited values held here until applySettings copies them into SaveManager; backing out
     * without the right key is not possible in settings mode, so they are always saved on exit.
     */
    private boolean vibrationOn;
    private byte volumeIndex;
    private CyclicWindow cursor;
    private CarouselLayout layout;
    /**
     * Row ids in display order, indexed by cursor position: 0 is the vibration row and 1 is the
     * volume row.
     */
    private byte[] actions;
    private byte pageIndex;
    private String[][] pages;
    private boolean finished;
    
    /**
     * finished starts true, so a screen that has been built but not entered already reports
     * finished.
     */
    private OptionsScreen() {
        this.area = new Rect();
        this.finished = true;
    }
    
    /**
     * Copies the coordinates into the screen's own Rect rather than keeping a reference to the
     * argument.
     */
    private void setArea(final Rect area) {
        this.area.copyFrom(area);
    }
    
    @Override
    public void update() {
        switch (this.mode) {
            case 1: {
                this.handleInput();
                break;
            }
            case 2: {
                this.changePage();
                break;
            }
            case 3: {
                this.scrollText();
                break;
            }
        }
    }
    
    private void drawMode(final Graphics graphics, final int x, final int y) {
        switch (this.mode) {
            case 1: {
                ScreenManager.drawHud(graphics, x, y, 2);
                this.drawSettings(graphics, x, y);
                break;
            }
            case 2: {
                ScreenManager.drawHud(graphics, x, y, 2);
                this.drawPages(graphics, x, y);
                break;
            }
            case 3: {
                ScreenManager.drawHud(graphics, x, y, 2);
                this.drawText(graphics, x, y);
                break;
            }
        }
    }
    
    /**
     * Lays the lines out in a fresh default area and starts in mode 3. The layout and the screen's
     * area come from separate defaultArea calls with equal values.
     */
    public static OptionsScreen createTextMenu(final String[] lines, final TextLabel panel) {
        final OptionsScreen screen = new OptionsScreen();
        screen.text = UiRenderer.createMultiLineMode(lines, defaultArea(), (byte)2);
        screen.panel = panel;
        screen.setArea(defaultArea());
        screen.mode = 3;
        return screen;
    }
    
    /**
     * Scrolling is handled entirely by UiRenderer from the key state. A right tap resets all
     * buttons before finishing, so the tap is not seen again by the next screen.
     */
    private void scrollText() {
        UiRenderer.scrollByKeys(this.text, -2);
        if (ScreenManager.rightTapped()) {
            ButtonRegistry.resetAll();
            this.finished = true;
        }
    }
    
    /**
     * The panel is centred on the area at y + 20, but the text is drawn at the area's own corner
     * and ignores x and y.
     */
    private void drawText(final Graphics graphics, final int x, final int y) {
        this.panel.setPosition(this.area.getCenterX(), y + 20);
        this.panel.render(graphics);
        UiRenderer.drawLayout(graphics, this.text, this.area.x, this.area.y);
    }
    
    /**
     * init runs last, after the labels are stored, because it sets label stages and measures label
     * heights for the layout.
     */
    public static OptionsScreen createSettingsMenu(final TextLabel panel, final TextLabel volumeCaption, final TextLabel vibrationCaption, final TextLabel volumeValue, final TextLabel vibrationValue) {
        final OptionsScreen screen = new OptionsScreen();
        screen.panel = panel;
        screen.volumeCaption = volumeCaption;
        screen.vibrationCaption = vibrationCaption;
        screen.volumeValue = volumeValue;
        screen.vibrationValue = vibrationValue;
        screen.mode = 1;
        screen.init(defaultArea());
        return screen;
    }
    
    /**
     * The stored level comes from toLevel, so index 3 is saved as 48 and index 5 as 80.
     */
    private void applySettings() {
        SaveManager.optionEnabled = this.vibrationOn;
        SaveManager.optionLevel = (byte)toLevel(this.volumeIndex);
        SaveManager.saveOptions();
    }
    
    /**
     * Stage 0 shows the on state and stage 1 the off state. Because init calls this with the saved
     * value, opening settings with vibration saved as on also calls vibrate(500) once.
     */
    private void setVibration(final boolean vibrationOn) {
        if (vibrationOn) {
            this.vibrationValue.setStage(0);
            GameMidlet.getInstance().vibrate(500);
        }
        else {
            this.vibrationValue.setStage(1);
        }
        this.vibrationOn = vibrationOn;
    }
    
    /**
     * The argument is cast to a byte and then wrapped: 6 becomes 0 and -1 becomes 5, so pressing
     * past either end cycles round. The label stage is the index plus 2, so index 0 shows stage 2
     * and index 5 shows stage 7. The volume is applied to SoundManager at once as a preview, for
     * example index 4 gives setVolume(64).
     */
    private void setVolumeIndex(final int volumeIndex) {
        this.volumeIndex = (byte)volumeIndex;
        if (this.volumeIndex < 0) {
            this.volumeIndex = 5;
        }
        else if (this.volumeIndex > 5) {
            this.volumeIndex = 0;
        }
        this.volumeValue.setStage(this.volumeIndex + 2);
        final int value = toLevel(this.volumeIndex);
        SoundManager.getInstance().setVolume(value);
    }
    
    // Maps a stored level (0..80) to a selector index (0..5).
    private int toIndex(final int level) {
        // Integer division rounds down, so a stored level of 50 gives 250 / 80 = 3, which toLevel
        // turns back into 48.
        return 5 * level / 80;
    }
    
    // Maps a selector index (0..5) back to a stored level (0..80).
    private static int toLevel(final int index) {
        // The result is always a multiple of 16: index 2 gives 32 and index 5 gives 80, so
        // toIndex(toLevel(i)) returns i for every index 0..5.
        return index * 80 / 5;
    }
    
    /**
     * A 140 by 140 box centred horizontally, with its top 34 pixels below the top of a centred
     * 204-pixel-tall box. On a 240 by 320 screen this gives x = 50 and y = 58 + 34 = 92. A new
     * Rect is returned on each call.
     */
    private static Rect defaultArea() {
        return new Rect((ScreenConfig.screenWidth - 140) / 2, (ScreenConfig.screenHeight - 204) / 2 + 34, 140, 140);
    }
    
    /**
     * The area must be set first because the layout is built from it. The saved options are loaded
     * through the setters so the labels and sound volume match them. Full screen with sound gives
     * both rows, full screen alone only the vibration row, and sound alone only the volume row.
     * Each carousel cell is as tall as the volume value label plus its caption.
     */
    private void init(final Rect area) {
        this.setArea(area);
        this.setVibration(SaveManager.optionEnabled);
        this.setVolumeIndex(this.toIndex(SaveManager.optionLevel));
        if (ScreenConfig.useFullScreen && GameText.soundEnabled) {
            this.actions = new byte[] { 0, 1 };
        }
        else if (ScreenConfig.useFullScreen && !GameText.soundEnabled) {
            this.actions = new byte[] { 0 };
        }
        else if (!ScreenConfig.useFullScreen && GameText.soundEnabled) {
            this.actions = new byte[] { 1 };
        }
        this.layout = new CarouselLayout(this.area, this.actions.length, this.volumeValue.getArea().height + this.volumeCaption.getArea().height, 20);
        this.cursor = this.layout.getWindow();
    }
    
    /**
     * After saving, the volume is set from the stored level, which equals toLevel of the current
     * index, so the sound keeps the previewed value.
     */
    private void commitSettings() {
        this.applySettings();
        SoundManager.getInstance().setVolume(SaveManager.optionLevel);
        this.finished = true;
    }
    
    /**
     * Vibration has two states, so both increase and decrease just flip it. Volume steps by one
     * and wraps through setVolumeIndex.
     */
    protected void increaseValue() {
        switch (this.actions[this.cursor.getCursor()]) {
            case 1: {
                this.setVolumeIndex(this.volumeIndex + 1);
                break;
            }
            case 0: {
                this.setVibration(!this.vibrationOn);
                break;
            }
        }
    }
    
    protected void decreaseValue() {
        switch (this.actions[this.cursor.getCursor()]) {
            case 1: {
                this.setVolumeIndex(this.volumeIndex - 1);
                break;
            }
            case 0: {
                this.setVibration(!this.vibrationOn);
                break;
            }
        }
    }
    
    /**
     * Up and down move the cursor. Then at most one action runs per frame, checked in this order:
     * option3 increases, option2 decreases, and a right tap commits. The four labels are stepped
     * every frame whatever was pressed.
     */
    private void handleInput() {
        if (Input.isUpPressed()) {
            this.cursor.retreat(1);
        }
        else if (Input.isDownPressed()) {
            this.cursor.advance(1);
        }
        if (ButtonRegistry.option3.isFinished2()) {
            this.increaseValue();
        }
        else if (ButtonRegistry.option2.isFinished2()) {
            this.decreaseValue();
        }
        else if (ScreenManager.rightTapped()) {
            ButtonRegistry.resetAll();
            this.commitSettings();
        }
        this.vibrationCaption.step();
        this.vibrationValue.step();
        this.volumeValue.step();
        this.volumeCaption.step();
    }
    
    /**
     * Only rows inside the cursor's visible window are drawn. Each caption sits 5 pixels above the
     * cell centre and the value sits its own height plus 5 below it. For example, with a cell
     * centre of 100 and a value height of 16, the value is placed at 121 and the arrows at 113,
     * ARROW_OFFSET either side of the centre, drawn only on the selected row.
     */
    private void drawSettings(final Graphics graphics, final int x, final int y) {
        this.panel.setPosition(this.area.getCenterX(), y + 20);
        this.panel.render(graphics);
        final int centerX = this.area.getCenterX();
        for (int windowStart = this.cursor.getWindowStart(), windowEnd = this.cursor.getWindowEnd(), i = windowStart; i <= windowEnd; ++i) {
            final int cellCenter = this.layout.getCellCenter(i);
            if (this.actions[i] == 0) {
                this.vibrationCaption.setPosition(centerX, cellCenter - 5);
                this.vibrationCaption.render(graphics);
                final int toggleY = cellCenter + this.vibrationValue.getArea().height + 5;
                this.vibrationValue.setPosition(centerX, toggleY);
                this.vibrationValue.render(graphics);
                if (this.cursor.getCursor() == i) {
                    ButtonRegistry.drawOption(graphics, (byte)3, centerX - OptionsScreen.ARROW_OFFSET, toggleY - this.vibrationValue.getArea().height / 2);
                    ButtonRegistry.drawOption(graphics, (byte)4, centerX + OptionsScreen.ARROW_OFFSET, toggleY - this.vibrationValue.getArea().height / 2);
                }
            }
            else {
                this.volumeCaption.setPosition(centerX, cellCenter - 5);
                this.volumeCaption.render(graphics);
                final int valueY = cellCenter + this.volumeValue.getArea().height + 5;
                this.volumeValue.setPosition(centerX, valueY);
                this.volumeValue.render(graphics);
                if (this.cursor.getCursor() == i) {
                    ButtonRegistry.drawOption(graphics, (byte)3, centerX - OptionsScreen.ARROW_OFFSET, valueY - this.volumeValue.getArea().height / 2);
                    ButtonRegistry.drawOption(graphics, (byte)4, centerX + OptionsScreen.ARROW_OFFSET, valueY - this.volumeValue.getArea().height / 2);
                }
            }
        }
    }
    
    /**
     * The first page is loaded here before mode 2 is set, so text is already laid out for the
     * first update or render.
     */
    public static OptionsScreen createPageMenu(final String[][] pages, final TextLabel panel) {
        final OptionsScreen screen = new OptionsScreen();
        screen.pages = pages;
        screen.panel = panel;
        screen.setArea(defaultArea());
        screen.pageIndex = 0;
        screen.loadPage();
        screen.mode = 2;
        return screen;
    }
    
    private void changePage() {
        // The scroll state is updated before a page change. A left or right press then replaces
        // text with a freshly laid-out page.
        UiRenderer.updateScroll(this.text);
        // A left press on the first page or a right press on the last page does nothing; pages do
        // not wrap.
        if (Input.isLeftPressed()) {
            if (this.pageIndex > 0) {
                --this.pageIndex;
                this.loadPage();
            }
        }
        else if (Input.isRightPressed() && this.pageIndex < this.pages.length - 1) {
            ++this.pageIndex;
            this.loadPage();
        }
        // The right tap is checked even if the page changed in the same frame.
        if (ScreenManager.rightTapped()) {
            ButtonRegistry.resetAll();
            this.finished = true;
        }
    }
    
    /**
     * Builds a new layout of the current page in the screen's area and ticks its renderer once,
     * replacing any previous text and its scroll position.
     */
    private void loadPage() {
        this.text = UiRenderer.createMultiLine(this.pages[this.pageIndex], this.area, false);
        UiRenderer.getRenderer(this.text).tick();
    }
    
    /**
     * The left and right arrows appear at the area's side edges, level with its centre, only when
     * a page exists in that direction. The up and down arrows appear above and below the area only
     * when the text is scrollable and can move that way.
     */
    private void drawPages(final Graphics graphics, final int x, final int y) {
        this.panel.setPosition(this.area.getCenterX(), y + 20);
        this.panel.render(graphics);
        UiRenderer.drawLayout(graphics, this.text, this.area.x, this.area.y);
        if (this.pageIndex > 0) {
            ButtonRegistry.drawOption(graphics, (byte)3, this.area.x, this.area.getCenterY());
        }
        if (this.pageIndex < this.pages.length - 1) {
            ButtonRegistry.drawOption(graphics, (byte)4, this.area.x + this.area.width, this.area.getCenterY());
        }
        if (UiRenderer.isScrollable(this.text)) {
            if (UiRenderer.canScrollBack(this.text)) {
                ButtonRegistry.drawOption(graphics, (byte)1, this.area.getCenterX(), this.area.y - 2);
            }
            if (UiRenderer.canScrollForward(this.text)) {
                ButtonRegistry.drawOption(graphics, (byte)2, this.area.getCenterX(), this.area.y + this.area.height);
            }
        }
    }
    
    @Override
    public void render(final Graphics graphics) {
        this.drawMode(graphics, ScreenManager.originX, ScreenManager.originY);
    }
    
    @Override
    public void enter() {
        // Entering the screen clears finished. isFinished reports true again only after the right
        // key confirms or commits.
        ScreenManager.setHud((byte)(-1), (byte)4);
        // Only page mode resets its state on entry, going back to page 0; settings and text modes
        // keep what they showed before.
        switch (this.mode) {
            case 2: {
                this.pageIndex = 0;
                this.loadPage();
                break;
            }
        }
        this.finished = false;
    }
    
    @Override
    public boolean isFinished() {
        return this.finished;
    }
    
    /**
     * Returns true for every mode.
     */
    @Override
    public boolean isTransparent() {
        return true;
    }
    
    static {
        OptionsScreen.ARROW_OFFSET = 50;
    }
}
