/*
 * Reads one enemy record, including its skill list, which readList decodes as SkillDef entries.
 */
package game.data;

import java.io.DataInputStream;
import java.util.Vector;

import game.skill.SkillDef;

public class EnemyData extends DataEntry  {
	public int imageId;
	public short spriteId;
	public short defense;
	public short growthId;
	public byte width;
	public byte moveSpeed;
	public int range;
	public boolean elite;
	public String name;
	public short lootPack;
	public Vector skills;
	
	/**
	 * Gives skills a non-null empty Vector until read replaces it.
	 */
	public EnemyData(){
		this.skills = new Vector();
	}

	public DataEntry create() {
		return new EnemyData();
	}

	public void read(DataInputStream in) throws Exception {
		this.id =  in.readShort();
		this.imageId =  in.readInt();
		this.spriteId =  in.readShort();
		this.defense =  in.readShort();
		this.growthId =  in.readShort();
		this.width =  in.readByte();
		this.moveSpeed =  in.readByte();
		this.range =  in.readShort();
		// range keeps the square of the stored value; for example, 30 becomes 900.
		this.range *= this.range;
		this.elite =  in.readBoolean();
		this.name =  in.readUTF();
		this.lootPack =  in.readShort();
		this.skills =  DataEntry.readList(in,new SkillDef());
	}

}
