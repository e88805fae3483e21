package game.stage;

import javax.microedition.lcdui.Graphics;

import app.map.Viewport;
import app.util.Utils;
import game.GameWorld;
import game.ImageCache;
import game.battle.BattleState;

public class RainLayer  implements BattleState  {
	
	private pool.ObjectPool controller;
	
	private int spawnCount = 8;
	private int spawnMinX = 10;
	private int	spawnMaxX = 14;
	private int spawnY = 60;

	
	
	/**
	 * Loads frame 909001 before building the pool, since the pooled prototype unit is created from
	 * that frame.
	 */
	public RainLayer() {
		ImageCache.loadFrame("/r9", 909001,null,false);
		controller = new pool.ObjectPool(new MovingUnit(ImageCache.getPair(909001)));
	}
	
	
	
	public void step() {
		spawnAll();
		updateController();
		
	}

	private void updateController() {
		controller.tick();
	}

	private void spawnAll() {
		// Runs on every step, so spawnCount units are acquired from the pool each tick.
		for (int i = 0; i < spawnCount; i++) {
			spawnOne();
		}
	}

	private void spawnOne() {
		MovingUnit unit = (MovingUnit)controller.get();
		Viewport s = GameWorld.getInstance().viewport;
		// Spawn origin is random inside the viewport rectangle shifted 50 left and 80 up; the last
		// argument is a random value in spawnMinX..spawnMaxX.
		unit.configure(
				app.util.Utils.randomRange(s.getX() - 50, s.getX() -50+s.getViewWidth()),
				app.util.Utils.randomRange(s.getY() - 80, s.getY() -80+s.getViewHeight())
				, 10, 
				spawnY,
				app.util.Utils.randomRange(spawnMinX, spawnMaxX) 
				);
	}

	



	public BattleState next() {
		return null;
	}

	public boolean isFinished() {
		return false;
	}

	public void render(Graphics g) {
		controller.render(g);
	}

	public void update() {
	}

	


}
