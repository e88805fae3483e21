package game.actor;

import java.io.DataInputStream;

import game.data.DataEntry;

/**
 * Spawn or waypoint record stored as three shorts, read in the order x, y, type.
 */
public class SpawnData extends DataEntry
{
	public short tileX;
	public short tileY;
	public short tileType;

	/**
	 * Factory used by list readers so that each entry is filled in through read().
	 */
	public DataEntry create()
	{
		return new SpawnData();
	}

	public SpawnData()
	{
	}

	public SpawnData(int x,int y,int type)
	{
		this.tileX=(short)x;
		this.tileY=(short)y;
		this.tileType=(short)type;
	}

	public void read(DataInputStream io) throws Exception
	{
		tileX=io.readShort();
		tileY=io.readShort();
		tileType=io.readShort();
	}
}
