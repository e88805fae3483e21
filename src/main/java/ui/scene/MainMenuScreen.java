/*
 * Shows an in-game menu as a vertical carousel and acts on the chosen entry. enter picks the menu
 * ids, including entry 4 only when full screen is used or sound is enabled. It sizes a
 * CarouselLayout to the frame sprite's area with one row per id and resets its cyclic cursor.
 * update reads up and down to move the cursor and the soft keys to activate or close. Entry 14
 * opens a confirmation that the soft keys then accept or cancel. render draws the frame, the
 * title, the visible rows and, while confirming, the UiRenderer dialog.
 */
package ui.scene;

import app.geometry.Rect;
import app.graphics.GameCanvasBase;
import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.input.KeyBitRegistry;
import app.screen.ScreenManager;
import app.sprite.Animation;
import app.image.ImageSet;
import game.GameFlow;
import game.GameText;
import game.GameWorld;
import game.ImageCache;
import game.board.CarouselLayout;
import game.board.CyclicWindow;
import game.widget.ButtonRegistry;
import game.widget.UiRenderer;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

public class MainMenuScreen implements Screen {
	/**
	 * While true, up and down are ignored and the soft keys answer the return-to-menu question
	 * instead of acting on menu entries.
	 */
	private boolean confirming = false;
	public Animation pageView;
	private Animation cursorView;
	private ImageSet titleText;
	private CyclicWindow menuList;
	private CarouselLayout menuModel;
	private byte[] menuIds;
	private boolean done = true;

	/**
	 * Labels come in pairs; when pageView is null, drawMenu indexes this array directly by menu
	 * id.
	 */
	private static final String[] menuLabels = { "开始游戏", "开始游戏", "继续游戏", "继续游戏", "设置", "设置",
			"帮助", "帮助", "关于", "关于", "退出", "退出", "重新开始", "重新开始", "返回菜单", "返回菜单", "更多游戏",
			"更多游戏" };

	public void enter() {
		this.pageView = ImageCache.getPair(100002);
		this.cursorView = ImageCache.getPair(100003);
		if (ScreenConfig.useFullScreen || GameText.soundEnabled) {
			this.menuIds = new byte[] { 2, 18, 4, 6, 14 };
		} else {
			this.menuIds = new byte[] { 2, 18, 6, 14 };
		}

		Rect clip = ScreenManager.frameSprite.getFrameBounds(2);
		// Row height is the height of frame 0 of the page sprite, and the row count equals the
		// number of menu ids.
		this.menuModel = new CarouselLayout(clip, this.menuIds.length, this.pageView.getFrameBounds(0).height, 5);
		this.menuList = this.menuModel.getWindow();
		this.titleText = ImageCache.getFrame(5004022);
		this.done = false;
		this.menuList.reset();
		// The HUD soft keys are set here and again on every update.
		ScreenManager.setHud(ScreenManager.LEFT_ACTIVE, ScreenManager.RIGHT_BACK);
	}

	private void drawMenu(Graphics g, int px, int py) {
		CyclicWindow win = this.menuModel.getWindow();
		int start = win.getWindowStart();
		int end = win.getWindowEnd();
		int selected = win.getCursor();
		int centerX = this.menuModel.getCenterX();

		// Only rows from the window start to the window end, inclusive, are drawn. Each row's y is
		// its cell start plus 20, and the cursor sprite is drawn over the selected row.
		for (int idx = start; idx <= end; idx++) {
			int rowY = 20 + this.menuModel.getCellStart(idx);
			byte id = this.menuIds[idx];
			if (this.pageView != null) {
				// The menu id is used as the sprite frame index.
				this.pageView.drawFrame(g, id, 0, centerX, rowY);
			} else {
				g.setColor(16776960);
				g.drawString(menuLabels[id], centerX, rowY, 33);
			}

			if (idx == selected) {
				this.cursorView.drawFrame(g, 0, 0, centerX, rowY);
			}
		}

	}

	public void update() {
		ScreenManager.setHud(ScreenManager.LEFT_ACTIVE, ScreenManager.RIGHT_BACK);
		this.handleKeys();
	}

	private void handleKeys() {
		// Only one input is handled per update, checked in the order down, up, left soft key,
		// right soft key.
		if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.downMask)) {
			if (!this.confirming) {
				this.menuList.moveToNextEnabled();
			}
		} else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.upMask)) {
			if (!this.confirming) {
				this.menuList.moveToPreviousEnabled();
			}
		} else if (ScreenManager.leftTapped()) {
			ButtonRegistry.resetAll();
			if (this.confirming) {
				// Accepting the confirmation closes the menu and restarts the game; declining only
				// clears the confirming flag.
				this.closeMenu();
				GameWorld.getInstance().restartGame();
			} else {
				this.activateItem();
			}
		} else if (ScreenManager.rightTapped()) {
			ButtonRegistry.resetAll();
			if (this.confirming) {
				this.confirming = false;
			} else {
				this.closeMenu();
			}
		}

	}

	public void render(Graphics g) {
		// Offsets center a 176 by 208 layout.
		int x = (ScreenConfig.screenWidth - 176) / 2;
		int y = (ScreenConfig.screenHeight - 208) / 2;
		ScreenManager.drawHud(g, x, y, 2);
		GraphicsUtil.drawSprite(g, this.titleText, ScreenConfig.halfWidth, y + 7, 17);
		this.drawMenu(g, x, y + 20);
		if (this.confirming) {
			UiRenderer.getInstance().paint(g);
		}

	}

	/**
	 * Id 2 resumes the game and closes the menu. Ids 4 and 6 switch the GameFlow state without
	 * closing it. Id 14 asks for confirmation. Id 18 closes the menu and sets game state 3. Any
	 * other id does nothing.
	 */
	private void activateItem() {
		int selected = this.menuList.getCursor();
		switch (this.menuIds[selected]) {
		case 2:
			GameWorld.getInstance().returnToGame();
			this.closeMenu();
			return;
		case 4:
			GameFlow.getInstance().setState((byte) 1);
			return;
		case 6:
			GameFlow.getInstance().setState((byte) 3);
			return;
		case 14:
			this.confirming = true;
			UiRenderer.getInstance().setText("确定返回主菜单吗？");
			return;
		case 18:
			this.closeMenu();
			GameWorld.getInstance().setGameState((byte) 3);
			return;
		default:
			return;
		}
	}

	private void closeMenu() {
		this.confirming = false;
		this.done = true;
	}

	public boolean isFinished() {
		return this.done;
	}

	public boolean isTransparent() {
		return true;
	}
}
