package calendar;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

public class DateFormatterTest {

    @Test
    public void formatsTheLocalDateAndTime() {
        // This sets the default zone for the whole JVM, so later tests in the same run see it too.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // 1970-01-01 20:00 UTC is already Friday 2 January at 04:00 in a zone eight hours ahead.
        assertEquals("Fri Jan 02 04:00:00 GMT+08:00 1970", DateFormatter.format(20L * 3600000L));
    }
}
