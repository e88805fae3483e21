/*
 * Draws the pop-up detail panels for an item, a skill and a side-by-side comparison of two items,
 * plus a floating name tip. Callers fill the panel with setItem, setSkill or compareItem, which
 * precompute digit arrays, wrapped names and scrolling text. They then call render every frame,
 * which draws each part whose flag is set, so several parts can overlap until reset clears them.
 * The scrolling text box is static and shared: setItem for an item without arm and setSkill each
 * replace it, so the last of them decides what both views show. Sprites and digit tile sets are
 * loaded once, by the private constructor of the single instance.
 */
package app.screen;

import app.geometry.Rect;
import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.sprite.Animation;
import app.image.ImageSet;
import app.sprite.TileSet;
import app.text.TextWrapper;
import app.util.Utils;
import game.GameText;
import game.ImageCache;
import game.battle.Building;
import game.board.ScrollingText;
import game.unit.combat.Figure;
import game.widget.UiRenderer;
import javax.microedition.lcdui.Graphics;

public class ItemInfoPanel {
	private static ItemInfoPanel instance;
	private ImageSet icon;
	private static Rect tmpRect = new Rect();
	Animation mSprite;
	private static ScrollingText textPool;
	private boolean tipShow;
	private boolean compareShow;
	Building[] compareItem;
	/**
	 * One row table per compared item, each with twelve rows in the same order as attributeIcons.
	 */
	private int[][][] compareAttributes = new int[2][12][];
	private boolean itemShow;
	private Building item;
	TileSet numbers;
	TileSet skillNumbers;
	TileSet levelNumsA;
	TileSet extraNums;
	private String[] itemName;
	private int itemNameColor;
	private static int[] qualityColor;
	static final String[] qualityText;
	/**
	 * mSprite frame for each slot type, picked by slotIconIndex.
	 */
	private int[] slotIcons = new int[]{
			17, 16, 18, 19, 20
	};
	private int slotIconIndex;

	private int[] minLevelDigits;
	private int[] durabilityDigits;
	/**
	 * For each attribute row, the icon frame number plus one; -1 marks a row that has no icon.
	 */
	private static final int[] attributeIcons = {
			5, -1, 6, -1, 7, 10, 8, 12, 9, 13, 2, 3
	};
	private int[][] attributes = new int[12][];
	boolean recycle;

	static {
		qualityColor = new int[]{0xffffff, 0x00ff72, 0x00fff0, 0xff7c1b};
		qualityText = new String[]{"（普通）", "（精良）", "（罕见）",
				"（传说）"};
	}
	private static final Rect BTN = new Rect(0, 0, 80, 30);

	private ItemInfoPanel() {
		loadimg();
	}

	public static ItemInfoPanel getInstance() {
		if (instance == null) {
			instance = new ItemInfoPanel();
		}
		return instance;
	}

	private void loadimg() {
		mSprite = ImageCache.getPair(5004003);
		numbers = TileSet.create(ImageCache.getFrame(5004005), 1, 12);
		skillNumbers = TileSet.create(ImageCache.getFrame(5004009), 1, 13);
		levelNumsA = TileSet.create(ImageCache.getFrame(310013), 1, 10);
		icon = ImageCache.getFrame(5004019);
		extraNums = TileSet.create(ImageCache.getFrame(310008), 1, 12);
	}


	/**
	 * Shifts everything up 18 pixels, then draws comparison, item and skill in that order, and
	 * draws the text tip last so it lies over them.
	 */
	public void render(Graphics g, int x, int y) {
		y -= 18;
		compare(g, x, y);
		showItem(g, x, y);
		skill(g, x, y);
		if (tipShow) {
			UiRenderer.getInstance().paint(g);
		}
	}

	public void hideTip() {
		tipShow = false;
	}

	/**
	 * A null text hides the tip instead of showing an empty one.
	 */
	public void showTip(String str) {
		if (str == null) {
			tipShow = false;
			return;
		}
		tipShow = true;
		UiRenderer.getInstance().setText(str);
	}

