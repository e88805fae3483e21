/*
 * Decodes one equipment record (an id, a slot type byte and 14 int stats) and maps its slot type
 * code to a slot position.
 */
package game.data;

import java.io.DataInputStream;

public class ArmData extends DataEntry {
	public int[] stats;
	public byte slotType;

	public DataEntry create() {
		return new ArmData();
	}

	public void read(DataInputStream in) throws Exception {
		this.id = in.readShort();
		this.slotType = in.readByte();
		this.stats = new int[14];

		for (int i = 0; i < stats.length; i++) {
			this.stats[i] = in.readInt();
		}
	}

	/**
	 * Codes 2, 3, 4, 5 and 1 map to 0 through 4 in that order; any other code gives -1.
	 */
	public int slotIndex() {
		switch (slotType) {
		case 3:
			return 1;
		case 5:
			return 3;
		case 4:
			return 2;
		case 1:
			return 4;
		case 2:
			return 0;
		default:
			return -1;
		}
	}
}
