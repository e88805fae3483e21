/*
 * Spawns drifting MotionEffect sprites into a pool at a fixed rate, mixing three frame and heading
 * variants by a random roll. update both spawns and advances the pool, so it must run every frame,
 * and draw renders whatever is alive.
 */
package game.stage;

import game.ImageCache;

import app.util.Utils;

import pool.ObjectPool;

import javax.microedition.lcdui.Graphics;

public class EffectSpawner {

	private ObjectPool pool;

	private int counter;

	private int baseX;

	/**
	 * baseX and spreadX are the bounds passed to randomRange for each effect's step length.
	 */
	private int spreadX;

	/**
	 * Passed as each effect's life, in steps.
	 */
	private int rangeY;

	private boolean allowSpecial;

	/**
	 * Spawn period in updates; it must be non-zero because it is used as a modulus. The default 15
	 * gives one spawn every 15 updates.
	 */
	private int interval;

	public EffectSpawner() {
		pool = new ObjectPool(new MotionEffect());
		baseX = 1;
		spreadX = 5;
		rangeY = 100;
		allowSpecial = true;
		interval = 15;
	}

	
	public void configure(int minX, int maxX, int rangeY0, boolean withStars,
			int interval0) {
		baseX = minX;
		spreadX = maxX;
		rangeY = rangeY0;
		allowSpecial = withStars;
		interval = interval0;
	}

	
	public void update() {
		counter++;
		if (counter % interval == 0) {
			int roll = Utils.randomBelow(100);
			MotionEffect eff = (MotionEffect)pool.get();
			// Rolls below 40 use frames from randomRange(0, 2) heading 240. Rolls below 50 with
			// allowSpecial use frames from randomRange(2, 4), heading 270 and a step capped at 3.
			// Everything else, including 40 to 49 when specials are off, uses frame 5 heading 300.
			if (roll < 40) {
				eff.setSprite(ImageCache.getPair(200001));
				eff.getSprite().setFrame(Utils.randomRange(0, 2));
				eff.configure(Utils.randomRange(40, 200),
						Utils.randomRange(270, 310), rangeY, 240,
						Utils.randomRange(baseX, spreadX));
			} else if (roll < 50 && allowSpecial) {
				eff.setSprite(ImageCache.getPair(200001));
				eff.getSprite().setFrame(Utils.randomRange(2, 4));
				eff.configure(Utils.randomRange(40, 200),
						Utils.randomRange(270, 310), rangeY, 270,
						Utils.randomRange(baseX, 3));
			} else {
				eff.setSprite(ImageCache.getPair(200001));
				eff.getSprite().setFrame(5);
				eff.configure(Utils.randomRange(40, 200),
						Utils.randomRange(270, 310), rangeY, 300,
						Utils.randomRange(baseX, spreadX));
			}
		}
		// Advances the pool on every update, not only on spawn updates.
		pool.tick();
	}

	
	public void draw(Graphics g) {
		pool.render(g);
	}
}
