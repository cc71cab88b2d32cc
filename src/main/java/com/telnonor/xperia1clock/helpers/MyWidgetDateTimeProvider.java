/*
 * Draws a round clock face into a 500 by 500 bitmap and pushes it to every widget instance of this
 * provider. onUpdate and onAppWidgetOptionsChanged both call updateWidgets, which builds a new
 * RemoteViews per instance, fills its image through populateViews and renderClockBitmap, and
 * attaches the alarm-app tap action. onUpdate and onEnabled also ask ClockText to schedule the
 * next refresh. The picture has the time centered, a raised AM/PM suffix, the date below, a ring,
 * and a dot on the ring at the current hour angle.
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
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.telnonor.xperia1clock.R;
import com.telnonor.xperia1clock.util.ClockText;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class MyWidgetDateTimeProvider extends AppWidgetProvider {
    /**
     * Square bounds for the ring, inset by padding on every side so the 3-pixel stroke and the
     * hour dot stay inside the bitmap.
     */
    private RectF arcBounds;
    private final int width = 500;
    private final int height = 500;
    private final float padding = 12.0f;
    /**
     * -1 as an ARGB colour int is opaque white, used for the text, the ring and the dot.
     */
    private int textColor = -1;

    public MyWidgetDateTimeProvider() {
        float f = this.padding;
        // With padding 12 the bounds run from 12,12 to 488,488: a ring of radius 238 centered on
        // 250,250, the same point renderClockBitmap later translates to.
        this.arcBounds = new RectF(f, f, this.width - f, this.height - f);
    }

    private final void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Asks for all ids of this provider class rather than the ids handed to onUpdate, so every
        // instance gets the same picture on any callback.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(getWidgetComponent(context));
        for (int i : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_date_time_plain);
            populateViews(context, remoteViews);
            bindAlarmIntent(context, remoteViews);
            appWidgetManager.updateAppWidget(i, remoteViews);
        }
    }

    private final void populateViews(Context context, RemoteViews remoteViews) {
        boolean use24HourFormat = ClockText.getHourFormatPrefs(context).getUse24HourFormat();
        // The local time is read once, so the time text and the suffix show the same moment.
        int seconds = getLocalTimeSeconds();
        String timeText = ClockText.getFormattedTime(seconds, use24HourFormat).toString();
        String suffixText = ClockText.getAmPm(context, seconds, use24HourFormat);
        Calendar calendar = Calendar.getInstance();
        remoteViews.setImageViewBitmap(R.id.view, renderClockBitmap(context, timeText, ClockText.getFormattedDate(context, calendar), suffixText));
    }

    private final Bitmap renderClockBitmap(Context context, String timeText, String dateText, String suffixText) {
        // Reads the clock again for the dot position; the texts come from the reading taken in
        // populateViews.
        float hours = ClockText.getFractionalHours(getLocalTimeSeconds());
        Bitmap clockBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clockBitmap);
        Paint paint = new Paint();
        paint.setColor(this.textColor);
        paint.setSubpixelText(true);
        paint.setTextSize(110.0f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/roman.ttf"));
        paint.setShadowLayer(1.0f, 0.0f, 2.0f, context.getResources().getColor(R.color.text_shadow_color));
        canvas.drawText(timeText, this.width / 2.0f, this.height / 2.0f, paint);
        // Measured before the size drops, so this is the width of the time at 110 pixels.
        float timeWidth = paint.measureText(timeText);
        paint.setTextSize(35.0f);
        // With centered text, adding half the time width and half the suffix width puts the
        // suffix's left edge at the time's right edge; ascent is negative, so the baseline rises
        // by 1.4 ascents of the 35-pixel text.
        canvas.drawText(suffixText, (this.width / 2.0f) + (timeWidth / 2.0f) + (paint.measureText(suffixText) / 2.0f), (this.height / 2.0f) + (paint.ascent() * 1.4f), paint);
        // Subtracting the negative ascent places the date's baseline 1.5 ascents below the center
        // line, under the time.
        canvas.drawText(dateText, this.width / 2.0f, (this.height / 2.0f) - (paint.ascent() * 1.5f), paint);
        Paint circlePaint = new Paint();
        circlePaint.setColor(this.textColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3.0f);
        canvas.drawArc(this.arcBounds, 0.0f, 360.0f, false, circlePaint);
        circlePaint.setStyle(Paint.Style.FILL);
        // Place the dot on the ring at the hour position of a 12-hour dial.
        canvas.translate(this.width / 2.0f, this.height / 2.0f);
        // Canvas rotation is clockwise at 30 degrees per hour: if getFractionalHours returns 3.5,
        // the dot turns 105 degrees from the top.
        canvas.rotate((hours * 360.0f) / 12.0f);
        // The dot's center is 238 pixels above the origin, equal to the ring's radius, so it sits
        // on the ring; with radius 12 it touches the bitmap's top edge before rotation.
        canvas.drawCircle(0.0f, (-(this.height / 2.0f)) + this.padding, this.padding, circlePaint);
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
        // Example: in a zone one hour ahead of UTC that is in daylight time, 3,600,000 plus
        // 3,600,000 milliseconds are added, giving seconds two hours ahead of UTC.
        return (int) ((calendar.getTimeInMillis() + rawOffset) / 1000);
    }

    // Tapping the widget launches the app that handles alarms. With no such app, or one without a
    // launch intent, the widget is drawn without a tap action.
    private static void bindAlarmIntent(Context context, RemoteViews remoteViews) {
        Intent intent = new Intent("android.intent.action.SET_ALARM");
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        // The tap opens the launch activity of the package that handles SET_ALARM, not the
        // SET_ALARM action itself.
        Intent launchIntent = resolveInfo == null ? null : context.getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
        if (launchIntent != null) {
            // Request code 18 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // contents each time the widget is drawn.
            remoteViews.setOnClickPendingIntent(R.id.clock_date_container, PendingIntent.getActivity(context, 18, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context);
        // Redraws before scheduling, so the current time shows at once and ClockText handles the
        // next refresh.
        ClockText.schedulePlainWidgetUpdate(context);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, bundle);
        updateWidgets(context);
    }

    @Override // android.appwidget.AppWidgetProvider
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled only schedules; the drawing itself is left to onUpdate.
        ClockText.schedulePlainWidgetUpdate(context);
    }
}
