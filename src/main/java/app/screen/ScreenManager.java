/*
 * Hosts the four tabbed panels of the in-game menu and switches between browsing the tabs and
 * working inside one. layout must run first: it loads the shared sprites, builds the panels and
 * the tab selector, and places the HUD; enter then opens on the first tab. In STATE_BROWSE prev
 * and next change tab, and down hands input to the panel, which calls resume to come back. An open
 * ItemActionMenu takes the input before either state and is drawn on top. A right tap while
 * browsing sets the finished flag read by isFinished.
 */
package app.screen;

import app.geometry.Rect;
import app.graphics.GameCanvasBase;
import app.graphics.ScreenConfig;
import app.sprite.Animation;
import app.input.KeyBitRegistry;
import game.GameWorld;
import game.ImageCache;
import game.Input;
import game.battle.BattleManager;
import game.board.CyclicWindow;
import game.widget.ButtonRegistry;
import javax.microedition.lcdui.Graphics;
import ui.Screen;

public class ScreenManager implements Screen {
	private static ScreenManager instance;
	private CyclicWindow slotSelector;
	private Widget[] screens;
	private Widget current;
	private byte state;
	public static Animation frameSprite;
	public static Animation numberSprite;
	public static Animation cursorSprite;
	/**
	 * Offsets that centre the 176 by 208 menu area; a 240-pixel-wide screen gives originX 32.
	 */
	public static int originX = (ScreenConfig.screenWidth - 176) / 2;
	public static int originY = (ScreenConfig.screenHeight - 208) / 2;
	static byte hudRightMode;
	static byte hudLeftMode;
	/**
	 * x of the left and right HUD icons, set in layout; swapKeyAxes mirrors them.
	 */
	private static int leftX;
	private static int rightX;

	public static final byte LEFT_ACTIVE = 1,
			RIGHT_BACK = 4;
	/**
	 * Touch areas for the two HUD corners, recomputed on every drawStatus and read by leftTapped
	 * and rightTapped.
	 */
	private static Rect leftBox = new Rect();
	private static Rect rightBox = new Rect();

	private boolean ready = true;

	public static ScreenManager getInstance() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	private ScreenManager() {
	}

	void setState(byte state) {
		this.state = state;
		switch (this.state) {
			case STATE_BROWSE:
				setHud((byte) -1, RIGHT_BACK);
				break;
			case STATE_INTERACT:
				// Entering interaction resets the panel so that it starts in its own opening
				// state.
				current.reset();
				break;
		}
	}

	private static final byte STATE_BROWSE = 1,
			STATE_INTERACT = 2;

	public void enter() {
		setState(STATE_BROWSE);
		current = screens[0];
		current.onShow();
		slotSelector.reset();
		// Clears the finished flag that finish set on the last exit.
		ready = false;
	}

	public void layout() {
		if (ScreenConfig.swapKeyAxes) {
			leftX = 176;
			rightX = 0;
		} else {
			leftX = 0;
			rightX = 176;
		}
		leftX += originX;
		rightX += originX;
		frameSprite = ImageCache.getPair(5005001);
		frameSprite.setPosition(originX, originY);
		numberSprite = ImageCache.getPair(5004004);
		cursorSprite = ImageCache.getPair(2200002);
		screens = new Widget[4];
		screens[0] = new StatBarPanel();
		screens[1] = PartyPanel.getInstance();
		screens[2] = new TeamPanel();
		screens[3] = new SelectMenu();
		slotSelector = new CyclicWindow(screens.length);
		selectScreen();
		setState(STATE_BROWSE);
	}

	private void selectScreen() {
		// onShow runs on every tab change, letting the panel reload data such as TeamPanel's
		// cached levels.
		current = screens[slotSelector.getCursor()];
		current.onShow();
	}

	public void update() {
		// While the action menu reports it handled the frame, neither tab switching nor the panel
		// sees input.
		if (ItemActionMenu.getInstance().update()) return;
		switch (state) {
			case STATE_BROWSE:
				handleInput();
				break;
			case STATE_INTERACT:
				current.update();
				break;
		}
	}

