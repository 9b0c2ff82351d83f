package com.dorvavan.services.cad.common.util;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Sets a French style default time zone with daylight saving rules.
 *
 */
public class FrenchTimeZone {

    /**
     * Sets the default time zone to GMT + 1 hour, starting date (start rule) is at 02h00, on the
     * last Sunday of the month of March, while ending date (end rule) is at 02h00, on the last
     * Sunday of the month of October.
     */
    public static void set() {
        // Offsets are in milliseconds, so 3,600,000 is one hour. In the rules, day -1 means the
        // last such weekday, and 7,200,000 is 02:00.
        SimpleTimeZone ltz = new SimpleTimeZone(+1000 * 60 * 60, "JJS");
        ltz.setStartRule(Calendar.MARCH, -1, Calendar.SUNDAY
                , 1000 * 60 * 60 * 2);
        ltz.setEndRule(Calendar.OCTOBER, -1, Calendar.SUNDAY
                , 1000 * 60 * 60 * 2);
        // This changes the default time zone for the whole JVM.
        TimeZone.setDefault(ltz);
    }

}
