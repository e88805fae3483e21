/*
 * Holds one boss record read from a binary stream: scalar stats followed by three Attribute
 * blocks, one for each phase.
 */
package game.data;

import java.io.DataInputStream;

import game.unit.combat.Attribute;

public class BossData extends DataEntry {
	public int bossHp;
	public int bossExp;
	public short phaseCount;
	public short attackSpeed;
	public short moveSpeed;
	public short rageTurn;
	public short summonId;
	public short summonCount;
	public short dropId;
	public Attribute phaseOne;
	public Attribute phaseTwo;
	public Attribute phaseThree;

	/**
	 * The phase objects exist before read runs, so read fills them in place rather than replacing
	 * them.
	 */
	public BossData() {
		this.phaseOne = new Attribute();
		this.phaseTwo = new Attribute();
		this.phaseThree = new Attribute();
	}

	public DataEntry create() {
		return new BossData();
	}

	public void read(DataInputStream in) throws Exception {
		this.id =  in.readShort();
		this.bossHp =  in.readInt();
		this.bossExp =  in.readInt();
		this.phaseCount =  in.readShort();
		this.attackSpeed =  in.readShort();
		this.moveSpeed =  in.readShort();
		this.rageTurn =  in.readShort();
		// The stream order is summonCount, dropId, then summonId, which differs from the field
		// order above.
		this.summonCount =  in.readShort();
		this.dropId =  in.readShort();
		this.summonId =  in.readShort();
		this.phaseOne.read(in);
		this.phaseTwo.read(in);
		this.phaseThree.read(in);
	}
}
