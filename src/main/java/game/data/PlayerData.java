/*
 * Reads one playable character record: base stats, an Attribute list, growth values and an unlock
 * table.
 */
package game.data;

import java.io.DataInputStream;
import java.util.Vector;

import game.unit.combat.Attribute;

public class PlayerData extends DataEntry  {
	public short typeId;
	public short hp;
	public short mp;
	public short attack;
	public short defense;
	public short speed;
	public Vector skills;
	public short growRate;
	public short jumpHeight;
	public short maxLevel;
	public boolean[] unlocked;

	public DataEntry create() {
		return new PlayerData();
	}

	public void read(DataInputStream in) throws Exception {
		this.id =  in.readShort();
		// The stored type is one-based; for example, a file value of 3 becomes 2.
		this.typeId =  (short) (in.readShort() - 1);
		this.hp =  in.readShort();
		this.mp =  in.readShort();
		this.attack =  in.readShort();
		this.defense =  in.readShort();
		this.speed =  in.readShort();
		this.skills =  DataEntry.readList(in,new Attribute());
		this.growRate =  in.readShort();
		this.jumpHeight =  in.readShort();
		this.maxLevel =  in.readShort();
		// The table size comes first, then a counted list of indices to set true; an index outside
		// that size throws and aborts the read.
		this.unlocked =  new boolean[in.readShort()];

		short[] values =  DataEntry.readShortArray(in);

		for (int i = 0; i < values.length; i++) {
			this.unlocked[values[i]] = true;
		}
	}
}
