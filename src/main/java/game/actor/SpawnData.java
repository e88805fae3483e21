package game.actor;

import java.io.DataInputStream;

import game.data.DataEntry;

/**
 * A stop of a patrol route, stored as three shorts, read in the order x, y, waitFrames.
 */
public class SpawnData extends DataEntry
{
	public short x;
	public short y;
	public short waitFrames;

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

	public SpawnData(int x,int y,int waitFrames)
	{
		this.x=(short)x;
		this.y=(short)y;
		this.waitFrames=(short)waitFrames;
	}

	public void read(DataInputStream io) throws Exception
	{
		x=io.readShort();
		y=io.readShort();
		waitFrames=io.readShort();
	}
}
