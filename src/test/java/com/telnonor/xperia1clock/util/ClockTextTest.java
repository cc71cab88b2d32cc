/*
 * Checks ClockText's formatting on epoch-second inputs built by at(). Hours must be zero-padded in
 * 24-hour form and wrap to 12 in 12-hour form. Minutes and fractional hours must drop the seconds.
 * The AM/PM marker must switch at noon and be empty in 24-hour mode, and the date must be
 * abbreviated. Robolectric supplies the Context that the marker and date calls need, and the
 * expected strings are the English ones.
 */
package com.telnonor.xperia1clock.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockTextTest {
    // Whole days since the epoch in front of each time, since the callers pass epoch seconds.
    private static final int DAYS = 20000 * 86400;

    /**
     * For example, at(13, 5, 59) = 1,728,000,000 + 46,800 + 300 + 59 = 1,728,047,159, and % 86400
     * leaves 47,159, which is hour 13.
     */
    private static int at(int hours, int minutes, int seconds) {
        return DAYS + hours * 3600 + minutes * 60 + seconds;
    }

    @Test
    public void hoursAreZeroPaddedIn24HourFormatAndRunFrom12To11In12HourFormat() {
        // Every hour is taken at 59:59, so any rounding up instead of truncation would show as the
        // next hour.
        int[] hours = {0, 9, 12, 13, 23};
        String[] in24 = {"00", "09", "12", "13", "23"};
        // Both 0 and 12 print as 12, because hours % 12 of zero is replaced by 12.
        String[] in12 = {"12", "9", "12", "1", "11"};
        for (int i = 0; i < hours.length; i++) {
            assertEquals(in24[i], ClockText.getFormattedHours(at(hours[i], 59, 59), true));
            assertEquals(in12[i], ClockText.getFormattedHours(at(hours[i], 59, 59), false));
        }
        assertEquals("13:05", ClockText.getFormattedTime(at(13, 5, 59), true));
        assertEquals("1:05", ClockText.getFormattedTime(at(13, 5, 59), false));
    }

    @Test
    public void minutesAndFractionalHoursCountWholeMinutesOfTheDay() {
        assertEquals("05", ClockText.getFormattedMinutes(at(13, 5, 59)));
        assertEquals("59", ClockText.getFormattedMinutes(at(0, 59, 0)));
        // 13:30:59 is 48,659 seconds into the day; 48,659 / 60 = 810 whole minutes, and 810 / 60.0
        // = 13.5, so the seconds are lost.
        assertEquals(13.5f, ClockText.getFractionalHours(at(13, 30, 59)), 0.0001f);
        assertEquals(0.25f, ClockText.getFractionalHours(at(0, 15, 0)), 0.0001f);
    }

    @Test
    public void amPmMarkerTurnsAtNoonAndIsEmptyIn24HourFormat() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("AM", ClockText.getAmPm(context, at(0, 0, 0), false));
        assertEquals("AM", ClockText.getAmPm(context, at(11, 59, 59), false));
        // At noon the time of day is exactly 43,200, which is not below 43,200, so the second
        // marker is chosen.
        assertEquals("PM", ClockText.getAmPm(context, at(12, 0, 0), false));
        assertEquals("", ClockText.getAmPm(context, at(12, 0, 0), true));
        assertEquals("PM ", ClockText.getAmPmTextVert(context, at(23, 0, 0), false));
        assertEquals("", ClockText.getAmPmTextVert(context, at(23, 0, 0), true));
    }

    @Test
    public void dateIsAbbreviatedWeekdayMonthAndDayWithoutYear() {
        Calendar calendar = Calendar.getInstance();
        // set keeps the default time zone, and 18:30 is far from midnight, so formatting in that
        // zone cannot move the day.
        calendar.set(2026, Calendar.DECEMBER, 12, 18, 30);
        assertEquals("Sat, Dec 12", ClockText.getFormattedDate(RuntimeEnvironment.getApplication(), calendar));
    }
}
