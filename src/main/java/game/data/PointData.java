/*
 * Reads one id together with a short x, y coordinate pair.
 */
package game.data;

import java.io.DataInputStream;

public class PointData extends DataEntry {
	public short x;
	public short y;

	public void read(DataInputStream in) throws Exception {
		this.id = in.readShort();
		this.x = in.readShort();
		this.y = in.readShort();
	}

	public DataEntry create() {
		return new PointData();
	}
}
