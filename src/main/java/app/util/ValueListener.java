/*
 * Callback that receives a counter's new value and the value it replaced.
 */
package app.util;

public interface ValueListener
{
	void onValueChanged(int value, int lastValue);
}
