/*
 * Base for binary records: read fills an entry from a stream, and create returns a blank entry of
 * the same type, so any instance can act as a prototype for bulk loading. Each static helper reads
 * a signed short count, then that many elements.
 */
package game.data;

import java.io.DataInputStream;
import java.util.Vector;

public abstract class DataEntry {
	public short id;

	public abstract void read(DataInputStream in) throws Exception;

	public abstract DataEntry create();

	public static short[] readShortArray(DataInputStream in) throws Exception {
		// A negative count throws NegativeArraySizeException; zero gives an empty array.
		short[] r = new short[in.readShort()];

		for (int i = 0; i < r.length; i++) {
			r[i] = in.readShort();
		}

		return r;
	}

	public static int[] readIntArray(DataInputStream in) throws Exception {
		int[] r = new int[in.readShort()];

		for (int i = 0; i < r.length; i++) {
			r[i] = in.readInt();
		}

		return r;
	}

	public static String[] readStringArray(DataInputStream in) throws Exception {
		String[] r = new String[in.readShort()];

		for (int i = 0; i < r.length; i++) {
			r[i] = in.readUTF();
		}

		return r;
	}

	public static Vector readList(DataInputStream in, DataEntry proto) throws Exception {
		// A negative count here just yields an empty Vector, because the loop never runs.
		int count = in.readShort();
		Vector v = new Vector();

		for (int i = 0; i < count; i++) {
			DataEntry e = proto.create();
			e.read(in);
			v.addElement(e);
		}

		return v;
	}
}
