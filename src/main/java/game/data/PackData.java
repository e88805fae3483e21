package game.data;

import java.io.DataInputStream;
import java.util.Vector;

import game.widget.UiRenderer;

public class PackData extends DataEntry {
	private byte count;
	private Vector items;
	public int price;

	public void read(DataInputStream in) throws Exception {
		this.id = in.readShort();
		this.count = in.readByte();
		this.items = DataEntry.readList(in, new PackItem());
		this.price = in.readInt();
	}

	public Vector availableItems() {
		int selected = 0;
		Vector result = new Vector();

		for (int i = 0; i < this.items.size(); i++) {
			PackItem item = (PackItem) this.items.elementAt(i);

			// Each item passes a roll taken against its chance out of 10000; the result stops once
			// count items have been picked, in list order.
			if ( UiRenderer.rollBelow(item.chance, 10000)) {
				selected += 1;
				result.addElement(item);

				if (selected >= this.count) {
					break;
				}
			}
		}

		return result;
	}

	public DataEntry create() {
		return new PackData();
	}
}
