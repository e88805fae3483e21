package game.skill;

import game.battle.Actor;

public class SkillFactory {
	
	/**
	 * Only kind 1 is built; any other kind returns null. cost becomes the delay, level the
	 * priority and power the range.
	 */
	public static Skill create(Actor owner, SkillDef def) {
		Skill skill = null;
		switch (def.kind) {
			case 1: {
				Skill delayed = new DelayedSkill();
				skill = delayed;
				skill.setOwner(owner);
				skill.setDelay(def.cost);
				skill.setPriority(def.level);
				skill.setRange(def.power);
				skill.applyParams(def.targets);
				break;
			}
		}
		return skill;
	}
}
