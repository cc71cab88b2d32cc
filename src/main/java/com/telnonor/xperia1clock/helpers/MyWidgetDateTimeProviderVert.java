/*
 * Renders a square clock widget as a 500×500 bitmap, with hours stacked above minutes and a small
 * AM/PM-plus-date line below. The bitmap is pushed to every placed instance of this provider.
 * updateAllWidgets runs on each onUpdate or options change. For every widget id it builds fresh
 * RemoteViews, lets updateClockViews format the text through ClockText and draw it with
 * drawClockBitmap, then attaches the alarm-app tap action. onEnabled and onUpdate also ask
 * ClockText to schedule the next refresh.
 */
package com.telnonor.xperia1clock.helpers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.telnonor.xperia1clock.R;
import com.telnonor.xperia1clock.util.ClockText;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class MyWidgetDateTimeProviderVert extends AppWidgetProvider {
   private final int bitmapHeight = 500;
   private final int bitmapWidth = 500;
   /**
    * -1 is 0xFFFFFFFF, opaque white as an ARGB color int; it is only read, in drawClockBitmap.
    */
   private int textColor = -1;

   // Current time in seconds, shifted by the default time zone's offset (and DST savings when active).
   private static int getLocalTimeSeconds() {
      Calendar calendar = Calendar.getInstance();
      // DST is judged for the present instant, so during summer savings both the raw offset and
      // the savings are added.
      boolean inDaylightTime = TimeZone.getDefault().inDaylightTime(new Date());
      TimeZone timeZone = calendar.getTimeZone();
      int offset = timeZone.getRawOffset();
      if(inDaylightTime) {
         TimeZone defaultZone = TimeZone.getDefault();
         offset += defaultZone.getDSTSavings();
      }

      // With the offset added in milliseconds before dividing, the value is local wall-clock
      // seconds, which ClockText turns into hours and minutes.
      return (int)((offset + calendar.getTimeInMillis()) / 1000L);
   }

   /**
    * All text is centered on x = 250 in the roman font. Hours and minutes share size 215 on two
    * baselines, and the date line drops to size 33 below them.
    */
   private final Bitmap drawClockBitmap(Context context, String hours, String minutes, String dateLine) {
      Bitmap bitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      Paint paint = new Paint();
      paint.setColor(this.textColor);
      paint.setSubpixelText(true);
      paint.setTextSize(215.0F);
      paint.setTextAlign(Align.CENTER);
      paint.setAntiAlias(true);
      paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/roman.ttf"));
      paint.setShadowLayer(1.0F, 0.0F, 2.0F, context.getResources().getColor(R.color.text_shadow_color));
      // The hours baseline is 500 / 2.5 = 200.
      canvas.drawText(hours, (float)this.bitmapWidth / 2.0F, (float)this.bitmapHeight / 2.5F, paint);
      // The minutes baseline is 3.15 × 500 / 4 = 393.75, about 194 below the hours.
      canvas.drawText(minutes, (float)this.bitmapWidth / 2.0F, 3.15F * (float)this.bitmapHeight / 4.0F, paint);
      paint.setTextSize(33.0F);
      // Ascent at size 33 is negative, so subtracting it puts the baseline that far below 3.3 ×
      // 500 / 4 = 412.5, bringing the letter tops near 412.5.
      canvas.drawText(dateLine, (float)this.bitmapWidth / 2.0F, 3.3F * (float)this.bitmapHeight / 4.0F - paint.ascent(), paint);
      return bitmap;
   }

   private final void updateAllWidgets(Context context) {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      // Ids are looked up for this provider's own component, so every placed instance is redrawn
      // whichever id triggered the update.
      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(this.getWidgetComponentName(context));
      int count = appWidgetIds.length;
      int index = 0;

      RemoteViews views;
      for(int appWidgetId = 0; index < count; ++index) {
         appWidgetId = appWidgetIds[index];
         // A new RemoteViews is built per widget and is given both the bitmap and the tap action
         // before updateAppWidget sends it.
         views = new RemoteViews(context.getPackageName(), R.layout.widget_date_time_vert);
         this.updateClockViews(context, views);
         setAlarmClickIntent(context, views);
         appWidgetManager.updateAppWidget(appWidgetId, views);
      }

   }

   private static void setAlarmClickIntent(Context context, RemoteViews views) {
      Intent intent = new Intent("android.intent.action.SET_ALARM");
      PackageManager packageManager = context.getPackageManager();
      // When nothing handles SET_ALARM, or its package has no launch intent, the widget gets no
      // tap action.
      ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
      Intent launchIntent = resolveInfo == null ? null : packageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
      if(launchIntent != null) {
         // Request code 18 with FLAG_UPDATE_CURRENT is also used by the Land2 provider, so both
         // refresh the same PendingIntent.
         views.setOnClickPendingIntent(R.id.clock_date_container, PendingIntent.getActivity(context, 18, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
      }
   }

   private final ComponentName getWidgetComponentName(Context context) {
      // The component is built from the runtime class, so the id lookup matches this provider's
      // registration.
      return new ComponentName(context, this.getClass());
   }

   /**
    * The clock is read once for hours, minutes and AM/PM, so the pieces agree across a minute
    * boundary.
    */
   private final void updateClockViews(Context context, RemoteViews views) {
      boolean use24HourFormat = ClockText.getHourFormatPrefs(context).getUse24HourFormat();
      int seconds = getLocalTimeSeconds();
      String hours = ClockText.getFormattedHours(seconds, use24HourFormat);
      String minutes = ClockText.getFormattedMinutes(seconds);
      // The vertical AM/PM text is joined directly to the date with no separator added here, so
      // any spacing between them comes from ClockText.
      String amPm = ClockText.getAmPmTextVert(context, seconds, use24HourFormat);
      Calendar calendar = Calendar.getInstance();
      // The date comes from a fresh Calendar, not from the seconds value read above.
      views.setImageViewBitmap(R.id.view, this.drawClockBitmap(context, hours, minutes, amPm + ClockText.getFormattedDate(context, calendar)));
   }

   @Override
   public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
      super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
      // An options change on any one instance redraws all instances; nothing is rescheduled here.
      this.updateAllWidgets(context);
   }

   @Override
   public final void onEnabled(Context context) {
      super.onEnabled(context);
      // Nothing is drawn here; this call only schedules the next tick.
      ClockText.scheduleVertWidgetUpdate(context);
   }

   @Override
   public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
      super.onUpdate(context, appWidgetManager, appWidgetIds);
      // The passed ids are not used: every instance is redrawn, then the next refresh is
      // scheduled.
      this.updateAllWidgets(context);
      ClockText.scheduleVertWidgetUpdate(context);
   }
}
