/*
 * Formats a millisecond instant as a fixed-layout date string in the default time zone. format
 * calls computeFields, which adds the zone's raw offset and has computeDate split the day count
 * into year, month, day and weekday, then adds any daylight shift and splits the time of day into
 * its parts. Every result lands in the static calendarFields array, which format reads back
 * through getField, so each call overwrites the fields of the previous one.
 */
package calendar;

import java.util.TimeZone;

public class DateFormatter {

    /**
     * Cumulative days before each zero-based month in a common year; the leap table adds one from
     * March on.
     */
    private static final int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private static final int[] daysBeforeMonthLeap = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};

    static String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    static String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Slots 1, 2, 5 and 7 hold year, zero-based month, day of month and weekday 1 to 7 from
     * Sunday; 9 to 14 hold the time parts, as in java.util.Calendar's field numbering.
     */
    private static int[] calendarFields = new int[15];

    private static boolean[] calendarFieldSet = new boolean[15];

    private static TimeZone timeZone;

    private static void computeFields(long millis) {
        if (timeZone == null)
            timeZone = TimeZone.getDefault();
        int offset = timeZone.getRawOffset();
        long local = millis + offset;
        // If adding the offset wrapped past the long range, the value is clamped to the extreme of
        // the original sign.
        if (millis > 0L && local < 0L && offset > 0)
            local = Long.MAX_VALUE;
        else if (millis < 0L && local > 0L && offset < 0)
            local = Long.MIN_VALUE;
        computeDate(local);
        // Truncating division leaves a negative remainder before the epoch; adding a day fixes it,
        // e.g. -1000 becomes 86399000.
        int millisOfDay = (int) (local - local / 86400000L * 86400000L);
        if (millisOfDay < 0)
            millisOfDay = (int) (millisOfDay + 86400000L);
        // getOffset gets era 1, the fields just computed and the time of day, and returns raw plus
        // daylight offset; subtracting the raw part leaves only the daylight shift.
        int dstOffset = timeZone.getOffset(1, calendarFields[1], calendarFields[2], calendarFields[5], calendarFields[7], millisOfDay);
        dstOffset -= offset;
        int time = millisOfDay + dstOffset;
        // When the daylight shift crosses midnight, the date is recomputed from the shifted
        // instant and the time wrapped back by one day.
        if (time >= 86400000L) {
            long shifted = local + dstOffset;
            time -= 86400000L;
            if (local > 0L && shifted < 0L && dstOffset > 0)
                shifted = Long.MAX_VALUE;
            else if (local < 0L && shifted > 0L && dstOffset < 0)
                shifted = Long.MIN_VALUE;
            computeDate(shifted);
        }
        // Example: 47107250 gives millisecond 250, second 7, minute 5, hour 13, then 1 at slot 9
        // and 1 on the 12-hour clock.
        calendarFields[14] = time % 1000;
        time /= 1000;
        calendarFields[13] = time % 60;
        time /= 60;
        calendarFields[12] = time % 60;
        time /= 60;
        calendarFields[11] = time;
        calendarFields[9] = time / 12;
        calendarFields[10] = time % 12;
    }

    // Gregorian dates from the 1582 cutover on, Julian calendar before it
    private static final void computeDate(long millis) {
        int year;
        int dayOfYear;
        boolean leap;
        int pad = 0;
        if (millis >= -12219292800000L) {
            long days = toJulianDay(millis) - 1721426L;
            int rem[] = new int[1];
            int x400 = floorDivRem(days, 146097, rem);
            int x100 = floorDivRem(rem[0], 36524, rem);
            int x4 = floorDivRem(rem[0], 1461, rem);
            int x1 = floorDivRem(rem[0], 365, rem);
            year = 400 * x400 + 100 * x100 + 4 * x4 + x1;
            dayOfYear = rem[0];
            // A quotient of 4 marks the last day of a 400- or 4-year cycle, which belongs to the
            // year already counted, so its zero-based day is 365 and the year is not advanced.
            if (x100 == 4 || x1 == 4) {
                dayOfYear = 365;
            } else {
                year++;
            }
            leap = (year & 3) == 0 && (year % 100 != 0 || year % 400 == 0);
            calendarFields[7] = (int) ((days + 1L) % 7L);
        } else {
            // Days count from Julian 0001-01-01; 4*days+1464 floored by 1461 inserts one leap day
            // every four years, so day 364 is still year 1 and day 365 starts year 2.
            long days = toJulianDay(millis) - 1721424L;
            year = (int) floorDiv(4L * days + 1464L, 1461L);
            dayOfYear = (int) (days - (365 * (year - 1) + floorDiv(year - 1, 4)));
            leap = (year & 3) == 0;
            calendarFields[7] = (int) ((days - 1L) % 7L);
        }
        // From March on the pad lines days up with the 367/12 month formula: common-year day 59
        // plus 2 gives (12*61+6)/367 = 2, March, date 1.
        if (dayOfYear >= (leap ? 60 : 59)) {
            pad = leap ? 1 : 2;
        }
        final int month = (12 * (dayOfYear + pad) + 6) / 367;
        final int date = dayOfYear - (leap ? daysBeforeMonthLeap[month] : daysBeforeMonth[month]) + 1;
        // Day 0 is a Monday in the Gregorian count and a Saturday in the Julian one; Java's %
        // keeps the sign, so remainders 0 to 6 get 1 and -6 to -1 get 8, giving 1 to 7.
        if (calendarFields[7] >= 0) {
            calendarFields[7] += 1;
        } else {
            calendarFields[7] += 8;
        }
        calendarFields[1] = year;
        // Years at or below zero are stored as 1 minus the year, so 0 becomes 1 and -1 becomes 2.
        if (calendarFields[1] < 1) {
            calendarFields[1] = 1 - calendarFields[1];
        }
        calendarFields[2] = month;
        calendarFields[5] = date;
    }

    private static int getField(final int n) {
        return calendarFields[n];
    }

    // Formats as "Day Mon dd hh:mm:ss Zone yyyy"
    public static String format(final long millis) {
        computeFields(millis);
        final int weekday = getField(7);
        final int month = getField(2);
        final int day = getField(5);
        final int hour = getField(11);
        final int minute = getField(12);
        final int second = getField(13);
        final int year = getField(1);
        final String yearText = Integer.toString(year);
        String id = timeZone.getID();
        if (id == null) {
            id = "";
        }
        final StringBuffer sb = new StringBuffer(25 + id.length() + yearText.length());
        sb.append(DateFormatter.dayNames[weekday - 1]).append(' ');
        sb.append(DateFormatter.monthNames[month]).append(' ');
        appendTwoDigits(sb, day).append(' ');
        appendTwoDigits(sb, hour).append(':');
        appendTwoDigits(sb, minute).append(':');
        appendTwoDigits(sb, second).append(' ');
        if (id.length() > 0) {
            sb.append(id).append(' ');
        }
        appendFourDigits(sb, year);
        return sb.toString();
    }

    private static final StringBuffer appendFourDigits(final StringBuffer sb, final int n) {
        // Values 0 to 999 are padded to four digits, e.g. 7 to "0007"; other values are written as
        // they are.
        if (n >= 0 && n < 1000) {
            sb.append('0');
            if (n < 100) {
                sb.append('0');
            }
            if (n < 10) {
                sb.append('0');
            }
        }
        sb.append(n);
        return sb;
    }

    static final StringBuffer appendTwoDigits(final StringBuffer sb, final int n) {
        if (n < 10) {
            sb.append('0');
        }
        sb.append(n);
        return sb;
    }

    private static final long toJulianDay(final long n) {
        // Adds the Julian day number of the epoch day to the floored whole-day count, so -1 ms
        // maps to 2440587.
        return 2440588L + floorDiv(n, 86400000L);
    }

    private static final long floorDiv(final long n, final long n2) {
        // For negative n and a positive divisor, (n+1)/n2 - 1 rounds toward negative infinity:
        // -1/4 gives -1, -4/4 gives -1, -5/4 gives -2.
        return (n >= 0L) ? (n / n2) : ((n + 1L) / n2 - 1L);
    }

    private static final int floorDiv(final int n, final int n2) {
        return (n >= 0) ? (n / n2) : ((n + 1) / n2 - 1);
    }

    /**
     * Returns the floored quotient and writes a non-negative remainder to array[0], e.g. -1 and
     * 365 give quotient -1, remainder 364.
     */
    private static final int floorDivRem(final int n, final int n2, final int[] array) {
        if (n >= 0) {
            array[0] = n % n2;
            return n / n2;
        }
        final int n3 = (n + 1) / n2 - 1;
        array[0] = n - n3 * n2;
        return n3;
    }

    private static final int floorDivRem(final long n, final int n2, final int[] array) {
        if (n >= 0L) {
            array[0] = (int) (n % n2);
            return (int) (n / n2);
        }
        final int n3 = (int) ((n + 1L) / n2 - 1L);
        array[0] = (int) (n - n3 * n2);
        return n3;
    }
}
