/*
 * Pooled map actor that drifts along a fixed heading for a set number of steps, then switches to a
 * second pose and ends once that animation finishes. Movement is tracked in fixed point and copied
 * to the actor's position each step. x wraps across the viewport's horizontal span.
 */
package game.stage;

import game.GameWorld;
import game.battle.Actor;
import game.battle.BattleState;

import app.math.Fixed;
import app.math.FixedMath;
import app.sprite.Animation;
import app.util.Utils;

import app.map.Viewport;

import javax.microedition.lcdui.Graphics;

class MovingUnit extends Actor implements BattleState {
	private Fixed posX3;
	private Fixed posY3;
	private Fixed speed;
	private Fixed accel;
	/**
	 * Steps of drift remaining before the switch to action 25.
	 */
	private int waitTimer;

	public MovingUnit(Animation sprite) {
		posX3 = new Fixed();
		posY3 = new Fixed();
		speed = new Fixed();
		accel = new Fixed();
		animator = new Animation(sprite);
	}

	public void step() {
		switch (getAction()) {
		case 2:
			// Movement continues on the step the timer runs out; the switch to action 25 stops
			// drift from the next step.
			waitTimer--;
			if (waitTimer <= 0) {
				setAction((byte) 25);
			}

			Fixed dx = FixedMath.multiply(FixedMath.sin(speed), accel);
			Fixed dy = FixedMath.multiply(FixedMath.cos(speed), accel);

			posX3 = FixedMath.add(posX3, dx);
			posY3 = FixedMath.add(posY3, dy);

			setPosition(posX3.value(), posY3.value());
			break;
		case 25:
			if (animator.isDone()) {
				// Once the action 25 animation finishes, setActive(true) is called.
				setActive(true);
			}
		}
		// Wrap horizontally around the visible area.
		Viewport port = GameWorld.getInstance().viewport;
		// The wrapped x is only copied to the actor by the next action 2 step's setPosition.
		if (posX3.value() > port.getX() + port.getViewWidth()) {
			posX3.set(port.getX());
		} else if (posX3.value() < port.getX()) {
			posX3.set(port.getX() + port.getViewWidth());
		}

		advancePending();
	}

	public void configure(int startX, int startY, int timer, int angle, int v) {
		posX3.set(startX);
		posY3.set(startY);
		setPosition(startX, startY);
		waitTimer = timer;
		speed.set(angle);
		accel.set(v);
	}

	public void render(Graphics g) {
		int screenX = getScreenX();
		int screenY = getScreenY();
		animator.drawAt(g, screenX, screenY);
	}

	public BattleState next() {
		return new MovingUnit(animator);
	}

	/**
	 * Prepares a pooled unit for reuse by clearing active and returning it to the drift action.
	 */
	public void update() {
		setActive(false);
		setAction((byte) 2);
	}

	/**
	 * Drift uses frames from randomBelow(3) and action 25 uses frames from randomRange(3, 6), so
	 * pooled units vary in look.
	 */
	protected void applyPose(byte action, byte dir) {
		switch (action) {
		case 2:
			animator.setFrame(Utils.randomBelow(3));
			break;
		case 25:
			animator.setFrame(Utils.randomRange(3, 6));
		}
		;
	}
}
