package game.skill;

import game.data.DataEntry;

import java.io.DataInputStream;

/**
 * Field order in read must match the data file byte for byte.
 */
public class SkillDef extends DataEntry {
	public byte kind;

	public short cost;

	public short power;

	public byte level;

	public int[] targets;

	public DataEntry create() {
		return new SkillDef();
	}

	public void read(DataInputStream in) throws Exception {
		kind = in.readByte();
		cost = in.readShort();
		power = in.readShort();
		level = in.readByte();
		// kind selects the skill class; see SkillFactory for how the other fields are used.
		targets = readIntArray(in);
	}
}
