package game.data;

import java.io.DataInputStream;
import java.util.Vector;

import game.skill.SkillDef;

public class EnemyData extends DataEntry  {
	public int exp;
	public short attack;
	public short defense;
	public short agility;
	public byte width;
	public byte height;
	public int range;
	public boolean flying;
	public String name;
	public short spriteId;
	public Vector skills;
	
	public EnemyData(){
		this.skills = new Vector();
	}

	public DataEntry create() {
		return new EnemyData();
	}

	public void read(DataInputStream in) throws Exception {
		this.id =  in.readShort();
		this.exp =  in.readInt();
		this.attack =  in.readShort();
		this.defense =  in.readShort();
		this.agility =  in.readShort();
		this.width =  in.readByte();
		this.height =  in.readByte();
		// Range is stored squared, e.g. 5 becomes 25, so it can be compared against squared
		// distances without a square root.
		this.range =  in.readShort();
		this.range *= this.range;
		this.flying =  in.readBoolean();
		this.name =  in.readUTF();
		this.spriteId =  in.readShort();
		// This replaces the empty Vector made in the constructor.
		this.skills =  DataEntry.readList(in,new SkillDef());
	}

}
