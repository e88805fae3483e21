/*
 * Lazily created singleton that runs the stage's short-lived effects: pooled floating text, pooled
 * animated sprites placed at map positions, and one particle effect. Callers run init once to load
 * images and create the particles, then call tick and draw each frame. clear empties the pools and
 * drops the particles, so init must run again before tick, draw or setLevel.
 */
package game.stage;

import game.ImageCache;
import game.battle.Actor;

import app.graphics.ScreenConfig;
import app.util.Utils;

import pool.ObjectPool;

import javax.microedition.lcdui.Graphics;

public class EffectManager {
	
	private ObjectPool floatPool;
	
	private ObjectPool numberPool;
	
	private ObjectPool motionPool;
	
	private HitEffect particles;

	private EffectManager() {
		floatPool = new ObjectPool(new FloatingText());
		numberPool = new ObjectPool(new FloatingText());
		motionPool = new ObjectPool(new AnimatedSprite());
	}

	private static EffectManager instance;

	public static EffectManager getInstance() {
		if (instance == null) {
			instance = new EffectManager();
		}
		return instance;
	}

	
	public void init() {
		AnimatedSprite.loadImages();
		loadResources();
	}

	
	/**
	 * 静止所有动画
	 */
	public void clear() {
		floatPool.clear();
		numberPool.clear();
		motionPool.clear();
		particles = null;
	}

	
	/**
	 * Takes an instance from numberPool and starts it at the given map position.
	 */
	public void showFloatingText(String text, int x, int y, int color,
			int outlineColor, int style) {
		FloatingText entity = (FloatingText)numberPool.get();
		entity.show(text, x, y, color, outlineColor, style);
	}

	
	public void tick() {
		floatPool.tick();
		numberPool.tick();
		motionPool.tick();
		tickParticles();
	}

	
	public void draw(Graphics g) {
		floatPool.render(g);
		numberPool.render(g);
		motionPool.render(g);
		drawParticles(g);
	}

	
	/**
	 * Converts map coordinates to view coordinates with a random scatter before handing them to a
	 * pooled AnimatedSprite.
	 */
	public void showMotion(int spriteId, int targetX, int targetY, byte itemId) {
		int offsetX = toScreenX(targetX);
		int offsetY = toScreenY(targetY);
		AnimatedSprite entity = (AnimatedSprite)motionPool.get();
		entity.init(spriteId, itemId, offsetX, offsetY);
	}

	private int toScreenY(int y) {
		// Only subtracts the random amount, so motions scatter upward from the target.
		return Actor.map.getView().wrapY(y) - Utils.randomBelow(30);
	}

	private int toScreenX(int x) {
		// Subtracting 15 centres the random offset from randomBelow(30) around the target.
		return Actor.map.getView().wrapX(x) + Utils.randomBelow(30) - 15;
	}

	
	private void loadResources() {
		ImageCache.loadFrames("/r21", new int[] { 2110001, 2110002 }, null, false);
		// Created here rather than in the constructor, so it exists only after init.
		particles = new HitEffect(20);
	}

	
	public void setLevel(int level) {
		particles.start(level);
	}

	private void tickParticles() {
		particles.tick();
	}

	private void drawParticles(Graphics g) {
		particles.paint(g, ScreenConfig.screenWidth - 50, 60);
	}

}
