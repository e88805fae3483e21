/*
 * Spawns a drifting sprite at one side of the viewport at fixed intervals, and keeps the live
 * sprites updated and drawn. update loads image 909003 if the cache lacks it; it must run before
 * the first spawn because each new sprite takes that image.
 */
package game.stage;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.map.Viewport;
import app.util.Utils;
import game.GameWorld;
import game.ImageCache;
import game.battle.Actor;
import game.battle.BattleState;

public class EnemySpawner implements BattleState{

	private Vector clouds = new Vector();
	private int spawnCooldown;


	public void update() {
		if (ImageCache.getPair(909003) == null) {
			ImageCache.loadFrames("/r9",
					new int[] { 909003 }, null, false);
		}

	}
	
	public void step() {
		spawnOne();
		Actor.updateAndRemove(clouds);
	}
	
	private void spawnOne() {
		spawnCooldown -= 1;
		// The counter starts at 0, so the first step spawns; after that, one spawn happens every
		// 101 steps.
		if (spawnCooldown < 0) {
			spawnCooldown = 100;
			Viewport view = GameWorld.getInstance().viewport;

			LinkedSprite cloud = new LinkedSprite(ImageCache.getPair(909003));

			// Left-side sprites start 100 left of the view and move right by 2 to 4 per step;
			// right-side sprites start 20 past the right edge and move left.
			if (Utils.randomBelow(100) > 50) {
				cloud.setPosition(view.getX() - 100, Utils
						.randomRange(view.getY(), view.getY() + view.getViewHeight()));
				cloud.configure(Utils.randomRange(2, 4), 0, 120);
			} else {
				cloud.setPosition(view.getX() + view.getViewWidth() + 20, Utils
						.randomRange(view.getY(), view.getY() + view.getViewHeight()));
				cloud.configure(-Utils.randomRange(2, 4), 0, 120);

			}
			// A random start frame keeps the sprites from animating in step with each other.
			cloud.animator.setFrame(Utils.randomBelow(11));

			clouds.addElement(cloud);
		}
	}
	






	public void render(Graphics c) {
		Actor.drawGrounded(c,clouds);
	}

	public BattleState next() {
		return new EnemySpawner();
	}

	public boolean isFinished() {
		return false;
	}



}