	public void render(Graphics g) {
		// The tab cursor doubles as the frame index, so each tab draws its own header frame.
		drawHud(g, originX, originY, slotSelector.getCursor());
		drawSlots(g, originX, originY);
		current.draw(g, originX, originY + 26);
		ItemActionMenu.getInstance().paint(g);
	}

	void handleInput() {
		if (Input.isPrevPressed()) {
			slotSelector.retreat(1);
			selectScreen();
		} else if (Input.isNextPressed()) {
			slotSelector.advance(1);
			selectScreen();
		} else if (Input.isDownPressed()) {
			// A panel that is not visible cannot be entered.
			if (current.isVisible()) setState(STATE_INTERACT);
		} else if (rightTapped()) {
			finish();
		}
	}

	private void finish() {
		ready = true;
		ButtonRegistry.resetAll();
		BattleManager.getInstance().stats.refresh();
	}

	private void drawSlots(Graphics g, int px, int py) {
		int firstVisible = slotSelector.getWindowStart();
		int lastVisible = slotSelector.getWindowEnd();
		int highlighted = slotSelector.getCursor();
		int baseY = py + 26;
		// Example: with four tabs each gets 36 pixels, so tab 2's number is centred at
		// px+15+72+18, which is px+105.
		int itemWidth = 146 / slotSelector.getCount();
		for (int i = firstVisible; i <= lastVisible; i++) {
			int x = px + 15 + itemWidth * i + itemWidth / 2;
			numberSprite.drawFrame(g, i, 0, x, baseY);
			// The cursor only shows while browsing, and it only animates when drawn.
			if (highlighted == i && state == STATE_BROWSE) {
				cursorSprite.update();
				cursorSprite.drawAt(g, x, baseY - 14);
			}
		}
	}

	void resume() {
		setState(STATE_BROWSE);
	}

	public static void setHud(byte leftMode, byte rightMode) {
		hudLeftMode = leftMode;
		hudRightMode = rightMode;
	}

	public static void drawHud(Graphics g, int px, int py, int frameIndex) {
		frameSprite.drawFrame(g, frameIndex, 0, px, py);
		// The status icons sit one pixel above the foot of the header frame.
		int drawY = frameSprite.getFrameBounds(frameIndex).height + py - 1;
		drawStatus(g, hudLeftMode, hudRightMode, drawY);
	}

	public static void drawStatus(Graphics g, int leftMode, int rightMode, int y) {
		drawSideBoxes(y);
		if (leftMode == LEFT_ACTIVE) {
			Input.hudSprites.drawFrame(g, 0, 0, leftX, y);
		}

		// A rightMode of 2 draws frame 1 and RIGHT_BACK draws frame 2; -1 or any other value draws
		// nothing on that side.
		switch (rightMode) {
			case STATE_INTERACT:
				Input.hudSprites.drawFrame(g, 1, 0, rightX, y);
				break;
			case RIGHT_BACK:
				Input.hudSprites.drawFrame(g, 2, 0, rightX, y);
				break;
		}
	}

	/**
	 * Each box is 30 pixels square and ends at y. swapKeyAxes swaps the sides, matching leftX and
	 * rightX.
	 */
	public static void drawSideBoxes(int y) {
		int size = 30;
		int startX = (ScreenConfig.screenWidth - 176) / 2;
		if (ScreenConfig.swapKeyAxes) {
			leftBox.setBounds(startX + 176 - size, y - size, size, size);
			rightBox.setBounds(startX, y - size, size, size);
		} else {
			leftBox.setBounds(startX, y - size, size, size);
			rightBox.setBounds(startX + 176 - size, y - size, size, size);
		}
	}

	public static boolean leftTapped() {
		// Either the fire key or a touch inside the left box counts.
		return (GameCanvasBase.keyState.isPressed(KeyBitRegistry.fireMask)
				|| Input.isTouchIn(leftBox, 0));
	}

	public static boolean rightTapped() {
		return (GameCanvasBase.keyState.isPressed(KeyBitRegistry.customMask)
				|| Input.isTouchIn(rightBox, 0));
	}

	public boolean isTransparent() {
		return true;
	}

	public boolean isFinished() {
		return ready;
	}
}
