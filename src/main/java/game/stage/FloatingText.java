/*
 * Pooled text or icon that rises from a map position for ten steps. show sets it to text mode and
 * restarts its life. Each render maps the stored map position through the tile map view, so the
 * text tracks the camera while rising.
 */
package game.stage;

import game.GameWorld;
import game.battle.Entity;
import game.battle.BattleState;

import app.geometry.Point;
import app.graphics.GraphicsUtil;
import app.sprite.TileSet;

import app.map.Viewport;

import javax.microedition.lcdui.Graphics;

class FloatingText extends Entity implements BattleState {
	private int startX;
	private int startY;
	private TileSet icon;
	private int[] iconFrames;
	/**
	 * Steps left; the text rises 2 pixels per step, 20 in total from the start of life.
	 */
	private short lifeTicks;
	private int value;
	private String text;
	private int color;
	private int outlineColor;
	private int style;
	/**
	 * Reused across draws to hold the view position.
	 */
	private Point position;

	public FloatingText() {
		position = new Point();
	}

	/**
	 * Sets kind 2, so render draws text rather than an icon.
	 */
	void show(String s, int x, int y, int color, int outlineColor, int style) {
		this.info.kind = 2;
		this.text = s;
		this.color = color;
		this.outlineColor = outlineColor;
		this.style = style;
		setStart(x, y);
	}

	private void setStart(int x, int y) {
		startX = x;
		startY = y;
		setActive(false);
		lifeTicks = 10;
	}

	public void step() {
		if (isFinished()) {
			return;
		}
		startY -= 2;
		lifeTicks--;
		// Once the 10 steps are used up, setActive(true) is called.
		if (lifeTicks <= 0) {
			setActive(true);
		}
	}

	public void render(Graphics g) {
		if (isFinished()) {
			return;
		}
		// Kind 1 draws an icon and kind 2 text; any other kind draws nothing.
		switch (info.kind) {
		case 1:
			drawIcon(g);
			break;
		case 2:
			drawText(g);
		}
		;
	}

	private void drawText(Graphics g) {
		updatePosition();
		// Style 0 is plain, 1 shadowed and 2 outlined, both bottom-centred; other styles draw
		// nothing.
		switch (style) {
		case 0:
			GraphicsUtil.drawText(g, text, position.x, position.y, color);
			break;
		case 1:
			GraphicsUtil.drawShadowText(g, text, position.x, position.y, color,
					outlineColor, Graphics.BOTTOM | Graphics.HCENTER);
			break;
		case 2:
			GraphicsUtil.drawOutlinedText(g, text, position.x, position.y,
					color, outlineColor, Graphics.BOTTOM | Graphics.HCENTER);
		}
		;
	}

	private void updatePosition() {
		Viewport port = GameWorld.getInstance().tileMap.getView();
		position.x = port.wrapX(startX);
		position.y = port.wrapY(startY);
	}

	private void drawIcon(Graphics g) {
		updatePosition();
		if (icon != null) {
			icon.draw(g, iconFrames, position.x, position.y, 0, Graphics.BOTTOM | Graphics.HCENTER);
		} else {
			g.drawString((value > 0 ? "+" + value : "-" + value), position.x,
					position.y, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * Supplies a fresh instance to the pool.
	 */
	public BattleState next() {
		return new FloatingText();
	}

	public void update() {
		setActive(false);
	}
}
