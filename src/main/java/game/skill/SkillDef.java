/*
 * Skill definition record read from a data stream; SkillFactory turns it into a Skill.
 */
package game.skill;

import game.data.DataEntry;

import java.io.DataInputStream;

public class SkillDef extends DataEntry {
	public byte kind;

	public short delay;

	public short range;

	public byte priority;

	public int[] params;

	public DataEntry create() {
		return new SkillDef();
	}

	/**
	 * Field order is fixed: byte kind, short delay, short range, byte priority, then the params
	 * int array.
	 */
	public void read(DataInputStream in) throws Exception {
		kind = in.readByte();
		delay = in.readShort();
		range = in.readShort();
		priority = in.readByte();
		params = readIntArray(in);
	}
}
