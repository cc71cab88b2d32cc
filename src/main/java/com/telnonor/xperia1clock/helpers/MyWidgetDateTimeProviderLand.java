/*
 * Draws a wide 500 by 250 clock picture and pushes it to every widget instance of this provider.
 * Callbacks, tap action and scheduling follow the same flow as the square provider, but with their
 * own layout and schedule call. populateViews takes one local-time reading and derives the hours,
 * minutes and AM/PM suffix from it. renderClockBitmap puts large hours left of the vertical center
 * line and the minutes, date and suffix to its right. Vertical positions come from font descents
 * rather than fixed pixel offsets.
 */
package com.telnonor.xperia1clock.helpers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.telnonor.xperia1clock.R;
import com.telnonor.xperia1clock.util.ClockText;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class MyWidgetDateTimeProviderLand extends AppWidgetProvider {
    private final int width = 500;
    /**
     * Half the square widget's height, so the vertical center used below is 125.
     */
    private final int height = 250;
    /**
     * -1 is opaque white in ARGB, used for every text drawn here.
     */
    private int textColor = -1;

    private final void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // All ids of this class, so every instance is redrawn on each callback, not only those
        // named in the call.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(getWidgetComponent(context));
        for (int i : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_date_time_land);
            populateViews(context, remoteViews);
            bindAlarmIntent(context, remoteViews);
            appWidgetManager.updateAppWidget(i, remoteViews);
        }
    }

    private final void populateViews(Context context, RemoteViews remoteViews) {
        boolean use24HourFormat = ClockText.getHourFormatPrefs(context).getUse24HourFormat();
        // One reading feeds the hours, minutes and suffix, so the three texts cannot straddle a
        // minute change.
        int seconds = getLocalTimeSeconds();
        String hoursText = ClockText.getFormattedHours(seconds, use24HourFormat);
        String minutesText = ClockText.getFormattedMinutes(seconds);
        String suffixText = ClockText.getAmPm(context, seconds, use24HourFormat);
        Calendar calendar = Calendar.getInstance();
        remoteViews.setImageViewBitmap(R.id.view, renderClockBitmap(context, hoursText, minutesText, ClockText.getFormattedDate(context, calendar), suffixText));
    }

    private final Bitmap renderClockBitmap(Context context, String hoursText, String minutesText, String dateText, String suffixText) {
        Bitmap clockBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clockBitmap);
        Paint paint = new Paint();
        paint.setColor(this.textColor);
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/roman.ttf"));
        paint.setShadowLayer(1.0f, 0.0f, 2.0f, context.getResources().getColor(R.color.text_shadow_color));
        // Hours right-aligned to the center line, minutes and date left-aligned after it.
        paint.setTextSize(215.0f);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right alignment makes the hours end exactly at the center line; the baseline drops one
        // 215-pixel descent below the center.
        canvas.drawText(hoursText, this.width / 2.0f, (this.height / 2.0f) + paint.descent(), paint);
        paint.setTextSize(120.0f);
        paint.setTextAlign(Paint.Align.LEFT);
        // The minutes baseline is four descents of the 120-pixel text from the top, so its height
        // follows the font's metrics, not the bitmap height.
        canvas.drawText(minutesText, this.width / 2.0f, paint.descent() * 4.0f, paint);
        // Kept before the size drops to 33, because the date baseline needs the 120-pixel descent
        // and the suffix needs the minutes width.
        float minutesDescent = paint.descent();
        float minutesWidth = paint.measureText(minutesText);
        paint.setTextSize(33.0f);
        // The date's baseline sits one minutes-descent below the center, close to the hours'
        // baseline.
        canvas.drawText(dateText, this.width / 2.0f, (this.height / 2.0f) + minutesDescent, paint);
        // The suffix starts one eighth of its own width past the end of the minutes, with its
        // baseline seven 33-pixel descents from the top.
        canvas.drawText(suffixText, (this.width / 2.0f) + minutesWidth + (paint.measureText(suffixText) / 8.0f), paint.descent() * 7.0f, paint);
        return clockBitmap;
    }

    private final ComponentName getWidgetComponent(Context context) {
        return new ComponentName(context, getClass());
    }

    // Current time in seconds, shifted by the local zone offset (including daylight saving).
    private static int getLocalTimeSeconds() {
        Calendar calendar = Calendar.getInstance();
        boolean inDaylightTime = TimeZone.getDefault().inDaylightTime(new Date());
        TimeZone timeZone = calendar.getTimeZone();
        int rawOffset = timeZone.getRawOffset();
        if (inDaylightTime) {
            TimeZone defaultZone = TimeZone.getDefault();
            rawOffset += defaultZone.getDSTSavings();
        }
        return (int) ((calendar.getTimeInMillis() + rawOffset) / 1000);
    }

    // Tapping the widget launches the app that handles alarms. With no such app, or one without a
    // launch intent, the widget is drawn without a tap action.
    private static void bindAlarmIntent(Context context, RemoteViews remoteViews) {
        Intent intent = new Intent("android.intent.action.SET_ALARM");
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        Intent launchIntent = resolveInfo == null ? null : context.getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
        if (launchIntent != null) {
            remoteViews.setOnClickPendingIntent(R.id.clock_date_container, PendingIntent.getActivity(context, 18, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context);
        // Redraws first, then uses the landscape schedule call, which is separate from the square
        // widget's.
        ClockText.scheduleLandWidgetUpdate(context);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);
        updateWidgets(context);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Only schedules; drawing waits for onUpdate.
        ClockText.scheduleLandWidgetUpdate(context);
    }
}
