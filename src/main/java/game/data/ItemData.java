/*
 * Reads one record: a counted list of Attribute entries followed by seven short values.
 */
package game.data;

import java.io.DataInputStream;
import java.util.Vector;

import game.unit.combat.Attribute;

public class ItemData extends DataEntry {
	public Vector entries;
	public short expA;
	public short expB;
	public short expC;
	public short cost;
	public short cooldown;
	public short spiritCost;
	public short spiritPerLevel;

	/**
	 * entries stays null until read runs, because no constructor sets it.
	 */
	public void read(DataInputStream in) throws Exception {
		this.id = in.readShort();
		this.entries = DataEntry.readList(in, new Attribute());
		this.expA = in.readShort();
		this.expB = in.readShort();
		this.expC = in.readShort();
		this.cost = in.readShort();
		this.cooldown = in.readShort();
		this.spiritCost = in.readShort();
		this.spiritPerLevel = in.readShort();
	}

	public DataEntry create() {
		return new ItemData();
	}
}
