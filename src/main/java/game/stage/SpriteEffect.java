/*
 * Looping sprite animation keyed by an effect id. It never reports itself finished.
 */
package game.stage;

import game.ImageCache;
import game.battle.BattleState;

import app.sprite.Animation;

import javax.microedition.lcdui.Graphics;

public class SpriteEffect implements BattleState {

	private int effectId;

	private Animation effect;

	public SpriteEffect(int effectId) {
		this.effectId = effectId;
	}

	/**
	 * Loads the frames and fetches the animation; it must run before step or render.
	 */
	public void update() {
		ImageCache.loadFrames("/r9", new int[] { effectId }, null, false);
		effect = ImageCache.getPair(effectId);
	}

	public void step() {
		effect.update();
	}

	public void render(Graphics g) {
		effect.draw(g);
	}

	public BattleState next() {
		return new SpriteEffect(effectId);
	}

	public boolean isFinished() {
		return false;
	}
}
