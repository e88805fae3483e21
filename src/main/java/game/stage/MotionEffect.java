/*
 * Fixed-point particle that moves each step along a heading that wanders randomly. configure
 * places it, sets its life and heading, and sets the distance it covers per step.
 */
package game.stage;

import game.battle.BattleState;

import app.math.Fixed;
import app.math.FixedMath;
import app.sprite.Animation;
import app.util.Utils;

import javax.microedition.lcdui.Graphics;

public class MotionEffect implements BattleState {

	private Fixed posX;

	private Fixed posY;

	/**
	 * Holds the heading angle fed to sin and cos.
	 */
	private Fixed speed;

	/**
	 * Holds the distance moved per step.
	 */
	private Fixed accel;

	private int life;

	private Animation sprite;

	public MotionEffect() {
		posX = new Fixed();
		posY = new Fixed();
		speed = new Fixed();
		accel = new Fixed();
	}

	public void setSprite(Animation sprite) {
		this.sprite = sprite;
	}

	public Animation getSprite() {
		return sprite;
	}

	private int currentX() {
		return posX.value();
	}

	private int currentY() {
		return posY.value();
	}

	public void update() {
	}

	public void step() {
		// Adds an offset of randomBelow(30) - 15 to the heading each step, which makes the path
		// wobble.
		int jitter = Utils.randomBelow(30);
		int signed = jitter - 15;
		Fixed jitterValue = new Fixed(signed);

		speed = FixedMath.add(speed, jitterValue);

		Fixed dx = FixedMath.multiply(FixedMath.sin(speed), accel);
		Fixed dy = FixedMath.multiply(FixedMath.cos(speed), accel);

		posX = FixedMath.add(posX, dx);
		posY = FixedMath.add(posY, dy);
		life--;
	}

	public void render(Graphics g) {
		sprite.drawAt(g, currentX(), currentY());
	}

	/**
	 * Finished only after life drops below 0, so a life of 100 gives 101 steps.
	 */
	public boolean isFinished() {
		return life < 0;
	}

	public BattleState next() {
		return new MotionEffect();
	}

	public void configure(int startX, int startY, int life, int startAngle,
			int v) {
		posX.set(startX);
		posY.set(startY);
		this.life = life;
		speed.set(startAngle);
		accel.set(v);
	}
}
