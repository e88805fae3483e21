/*
 * Lists three skills, each with its level and an exp bar, and opens the skill detail in
 * ItemInfoPanel. onShow caches each skill's level digits and exp, which draw then uses. In
 * STATE_BROWSE up and down move the cursor. A left tap switches to STATE_DETAIL and fills
 * ItemInfoPanel through setSkill, and a right tap in detail resets that panel and returns to
 * browsing. Leaving the list calls ScreenManager.resume.
 */
package app.screen;

import app.graphics.GraphicsUtil;
import app.sprite.Animation;
import app.image.ImageSet;
import app.sprite.TileSet;
import app.util.Utils;
import game.ImageCache;
import game.Input;
import game.battle.BattleManager;
import game.unit.combat.Figure;
import javax.microedition.lcdui.Graphics;

public class TeamPanel extends Widget {
	int cursor;
	short[][] transitions;
	/**
	 * Pixel offsets of the three rows from the panel origin.
	 */
	private final static short[][] POSITIONS = {
			{25, 15}, {25, 65}, {25, 114},
	};
	ImageSet levelLabel;
	TileSet digitFont;
	Animation frame;
	byte state;

	public TeamPanel() {
		initialize();
	}

	void reset() {
		setState(STATE_BROWSE);
		// Each time the panel opens, the cursor returns to the first skill.
		focusOn(1);
	}

	void initialize() {
		// A vertical list of three: up moves up, down moves down, and prev/next do nothing.
		// Up on the first row closes the panel.
		transitions = new short[][]{
				{1, -1, 2, -1, -1},
				{2, 1, 3, -1, -1},
				{3, 2, -1, -1, -1},
		};
		focusOn(1);
		levelLabel = ImageCache.getFrame(5004006);
		digitFont = TileSet.create(ImageCache.getFrame(5004007), 1, 10);
		frame = (ImageCache.getPair(5004015));
	}

	/**
	 * Each state sets the HUD icons for its input: none when idle, action and back while browsing,
	 * and back only in detail.
	 */
	void setState(byte state) {
		this.state = state;
		switch (state) {
			case STATE_IDLE:
				ScreenManager.setHud((byte) -1, (byte) -1);
				break;
			case STATE_BROWSE:
				ScreenManager.setHud(ScreenManager.LEFT_ACTIVE, ScreenManager.RIGHT_BACK);
				break;
			case STATE_DETAIL:
				ScreenManager.setHud((byte) -1, ScreenManager.RIGHT_BACK);
				break;
		}
	}

	private static final byte STATE_IDLE = 0,
			STATE_BROWSE = 1,
			STATE_DETAIL = 2;

	public void update() {
		switch (state) {
			case STATE_BROWSE:
				handleSelection();
				break;
			case STATE_DETAIL:
				if (ScreenManager.rightTapped()) {
					// Resetting the shared info panel stops render from still drawing the skill
					// once the list is back.
					ItemInfoPanel.getInstance().reset();
					setState(STATE_BROWSE);
				}
				break;
		}
	}

	private void handleSelection() {
		if (Input.isUpPressed()) {
			if (!advance(1)) {
				back();
			}
		} else if (Input.isDownPressed()) {
			advance(2);
		} else if (ScreenManager.rightTapped()) {
			back();
		} else if (ScreenManager.leftTapped()) {
			setState(STATE_DETAIL);
			// The cursor row's 1-based id picks the slotIds entry, which in turn picks the skill.
			ItemInfoPanel.getInstance().setSkill(BattleManager.skills[slotIds[transitions[cursor][0] - 1]]);
		}
	}

	private boolean advance(int direction) {
		short nextSlot = transitions[cursor][direction];
		if (nextSlot != -1) {
			cursor = nextSlot - 1;
			return true;
		}
		return false;
	}

	public void back() {
		setState(STATE_IDLE);
		ScreenManager.getInstance().resume();
	}

	public void focusOn(int slot) {
		for (int i = 0; i < transitions.length; i++) {
			if (transitions[i][0] == slot) {
				cursor = i;
			}
		}
	}

	/**
	 * Level digits, current value and max value for each skill. They are filled by onShow and
	 * must be ready before draw, which reads them unchecked.
	 */
	private int[][] levelDigits = new int[5][];
	private int[] curL = new int[5];
	private int[] maxL = new int[5];
	/**
	 * Maps each list row to an index in BattleManager.skills; here each row uses its own index.
	 */
	final int[] slotIds = new int[]{
			0, 1, 2,
	};

	void draw(Graphics g, int px, int py) {
		final short row = transitions[cursor][0];
		for (int i = 0; i < 3; i++) {
			int dx = px + POSITIONS[i][0];
			int dy = py + POSITIONS[i][1];
			Figure f = BattleManager.skills[slotIds[i]];
			f.draw(g, dx + 11, dy + 21, false, false);
			drawLevelBar(g, dx + 20, dy + 20, levelDigits[i], curL[i], maxL[i]);
			// The cursor is only shown while skills are being browsed, not while details are
			// open.
			if (i == row - 1 && state == STATE_BROWSE) {
				ScreenManager.cursorSprite.drawAt(g, dx + 11, dy + 10);
				ScreenManager.cursorSprite.update();
			}
		}
		frame.drawFrame(g, 0, 0, px + 35, py + 55);
		frame.drawFrame(g, 0, 0, px + 35, py + 111);
		// The info panel is drawn last so that an open skill detail covers the list.
		ItemInfoPanel.getInstance().render(g, px, py - 5);
	}

	void drawLevelBar(Graphics g, int x, int y, int[] digits, int value, int max) {
		int barx = x + 5;
		int bary = y;
		int w = 45;
		g.setColor(0x0b041c);
		g.fillRect(barx, bary - 1, w, 3);
		g.setColor(0xff0024);
		// The fill width is 45*value/max with integer division, so value 30 and max 120 give 11
		// pixels. max must not be 0.
		g.fillRect(barx, bary - 1, w * value / max, 3);
		GraphicsUtil.drawSprite(g, levelLabel, barx, bary - 5, 36);
		// The level digits start 2 pixels right of the label.
		digitFont.draw(g, digits, barx + levelLabel.getWidth() + 2, bary - 5, 0, 36);
	}

	/**
	 * Values are cached when the panel is shown, so changes made while it is open do not appear
	 * until the next onShow.
	 */
	public void onShow() {
		for (int i = 0; i < 3; i++) {
			Figure f = BattleManager.skills[slotIds[i]];
			levelDigits[i] = Utils.toDigits(f.version);
			curL[i] = f.growth.getExp();
			maxL[i] = f.growth.getNextLevelExp();
		}
	}
}
