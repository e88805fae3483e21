/*
 * Runs a scene effect that never finishes. Each step takes eight units from an object pool, places
 * them at random points around the viewport, then ticks the whole pool; render draws the pool.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;

import app.map.Viewport;
import app.util.Utils;
import game.GameWorld;
import game.ImageCache;
import game.battle.BattleState;

public class ArenaScene  implements BattleState  {
	
	private pool.ObjectPool drops;
	
	private int spawnCount = 8;
	private int minSpeed = 10;
	private int	maxSpeed = 14;
	private int angle = 60;

	
	
	public ArenaScene() {
		// The frame must be loaded first so that getPair can supply it to the pool's MovingUnit
		// template.
		ImageCache.loadFrame("/r9", 909001,null,false);
		drops = new pool.ObjectPool(new MovingUnit(ImageCache.getPair(909001)));
	}
	
	
	
	public void step() {
		spawnAll();
		updateDrops();
		
	}

	private void updateDrops() {
		drops.tick();
	}

	private void spawnAll() {
		for (int i = 0; i < spawnCount; i++) {
			spawnOne();
		}
	}

	private void spawnOne() {
		MovingUnit unit = (MovingUnit)drops.get();
		Viewport view = GameWorld.getInstance().viewport;
		// Spawn origin is random inside the viewport rectangle shifted 50 left and 80 up; the speed is
		// a random value in minSpeed..maxSpeed.
		unit.configure(
				app.util.Utils.randomRange(view.getX() - 50, view.getX() -50+view.getViewWidth()),
				app.util.Utils.randomRange(view.getY() - 80, view.getY() -80+view.getViewHeight())
				, 10, 
				angle,
				app.util.Utils.randomRange(minSpeed, maxSpeed) 
				);
	}

	



	public BattleState next() {
		return null;
	}

	/**
	 * isFinished is always false and next returns null, so this scene has no successor.
	 */
	public boolean isFinished() {
		return false;
	}

	public void render(Graphics g) {
		drops.render(g);
	}

	public void update() {
	}

	


}
