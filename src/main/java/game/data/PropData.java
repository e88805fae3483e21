/*
 * Describes an item record read from a stream, with an optional linked equipment record, checks on
 * that link, and a check on whether the item can be used.
 */
package game.data;

import java.io.DataInputStream;

import game.battle.BattleManager;

public class PropData extends DataEntry  {
	public short kind;
	public int value;
	public short level;
	public int duration;
	public short slot;
	public String name;
	public String description;
	public int cost;
	public int effect;
	public short minLevel;
	public ArmData arm;
	public byte flag;
	public short iconId;

	public DataEntry create() {
		return new PropData();
	}

	public void read(DataInputStream in) throws Exception {
		this.id = in.readShort();
		this.name = in.readUTF();
		this.kind = in.readShort();
		this.minLevel = in.readShort();
		this.value = in.readInt();
		this.level = in.readShort();
		this.slot = in.readShort();
		this.description = in.readUTF();
		this.duration = in.readInt();
		this.cost = in.readInt();
		this.effect = in.readInt();
		// The arm is resolved during reading, so the arm table in GameData must already be loaded.
		this.arm = GameData.getArm(in.readShort());
		this.flag = in.readByte();
		this.iconId = in.readShort();
	}

	public boolean hasArm() {
		return this.arm != null;
	}

	/**
	 * True only when an arm is linked and its slot type is 2.
	 */
	public boolean isArmBroken() {
		if (!this.hasArm())
			return false;

		if (this.arm.slotType == 2) {
			return true;
		}

		return false;
	}

	/**
	 * True when an arm is linked and its slot type is anything other than 2.
	 */
	public boolean isArmOk() {
		if (!this.hasArm())
			return false;

		return !this.isArmBroken();
	}

	public int getCost() {
		return this.cost;
	}

	/**
	 * Kinds 13 and 4 are never usable; all other kinds need the battle stats version to be at
	 * least minLevel.
	 */
	public boolean isUsable() {
		if ((this.kind == 13) || (this.kind == 4)) {
			return false;
		}

		if (BattleManager.getInstance().stats.version < this.minLevel) {
			return false;
		}

		return true;
	}

	public boolean hasArmData() {
		return this.hasArm();
	}
}
