/*
 * A skill that waits a few updates, then sets the owner's action, faces the target and hits on
 * every update until the animation ends. SkillFactory builds it for kind 1, with params[0] as the
 * action.
 */
package game.skill;

import game.battle.Entity;

import app.geometry.Rect;

public class DelayedSkill extends Skill {
	
	private byte action;
	
	private int countdown;
	
	protected void onReset() {
		countdown = 3;
	}
	
	/**
	 * After reset, the third call reaches 0 and starts the action. Later calls go negative, cast
	 * each update, then finish and restore action 1.
	 */
	public void update() {
		countdown--;
		if (countdown == 0) {
			owner.setAction(action);
			owner.faceTowards((Entity)target);
		} else if (countdown <= 0) {
			castSkill();
			if (owner.animator.isDone()) {
				finish();
				owner.setAction((byte) 1);
			}
		}
	}
	
	protected void applyParams(int[] params) {
		action = (byte)params[0];
	}
	
	/**
	 * Returns false until update has counted the countdown down to 0 or below, and while the
	 * target is out of range.
	 */
	public boolean isReady() {
		if (countdown > 0) {
			return false;
		}
		if (!inRange()) {
			return false;
		}
		return true;
	}
	
	private void castSkill() {
		Rect hitbox = owner.animator.getHitRect(0);
		if (hitbox != null) {
			owner.hitTarget(target, hitbox, owner.createAttack(), null);
		}
	}
}
