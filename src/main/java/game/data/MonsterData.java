/*
 * Reads one record made of an id, hit points, speed and a counted array of short drop ids.
 */
package game.data;

import java.io.DataInputStream;

public class MonsterData extends DataEntry {
	public int hp;
	public short speed;
	public short[] drops;

	public void read(DataInputStream in) throws Exception {
		this.id = in.readShort();
		this.hp = in.readInt();
		this.speed = in.readShort();
		this.drops = DataEntry.readShortArray(in);
	}

	public DataEntry create() {
		return new MonsterData();
	}
}
