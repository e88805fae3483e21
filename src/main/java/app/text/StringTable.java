package app.text;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Strings kept under int keys. One key may hold several strings (the lines of a TextBox entry);
 * UiRenderer keeps each colour tag ("y1") under its colour, which TextFormatter looks up by tag.
 */
public class StringTable {
    private Hashtable byKey = new Hashtable();
    private Hashtable keyByValue = new Hashtable();

    public StringTable() {
    }

    /**
     * Appends value to the strings of key.
     */
    public void put(String value, int key) {
        Integer k = new Integer(key);
        Vector v = (Vector) byKey.get(k);
        if (v == null) {
            v = new Vector();
            byKey.put(k, v);
        }
        v.addElement(value);
        // A value put under several keys maps back to the last of them. The same value put twice
        // under one key appears twice in getStrings.
        keyByValue.put(value, k);
    }

    /**
     * Every string put under key, in the order put; null when there is none.
     */
    public String[] getStrings(int key) {
        Vector v = (Vector) byKey.get(new Integer(key));
        if (v == null) {
            return null;
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    /**
     * Whether value was put under some key.
     */
    boolean contains(String value) {
        return keyByValue.containsKey(value);
    }

    /**
     * The key value was last put under; only valid when contains(value).
     */
    int keyOf(String value) {
        // Throws NullPointerException for a value never put.
        return ((Integer) keyByValue.get(value)).intValue();
    }
}
