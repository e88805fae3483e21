package game.data;

import java.io.DataInputStream;
import java.util.Vector;

import game.unit.combat.Attribute;

public class ItemData extends DataEntry {
	public Vector entries;
	public short minLevel;
	public short maxLevel;
	public short rarity;
	public short cost;
	public short power;
	public short durability;
	public short weight;

	/**
	 * Field order must match the file exactly: id, then the attribute list, then seven shorts.
	 */
	public void read(DataInputStream in) throws Exception {
		this.id = in.readShort();
		this.entries = DataEntry.readList(in, new Attribute());
		this.minLevel = in.readShort();
		this.maxLevel = in.readShort();
		this.rarity = in.readShort();
		this.cost = in.readShort();
		this.power = in.readShort();
		this.durability = in.readShort();
		this.weight = in.readShort();
	}

	public DataEntry create() {
		return new ItemData();
	}
}
