/*
 * Holds an integer kept within 0..maxValue and passes each change to ValueListener objects along
 * with the value it replaced. increase, decrease and reset all go through setValue, so every path
 * clamps and notifies.
 */
package app.util;

import java.util.Vector;

public class BoundedCounter
{
	private int previousValue;
	private int value;
	private int maxValue;
	private int absoluteMax = Integer.MAX_VALUE;
	private Vector listeners;

	public BoundedCounter()
	{
		maxValue = absoluteMax;
	}

	public void setValue(int newValue)
	{
		// Out-of-range input is clamped. With maxValue 10, setValue(15) stores 10 and setValue(-3)
		// stores 0.
		if (newValue > maxValue)
			newValue = maxValue;
		else if (newValue < 0)
			newValue = 0;

		// Listeners are called on every set, even when the clamped value equals the old one.
		previousValue = value;
		value = newValue;
		notifyListeners();
	}

	public void notifyListeners()
	{
		if (listeners != null)
		{
			int len = listeners.size();
			for (int i = 0; i < len; i++)
			{
				ValueListener l = (ValueListener) listeners.elementAt(i);
				l.onValueChanged(value, previousValue);
			}
		}
	}

	public int getValue()
	{
		return value;
	}

	public void increase(int amount)
	{
		setValue(value + amount);
	}

	public void decrease(int amount)
	{
		setValue(value - amount);
	}

	public void reset()
	{
		setValue(maxValue);
	}

	public boolean isAtMax()
	{
		if (value >= maxValue)
		{
			return true;
		}
		return false;
	}

	/**
	 * The maximum is kept at 1 or more. Lowering it does not re-clamp the current value, so
	 * isAtMax can then see a value above the maximum.
	 */
	public void setMaxValue(int max)
	{
		if (max < 1)
			max = 1;
		else if (max > absoluteMax)
			max = absoluteMax;
		maxValue = max;
	}

	public int getMaxValue()
	{
		return maxValue;
	}

}
