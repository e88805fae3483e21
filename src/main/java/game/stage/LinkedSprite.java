/*
 * Moves an actor by a fixed offset each step, drags an optional child along with it, and calls
 * setActive(true) once it passes 100 beyond the map edge it is heading for.
 */
package game.stage;

import app.sprite.Animation;
import game.battle.Actor;

class LinkedSprite extends Actor {

	private LinkedSprite child;

	private int childOffset;

	LinkedSprite(Animation animator) {
		this.animator=animator;
		expandBounds();
	}

	void configure(int xd, int yd, int yOffset) {
		setOffset(xd, yd);
		this.childOffset = yOffset;

	}

	@Override
	public void step() {
		moveBy(getOffsetX(), getOffsetY());
		if (child != null) {
			// For example, a childOffset of 120 places the child at (x+60, y+120).
			child.setPosition(getX() + (childOffset / 2), getY()
					+ childOffset);
		}
		if (getOffsetX() > 0) {
			if (getX() > map.getWidth() + 100) {
				setActive(true);
			}
		} else {
			// A zero horizontal offset also takes this branch.
			if (getX() < -100) {
				setActive(true);
			}
		}

	}
	@Override
	public void setActive(boolean active) {
		// The child, when present, always mirrors this actor's active state.
		super.setActive(active);
		if (child != null) {
			child.setActive(active);
		}
	}

	@Override
	protected void applyPose(byte g, byte p) {
		
	}

	

}
