/*
 * Plays a short four-frame animation for a battle entity, choosing one of three frame sequences by
 * kind. loadImages fills the shared image array once. init then picks the sequence, position and
 * digit data, and step walks through frames 1 to 4 before calling setActive(true). render draws
 * the current image shifted by the offset for that frame.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;

import app.sprite.Animation;
import app.util.Utils;
import game.ImageCache;
import game.battle.BattleState;
import game.battle.Entity;

public class AnimatedSprite extends Entity implements BattleState {

	private static final byte[] upFrames = { 3, 3, 4, 4, 4, 4, 3, 3 };
	private static final byte[] downFrames = { 0, 0, 1, 1, 2, 2, 1, 0 };
	private static final byte[] idleFrames = { 6, 6, 7, 7, 8, 8, 7, 6 };
	/**
	 * Indexed by frame minus one; only the first four rows are reached, because frame stays in
	 * 1..4.
	 */
	private static final byte[][] frameOffsets = { { 0, -2 }, { 0, -4 },
			{ 0, -6 }, { 0, -8 }, { 0, -10 }, { 0, -12 }, { 0, -13 },
			{ 0, -14 } };
	private static final byte[] frameDurations = { 0, 0, 0, 0, 0, 0 };

	private byte[] activeFrames;
	private int[] xs;
	private int[] ys;
	private byte mode;

	private static Animation[] frameImages;
	private byte frame;
	private int frameTicks;

	private void setFrame(byte frame) {
		this.frame = frame;
		this.frameTicks = frameDurations[frame - 1];
	}

	public static void loadImages() {
		int[] frames = new int[] { 2101001, 2101002, 2101003, 2101004,
				2101005, 2101006, 2101007, 2101008, 2101009 };

		ImageCache.loadFrames("/r21", frames, null, false);

		// Sequence values range from 0 to 8, matching the nine images loaded here, so loadImages
		// must run before any render.
		frameImages = new Animation[frames.length];

		for (int i = 0; i < frameImages.length; i++) {
			frameImages[i] = ImageCache.getPair(frames[i]);
		}
	}
	public void init(int mask, byte animKind,
			int x, int y) {
		this.mode = animKind;


		// Any other animKind leaves activeFrames unchanged, which is null on a new instance.
		switch (this.mode) {
		case ANIM_ASCEND:
			activeFrames = upFrames;
			break;
		case ANIM_DESCEND:
			activeFrames = downFrames;
			break;
		case ANIM_IDLE:
			activeFrames = idleFrames;
			break;
		}

		xs = Utils.toDigits(mask);
		ys = Utils.toDigits(mask);

		setPosition(x, y);
		setFrame((byte) 1);
		setActive(false);
	}

	/**
	 * With every duration at 0, successive steps move to frames 2, 3 and 4, then call
	 * setActive(true) on the fourth step; frameTicks drops by one after each step, so it is -1
	 * when the next step checks it.
	 */
	public void step() {
		if (isFinished()) {
			return;
		}

		switch (frame) {
		case 1:
			if (frameTicks <= 0) {
				setFrame((byte) 2);
			}
			break;
		case 2:
			if (frameTicks <= 0) {
				setFrame((byte) 3);
			}
			break;
		case 3:
			if (frameTicks <= 0) {
				setFrame((byte) 4);
			}
			break;
		case 4:
			if (frameTicks <= 0) {
				setActive(true);
			}
			break;
		}

		frameTicks -= 1;
	}

	public void render(Graphics g) {
		if (isFinished()) {
			return;
		}

		int idx = frame - 1;
		// For example, frame 2 of the ascend sequence draws image 3 shifted by (0, -4).
		byte imgIndex = activeFrames[idx];

		frameImages[imgIndex].draw(g, ys, posX
				+ frameOffsets[idx][0], posY + frameOffsets[idx][1],
				1, 33);
	}

	public BattleState next() {
		return new AnimatedSprite(
				);
	}

	public void update() {
	}

	public static final byte ANIM_ASCEND = 1;
	public static final byte ANIM_DESCEND = 2;
	public static final byte ANIM_IDLE = 3;
}