	public void reset() {
		itemShow = false;
		item = null;
		skill = false;
		skillItem = null;
		compareShow = false;
	}

	public void compareItem(Building item1, Building item2) {
		// Both items must be non-null, since their slots are read at once. The rows are built here
		// so that compare only draws them.
		compareItem = new Building[2];
		compareShow = true;
		compareItem[0] = item1;
		compareItem[1] = item2;
			int[] slots1 = compareItem[0].loadSlots();
			compareAttributes[0] = StatBarPanel.buildRows(slots1);
			int[] slots2 = compareItem[1].loadSlots();
			compareAttributes[1] = StatBarPanel.buildRows(slots2);
	}
	/**
	 * Frame 11 holds two columns split by a line at x+88. The left column is drawn at x and the
	 * right at x+85, and only the left one gets the extra icon.
	 */
	private void compare(Graphics g, int x, int y) {
		if (!compareShow) return;
		ScreenManager.frameSprite.drawFrame(g, 11, 0, x, y);
		g.setColor(0xfbff82);
		g.drawLine(x + 88, y + 2, x + 88, y + 176);
		compare(g, x, y, compareItem[0], true, compareAttributes[0]);
		compare(g, x + 85, y, compareItem[1], false, compareAttributes[1]);
	}
	void compare(Graphics g, int a, int b, Building item, boolean bool, int[][] c) {
		// dw is the column width, so the item is centred at x+42. The minimum-level label and its
		// digits share the x offset of frame 22's width, and y then moves down by that frame's
		// height plus 7 before the attribute rows.
		int dw = 85, x = a + 3, y = b + 25;
		item.drawAt(g, x + dw / 2, y);
		if (bool) GraphicsUtil.drawSprite(g, icon, x + dw / 2 + 20, y, 36);
		x += 3;
		y += 20;
		mSprite.drawFrame(g, 22, 0, x + mSprite.getFrameBounds(22).width, y);
		numbers.draw(g, Utils.toDigits(item.unitDef.minLevel),
				x + mSprite.getFrameBounds(22).width, y, 0, 36);
		y += mSprite.getFrameBounds(22).height + 7;
		mSprite.drawFrame(g, 14, 0, x + mSprite.getFrameBounds(14).width, y);
		renderAttributes(g, x, y, 15, c, 0, 0);

	}
	/**
	 * flag runs from 1 to 4 and picks one of four colours; any other flag indexes outside the
	 * table.
	 */
	public static final int qualityColor(Building tr) {
		return qualityColor[tr.unitDef.flag - 1];
	}
	public void setItem(Building item, boolean recycle) {
		this.item = item;
		this.recycle = recycle;
		if (this.item.unitDef.hasArm()) {
			// durabilityDigits is only filled when a timer exists; an item with no timer clears it.
			durabilityDigits = null;
			if (item.getTimer() != null) {
				durabilityDigits = StatBarPanel.concat(Utils
						.toDigits(item.getTimer().getValue()),
					new int[]{10}, Utils.toDigits(item.getTimer().getMaxValue()));
			}

			itemName = TextWrapper.wrap(item.unitDef.name
					+ (item.level == 0 ? "" : "+" + item.level)
					+ qualityText[(item.unitDef.flag - 1)], 150, GraphicsUtil.getFont(), 0);
			// slotType starts at 1 and selects one of the five frames in slotIcons.
			slotIconIndex = item.unitDef.arm.slotType - 1;
			minLevelDigits = Utils.toDigits(item.unitDef.minLevel);
			// Slots are turned into twelve attribute rows once here, not on each frame.
			attributes = StatBarPanel.buildRows(this.item.loadSlots());
		} else {
			itemName = TextWrapper.wrap(item.unitDef.name, 150, GraphicsUtil.getFont(), 0);
			// Items without arm show their label in a 136 by 82 scrolling box instead of stats.
			tmpRect.setBounds(0, 0, 136, 82);
			textPool = new ScrollingText(tmpRect.width, tmpRect.height);
			textPool.setText(item.getLabel());
		}
		// Both branches colour the name by quality.
		itemNameColor = qualityColor(item);
		itemShow = true;
	}

