package game.skill;

import game.battle.Actor;

public class SkillFactory {
	
	/**
	 * Only kind 1 is built; any other kind returns null.
	 */
	public static Skill create(Actor owner, SkillDef def) {
		Skill skill = null;
		switch (def.kind) {
			case 1: {
				skill = new DelayedSkill();
				skill.setOwner(owner);
				skill.setDelay(def.delay);
				skill.setPriority(def.priority);
				skill.setRange(def.range);
				skill.applyParams(def.params);
				break;
			}
		}
		return skill;
	}
}
