package com.telnonor.xperia1clock.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProvider;
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderLand;
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderLand2;
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderVert;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Texts that the screens and widgets draw, and the refreshes of the placed widgets. The seconds
 * are local wall-clock seconds since the epoch, so the time of day is seconds % 86400.
 */
public final class ClockText {
    private ClockText() {
    }

    public static HourFormatPrefs getHourFormatPrefs(Context context) {
        return HourFormatPrefs.HourFormatPrefsFactory.create(context);
    }

    public static String getFormattedTime(int seconds, boolean use24HourFormat) {
        return getFormattedHours(seconds, use24HourFormat) + ":" + getFormattedMinutes(seconds);
    }

    // 24-hour: 00 to 23; 12-hour: 1 to 12 without a leading zero.
    public static String getFormattedHours(int seconds, boolean use24HourFormat) {
        // Drops whole days, then whole hours: 13:05:59 into the day is 47159 s, giving 13. Seconds
        // are taken as non-negative, since Java's % keeps the sign.
        int hours = seconds % 86400 / 3600;
        if (use24HourFormat) {
            return String.format(Locale.ROOT, "%02d", hours);
        }
        // Hours 0 and 12 both show 12; hour 13 shows 1.
        return String.valueOf(hours % 12 == 0 ? 12 : hours % 12);
    }

    public static String getFormattedMinutes(int seconds) {
        // Days are whole multiples of 3600, so no day step is needed: 47159 % 3600 = 359, / 60 =
        // 5, shown "05".
        return String.format(Locale.ROOT, "%02d", seconds % 3600 / 60);
    }

    // Whole minutes into the day, in hours: 3:30 gives 3.5.
    public static float getFractionalHours(int seconds) {
        // Integer division drops the seconds before the float step: 13:30:59 is 48659 s, / 60 =
        // 810, / 60.0 = 13.5.
        return seconds % 86400 / 60 / 60.0f;
    }

    public static String getAmPm(Context context, int seconds, boolean use24HourFormat) {
        if (use24HourFormat) {
            return "";
        }
        // Only the first configured locale picks the marker text.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // Index 0 is AM up to second 43199; noon itself, 43200, is PM.
        return DateFormatSymbols.getInstance(locale).getAmPmStrings()[seconds % 86400 < 43200 ? 0 : 1];
    }

    // The vertical widget puts the marker in front of the date: "PM Sat, Dec 12".
    public static String getAmPmTextVert(Context context, int seconds, boolean use24HourFormat) {
        return use24HourFormat ? "" : getAmPm(context, seconds, false) + " ";
    }

    // Weekday, month and day, abbreviated and without year: "Sat, Dec 12".
    public static String getFormattedDate(Context context, Calendar calendar) {
        return DateUtils.formatDateTime(context, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_ALL);
    }

    public static void updateWidget(Context context) {
        update(context, MyWidgetDateTimeProvider.class);
    }

    public static void updateWidgetLand(Context context) {
        update(context, MyWidgetDateTimeProviderLand.class);
    }

    public static void updateWidgetLand2(Context context) {
        update(context, MyWidgetDateTimeProviderLand2.class);
    }

    public static void updateWidgetVert(Context context) {
        update(context, MyWidgetDateTimeProviderVert.class);
    }

    public static void schedulePlainWidgetUpdate(Context context) {
        // Request codes 0 to 3 are one per provider; a shared code would let one provider's alarm
        // replace another's.
        scheduleNextMinute(context, MyWidgetDateTimeProvider.class, 0);
    }

    public static void scheduleLandWidgetUpdate(Context context) {
        scheduleNextMinute(context, MyWidgetDateTimeProviderLand.class, 1);
    }

    public static void scheduleLand2WidgetUpdate(Context context) {
        scheduleNextMinute(context, MyWidgetDateTimeProviderLand2.class, 2);
    }

    public static void scheduleVertWidgetUpdate(Context context) {
        scheduleNextMinute(context, MyWidgetDateTimeProviderVert.class, 3);
    }

    // An update for every placed widget of the provider; with none placed it reaches no onUpdate.
    private static Intent updateIntent(Context context, Class<?> provider) {
        // Ids are read when the intent is built, so a widget placed later only joins on the next
        // call.
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
        return new Intent("android.appwidget.action.APPWIDGET_UPDATE", null, context, provider).putExtra("appWidgetIds", appWidgetIds);
    }

    private static void update(Context context, Class<?> provider) {
        context.sendBroadcast(updateIntent(context, provider));
    }

    // One pending alarm per provider, replaced on each call; onUpdate calls again, so it ticks.
    private static void scheduleNextMinute(Context context, Class<?> provider, int requestCode) {
        PendingIntent tick = PendingIntent.getBroadcast(context, requestCode, updateIntent(context, provider), PendingIntent.FLAG_UPDATE_CURRENT);
        long now = System.currentTimeMillis();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Rounds down to the minute and adds one: now 125000 ms fires at 180000. Exactly on a
        // boundary waits a full minute. RTC does not wake a sleeping device.
        alarmManager.setExact(AlarmManager.RTC, now - now % 60000 + 60000, tick);
    }
}
