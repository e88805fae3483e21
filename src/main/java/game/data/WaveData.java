/*
 * Reads one id together with a counted array of short item ids.
 */
package game.data;

import java.io.DataInputStream;

public class WaveData extends DataEntry {
	public short[] itemIds;

	public DataEntry create() {
		return new WaveData();
	}

	public void read(DataInputStream in) throws Exception {
		this.id = in.readShort();
		this.itemIds = DataEntry.readShortArray(in);
	}
}
