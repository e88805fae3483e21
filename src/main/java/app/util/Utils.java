/*
 * Static helpers for a small device. They cover decimal digit splitting, non-negative random ints,
 * overlap tests for rectangles given by x, y, width and height, one-record RMS persistence,
 * anchor-based alignment, in-place row sorting and binary search over int arrays,
 * Vector-of-Integer handling and byte array comparison. The only state is one shared Random.
 */
package app.util;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public abstract class Utils {

	private static Random random = new Random();

	private Utils() {
	}

	/**
	 * Digits come out least significant first, and the sign is dropped. 305 gives [5, 0, 3], and 0
	 * gives [0].
	 */
	public static int[] toDigits(int n) {

		if (n < 0) {
			n = -n;
		}

		int[] digits = new int[digitCount(n)];
		int index = 0;

		digits[index++] = n % 10;
		while ((n = n / 10) > 0) {
			digits[index++] = n % 10;
		}

		return digits;
	}

	public static int digitCount(int n) {
		if (n < 0) {
			n = -n;
		}

		// count starts at 1 so that 0 and single digits report one digit.
		int count = 1;
		while ((n = n / 10) > 0) {
			count++;
		}

		return count;
	}

	/**
	 * 返回下一个伪随机数
	 */
	public static int nextRandomInt() {
		// The left shift followed by an unsigned right shift clears the sign bit, which gives a
		// value in 0..2^31-1.
		return ((random.nextInt() << 1) >>> 1);
	}

	/**
	 * 返回下一个小于最大值的伪随机数
	 */
	public static int randomBelow(int max) {
		// max must be positive. The result lies in 0..max-1.
		return nextRandomInt() % max;
	}

	public static int randomRange(int min, int max) {
		// min is included and max is excluded. randomRange(5, 8) returns 5, 6 or 7.
		return randomBelow(max - min) + min;
	}

	/**
	 * 判断两个矩形是不是相交
	 */
	public static boolean rectsOverlap(int rect1_x, int rect1_y, int rect1_width,
			int rect1_height, int rect2_x, int rect2_y, int rect2_width,
			int rect2_height) {
		// The comparisons are strict, so rectangles whose edges touch count as overlapping. A
		// rectangle at x 0 with width 10 and one at x 10 return true.
		if ((rect2_y + rect2_height < rect1_y)
				|| (rect2_y > rect1_y + rect1_height))
			return false;

		if ((rect2_x + rect2_width < rect1_x)
				|| (rect2_x > rect1_x + rect1_width))
			return false;

		return true;
	}

	public static void fillArray(int[] array, int value) {
		for (int i = array.length - 1; i >= 0; i--) {
			array[i] = value;
		}
	}

	public static byte[] loadRecord(String name) {
		byte[] bytes = null;
		try {
			// The store is created if it is absent. Only record id 1 is read, and the result is
			// null when the store is empty or opening fails.
			RecordStore recordStore = RecordStore.openRecordStore(name, true);
			if (recordStore.getNumRecords() > 0) {
				bytes = recordStore.getRecord(1);
			}
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bytes;

	}

	public static void saveRecord(String name, byte[] bytes) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(name, true);
			// Record 1 is overwritten when it exists, so each store keeps a single record.
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, bytes, 0, bytes.length);
			} else {
				recordStore.addRecord(bytes, 0, bytes.length);
			}
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			} catch (Exception closeEx) {
			}
		}
	}

	public static int totalSpan(int itemW, int itemSpace, int numItems) {
		// Gaps go only between items. Three items 10 wide with spacing 2 give 3*12-2 = 34.
		return (itemW + itemSpace) * numItems - itemSpace;
	}

	public static int alignX(int x, int width, int anchor) {
		// With LEFT set, or with no horizontal bit at all, x is returned unchanged. HCENTER
		// subtracts half the width, and RIGHT subtracts the full width.
		if ((anchor & Graphics.LEFT) == 0) {
			if ((anchor & Graphics.HCENTER) != 0) {
				x -= (width >> 1);
			} else if ((anchor & Graphics.RIGHT) != 0) {
				x -= width;
			}
		}
		return x;
	}

	/**
	 * Uses the vertical anchor bits; baseline subtracts the descent below the baseline.
	 */
	public static int alignYWithFont(int y, int height, int anchor, Font font) {
		if ((anchor & Graphics.TOP) == 0) {
			if ((anchor & Graphics.VCENTER) != 0) {
				y -= (height >> 1);
			} else if ((anchor & Graphics.BOTTOM) != 0) {
				y -= height;
			} else if ((anchor & Graphics.BASELINE) != 0) {
				// The font's descent is its height minus its baseline position.
				y -= (height - (font.getHeight() - font.getBaselinePosition()));
			}
		}
		return y;
	}

	/**
	 * A selection sort that swaps whole rows in place. It reads the column count from the first
	 * row, so all rows should be at least that long. It returns false for a null array or a column
	 * out of range. Rows with equal keys may change their order.
	 */
	public static boolean sortRowsByColumn(int[][] source, int column,
			boolean inAscendingOrder) {
		if (source == null) {
			return false;
		}

		int totalColumns = source[0].length;

		if (column < 0 || column > totalColumns - 1) {
			return false;
		}

		int[] temp = new int[totalColumns];

		// selection sort
		for (int i = 0; i < source.length - 1; i++) {
			int winner = i;

			for (int j = i + 1; j < source.length; j++) {
				// winner tracks the smallest key for ascending order or the largest for
				// descending. Ties keep the earlier row.
				if (inAscendingOrder ? source[winner][column] > source[j][column]
						: source[winner][column] < source[j][column]) {
					winner = j;
				}
			}
			// swap rows
			for (int j = 0; j < totalColumns; j++) {
				temp[j] = source[i][j];
				source[i][j] = source[winner][j];
				source[winner][j] = temp[j];
			}
		}
		return true;
	}

	/**
	 * 二分查找: locate an integer in a sorted array
	 */
	public static int binarySearch(int[] sortedArray, int numberToFind) {
		int index = -1;

		// set up the upper and lower bounds
		int upper = sortedArray.length - 1;
		int lower = 0;
		while (upper >= lower) {
			// get the halfway point
			int middle = (upper + lower) >> 1;
			if (sortedArray[middle] == numberToFind) {
				index = middle;
				break;
			} else if (sortedArray[middle] < numberToFind) {
				// pick the upper half
				lower = middle + 1;
			} else {
				// pick the lower half
				upper = middle - 1;
			}
		}
		return index;
	}

	/**
	 * A linear scan, so the Vector must hold only Integers. It returns false and leaves the Vector
	 * unchanged when the value is already present.
	 */
	public static boolean addUniqueInt(Vector vector, int i) {
		for (int j = 0, size = vector.size(); j < size; j++) {
			if (i == getInt(vector, j)) {
				return false;
			}
		}
		vector.addElement(new Integer(i));
		return true;
	}

	public static int[] toIntArray(Vector vector) {
		int[] array = new int[vector.size()];
		for (int i = 0, size = array.length; i < size; i++) {
			array[i] = getInt(vector, i);
		}
		return array;
	}

	public static int getInt(Vector vector, int index) {
		return ((Integer) vector.elementAt(index)).intValue();
	}
	/**
	 * 判断两个byte数组是不是相同
	 */
	public static boolean bytesEqual(byte[] first, byte[] second) {
		 // The same reference, including two nulls, counts as equal. Exactly one null counts as
		 // unequal.
		 if (first == second) {
			 return true;
		 }
		 if (first == null || second == null) {
			 return false;
		 }
		 int len = first.length;
		 if (second.length != len) {
			 return false;
		 }
		 for (int i = 0; i < len; i++) {
			 if (first[i] != second[i]) {
				 return false;
			 }
		 }
		
		 return true;
		}

}