	/**
	 * Arm items show the wrapped name top-left, then the slot icon and minimum level, durability
	 * when present, then the attribute rows. Other items centre the name and scroll their label
	 * below it. Anchor 20|4 is TOP|LEFT and 16|1 is TOP|HCENTER, while digit tiles use 36,
	 * BOTTOM|LEFT.
	 */
	private void showItem(Graphics g, int x, int y) {
		if (!itemShow) return;
		if (item == null) return;
		final int top = y;
		x += 8;
		ScreenManager.frameSprite.drawFrame(g, 5, 0, x, y);
		x += 5;
		y += 10;
		final int sx = 30, sy = 15;
		item.drawAt(g, x + 80 - 10, y + 20);
		y += 18;
		if (item.unitDef.hasArm()) {
			g.setColor(itemNameColor);
			for (int i = 0; i < itemName.length; i++) {
				g.drawString(itemName[i], x, y, 20| 4);
				y += GraphicsUtil.fontHeight;
			}
			mSprite.drawFrame(g, 13, 0, x + sx, y + sy);
			mSprite.drawFrame(g, slotIcons[slotIconIndex], 0, x + sx + 2, y + sy);
			mSprite.drawFrame(g, 22, 0, x + sx + 95, y + sy);
			numbers.draw(g, minLevelDigits, x + sx + 95 + 2, y + sy, 0, 36);
			// The durability line only takes space when durabilityDigits was built, so when it is
			// null the later rows sit 17 pixels higher.
			if (durabilityDigits != null) {
				y += 17;
				int dx = sx + x;
				mSprite.drawFrame(g, 23, 0, dx - 3, y + sy);
				extraNums.draw(g, durabilityDigits, dx - 1, y + sy, 0, 36);
			}
			y += 17;
			mSprite.drawFrame(g, 14, 0, x + sx, y + sy);
			renderAttributes(g, x, y + sy, 15, attributes, 0, 0);
		} else {
			g.setColor(itemNameColor);
			for (int i = 0; i < itemName.length; i++) {
				g.drawString(itemName[i], x + 80 - 10, y, 16| 1);
				y += GraphicsUtil.fontHeight;
			}
			// tick advances the scroll once per rendered frame, so the scroll speed follows the
			// frame rate.
			textPool.tick();
			textPool.paint(g, x, y, 20| 4);
		}
		// The price line sits at a fixed place near the foot of the panel, however far the text
		// above reached. In recycle mode it shows effect instead of cost.
		mSprite.drawFrame(g, 15, 0, x + 160 - 50, top + 180 - 7);
		levelNumsA.draw(g, Utils.toDigits(recycle ? item.unitDef.effect : item.unitDef.cost), x + 160 - 50 + 2, top + 180 - 7, 0, 36);
	}

