/*
 * Shows a star and a number for a fixed number of ticks after start. Each tick advances a short
 * shake that settles at zero offset, and once the time runs out, tick clears the value and resets
 * the battle combo.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;

import app.sprite.Animation;
import app.util.Utils;
import game.ImageCache;
import game.battle.BattleManager;

public class HitEffect  {

	private static final byte[][] xOffsets = { { -3, 3 }, { -1, 1 }, { 0, 0 } };
	private static final byte[][] yOffsets = { { 6, -6 }, { 2, -2 }, { 0, 0 } };

	/**
	 * Both images are looked up when the object is built, so frames cached later are not picked
	 * up.
	 */
	private Animation starImage = ImageCache
			.getPair(2110001);
	private Animation numberImage = ImageCache.getPair(
			2110002);

	private int duration;
	private int remaining;
	private int frameIndex;
	private int offsetIndex;
	private int value;

	public HitEffect(int duration) {
		this.duration = duration;
	}

	public void start(int value) {
		this.value = value;
		this.remaining = this.duration;
		this.frameIndex = 0;
		this.offsetIndex = 0;
	}

	public void tick() {
		// Once expired, every further tick clears the value again and sets the combo to 0.
		if (remaining <= 0) {
			value = 0;
			BattleManager.getInstance().setCombo(0);
			return;
		}

		remaining -= 1;
		frameIndex += 1;
		offsetIndex += 1;

		if (frameIndex > xOffsets.length - 1) {
			frameIndex = xOffsets.length - 1;
		}

		if (offsetIndex > yOffsets.length - 1) {
			offsetIndex = yOffsets.length - 1;
		}

	}

	public void paint(Graphics g, int baseX, int baseY) {
		if (remaining <= 0) {
			return;
		}
		if (value == 0) {
			return;
		}

		int starX = baseX;
		int starY = baseY;
		int numX = starX - 30;
		int numY = starY;

		// The star takes both its x and y shift from xOffsets: (-3, 3) before the first tick, (-1,
		// 1) after one, and (0, 0) from then on. The number uses yOffsets the same way, starting
		// 30 left of the star.
		starX += xOffsets[frameIndex][0];
		starY += xOffsets[frameIndex][1];

		starImage.drawFrame(g, 0, 0, starX, starY);

		numX += yOffsets[offsetIndex][0];
		numY += yOffsets[offsetIndex][1];

		int[] digits = Utils.toDigits( value);
		numberImage.draw(g, digits, numX, numY, 2, 40);
	}
}
