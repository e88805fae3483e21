/*
 * Base for owner-driven skills. It holds the owner, target, a range, a delay-derived timer,
 * priority and a finished flag. reset clears finished, reloads timer from delay and calls the
 * subclass hook. Subclasses decide readiness and per-update behaviour.
 */
package game.skill;

import game.battle.Actor;

public abstract class Skill {
	
	protected Actor owner;
	
	protected Actor target;
	
	/**
	 * Stored squared so inRange can compare against Actor.distanceSquared directly: a range of 5
	 * stores 25.
	 */
	private int rangeSq;
	
	private boolean finished;
	
	private int delay;
	
	private byte priority;
	
	protected int timer;
	
	public void setOwner(Actor npc) {
		owner = npc;
	}
	
	public void setTarget(Actor entity) {
		target = entity;
	}
	
	public void setRange(int range) {
		rangeSq = range * range;
	}
	
	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	/**
	 * Narrowed to a byte, so values above 127 wrap: 200 reads back as -56.
	 */
	public void setPriority(int priority) {
		this.priority = (byte)priority;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public void reset() {
		finished = false;
		timer = delay;
		onReset();
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	protected void finish() {
		finished = true;
	}
	
	public void tick() {
		timer--;
	}
	
	public abstract boolean isReady();
	
	protected boolean inRange() {
		// A skill with no target always counts as in range.
		if (target == null) {
			return true;
		}
		return Actor.distanceSquared(target, owner) <= rangeSq;
	}
	
	public abstract void update();
	
	protected void applyParams(int[] params) {
	}
	
	protected abstract void onReset();
	
}