	/**
	 * Rows whose attributeIcons entry is -1 are never drawn. Rows whose values are empty or zero are
	 * skipped as well and do not advance y. Each row that is drawn moves y down by h.
	 */
	void renderAttributes(Graphics g, int x, int y, int h, int[][] c, int dx, int dy) {
		for (int i = 0; i < c.length; i++) {
			// rows 5 and 11 are drawn in swapped order
			int idx = i == 5 ? 11 : i;
			if (i == idx) idx = i == 11 ? 5 : i;
			if (attributeIcons[idx] == -1)
				continue;
			// A row is skipped when it is a single 0, when it starts with tile 10 and ends with 0,
			// or when it starts and ends with 0.
			if (!(c[idx][0] == 0 && c[idx].length == 1)
					&& !(c[idx][0] == 10 && c[idx][c[idx].length - 1] == 0)
					&& !(c[idx][0] == 0 && c[idx][c[idx].length - 1] == 0)) {
				int enumA = attributeIcons[idx] - 1;
				int ex = mSprite.getFrameBounds(enumA).getWidth();
				mSprite.drawFrame(g, enumA, 0, x + ex, y + h);
				int _ty = y + dy;
				int _tx = x + ex + 2;
				// Row 0 puts its digits 12 pixels lower and 21 pixels further left than other
				// rows. Since y follows _ty, the next row starts 12+h below instead of h. Example:
				// with y 100, dy 0 and h 15, row 0's digits land at 127, and the next row draws
				// its digits at 142.
				if (idx == 0) {
					_ty = (y + dy) + 12;
					_tx -= 21;
				}
				skillNumbers.draw(g, c[idx], _tx + dx, _ty + h, 0, 36);
				y = _ty + h;
			}
		}
	}

	/**
	 * id starts at 1 and indexes the sword skill name and description tables. The text box
	 * is 70 pixels tall here, versus 82 for items.
	 */
	public void setSkill(Figure item) {
		skill = true;
		this.skillItem = item;
		skillIndex = skillItem.id - 1;
		tmpRect.setBounds(0, 0, 136, 70);
		// The digits read getExp, then the separator tile 10, then getNextLevelExp, in the
		// form current/max.
		progressDigits = StatBarPanel.concat(Utils.toDigits(this.skillItem.growth.getExp()), new int[]{10}, Utils.toDigits(this.skillItem.growth.getNextLevelExp()));
		textPool = new ScrollingText(tmpRect.width, tmpRect.height);
		textPool.setText(GameText.swordSkillDescs[skillIndex]);
	}

	public boolean skill;
	private Figure skillItem;
	private int skillIndex;
	private int[] progressDigits;

	/**
	 * Uses the same frame as showItem but indents 10 pixels instead of 5. It then draws the skill
	 * figure, the name with the level text 5 pixels past the name's width, the exp progress, and
	 * the shared scrolling description.
	 */
	private void skill(Graphics g, int x, int y) {
		if (!skill) return;
		if (skillItem == null) return;

		x += 8;
		ScreenManager.frameSprite.drawFrame(g, 5, 0, x, y);
		x += 10;
		y += 10;
		skillItem.draw(g, x + 80 - 10, y + 20, false, true);
		y += 20;
		g.setColor(0xffffff);
		g.drawString(GameText.swordSkillNames[skillIndex], x, y, 20| 4);
		g.drawString("等级：" + skillItem.version, x + GraphicsUtil.getFont().stringWidth(GameText.swordSkillNames[skillIndex]) + 5, y, 20| 4);
		y += GraphicsUtil.fontHeight;
		mSprite.drawFrame(g, 3, 0, x + 30, y + GraphicsUtil.fontHeight);
		StatBarPanel.digitFont.draw(g, progressDigits, x + 30, y + GraphicsUtil.fontHeight, 0, 36);
		y += 22;
		textPool.tick();
		textPool.paint(g, x, y, 20| 4);
	}

	public static void drawItemTip(Graphics g, Building it, int x, int y) {
		if (it == null) return;
		String _itemName = it.unitDef.name + (it.level == 0 ? "" : "+" + it.level);
		int w = g.getFont().stringWidth(_itemName);
		int h = GraphicsUtil.fontHeight + 2;
		if (x > (ScreenConfig.halfWidth)) {
			x -= w;
		}
		if (y + h > (ScreenConfig.screenHeight - 208) / 2 + 208 - 30) {
			y -= h + 20;
		}
		// One pixel of margin around the text on each side.
		UiRenderer.drawPanelRaw(g, x - 1, y - 1, w + 2, h, 0, 60, true);
		g.setColor(qualityColor(it));
		g.drawString(_itemName, x, y, 20| 4);
	}
}
