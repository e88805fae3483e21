/*
 * Maps int keys to objects through a Hashtable, wrapping each key in an Integer so equal ints find
 * the same entry. keys() enumerates those Integer objects.
 */
package app.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class IntKeyMap
{
	private Hashtable map = new Hashtable();

	/**
	 * Returns the value the key held before, or null if the key was new.
	 */
	public Object put(int key, Object value)
	{
		Integer k = new Integer(key);
		return map.put(k, value);
	}

	public Object get(int key)
	{
		Integer k = new Integer(key);
		return map.get(k);
	}

	public Object remove(int key)
	{
		Integer k = new Integer(key);
		return map.remove(k);
	}

	public void clear()
	{
		map.clear();
	}

	public Enumeration keys()
	{
		return map.keys();
	}

	public int size()
	{
		return map.size();
	}

	public String toString()
	{
		return map.toString();
	}
}
