/*
 * Renders a landscape clock widget as a 500×250 bitmap and pushes it to every placed instance of
 * this provider. Each onUpdate or options change runs updateAllWidgets. For every widget id,
 * updateAllWidgets builds fresh RemoteViews, has updateClockViews format the time and date through
 * ClockText and draw them with drawClockBitmap, then attaches the alarm-app tap action. onEnabled
 * and onUpdate also ask ClockText to schedule the next refresh. The only shared state is the
 * bitmap size and text color fields, which are read on every draw.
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

public final class MyWidgetDateTimeProviderLand2 extends AppWidgetProvider {
   /**
    * Every x and y in drawClockBitmap is derived from these two sizes, so changing them moves the
    * text positions but not the fixed text sizes.
    */
   private final int bitmapHeight = 250;
   private final int bitmapWidth = 500;
   /**
    * -1 is 0xFFFFFFFF, opaque white as an ARGB color int; it is only read, in drawClockBitmap.
    */
   private int textColor = -1;

   // Current time in seconds, shifted by the default time zone's offset (and DST savings when active).
   private static int getLocalTimeSeconds() {
      Calendar calendar = Calendar.getInstance();
      // DST is judged for the present instant. In a zone at UTC+1 with one hour of summer savings,
      // 3,600,000 + 3,600,000 ms are added, putting the result 7,200 seconds ahead of UTC.
      boolean inDaylightTime = TimeZone.getDefault().inDaylightTime(new Date());
      TimeZone timeZone = calendar.getTimeZone();
      int offset = timeZone.getRawOffset();
      if(inDaylightTime) {
         TimeZone defaultZone = TimeZone.getDefault();
         offset += defaultZone.getDSTSavings();
      }

      // The offset is added in milliseconds before dividing, so ClockText receives local
      // wall-clock seconds rather than UTC seconds.
      return (int)((offset + calendar.getTimeInMillis()) / 1000L);
   }

   /**
    * Hours are drawn in the roman font and minutes in the ultralight font, both at size 170 on one
    * baseline. The hours are right-aligned and the minutes left-aligned, so the two meet at a
    * seam. AM/PM is drawn small and raised after the minutes, and the date is centered near the
    * bottom.
    */
   private final Bitmap drawClockBitmap(Context context, String hours, String minutes, String date, String amPm) {
      Bitmap bitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      Paint paint = new Paint();
      paint.setColor(this.textColor);
      paint.setSubpixelText(true);
      paint.setTextSize(170.0F);
      paint.setAntiAlias(true);
      paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/roman.ttf"));
      // A 1-pixel blur, offset 2 pixels down in the resource shadow color, sits under every string
      // drawn with this paint, including the date.
      paint.setShadowLayer(1.0F, 0.0F, 2.0F, context.getResources().getColor(R.color.text_shadow_color));
      // A one-character hour moves the seam left by half the hour's width, so an hour 80 wide puts
      // the seam at 250 - 40 = 210 instead of the center x of 250.
      if(hours.length() == 1) {
         paint.setTextAlign(Align.RIGHT);
         float halfHoursWidth = paint.measureText(hours) / 2.0F;
         // The baseline y is 2.5 × 250 / 4 = 156.25, shared by hours, minutes and, once raised,
         // AM/PM.
         canvas.drawText(hours, (float)this.bitmapWidth / 2.0F - halfHoursWidth, 2.5F * (float)this.bitmapHeight / 4.0F, paint);
         paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/ultralight.ttf"));
         paint.setTextAlign(Align.LEFT);
         canvas.drawText(minutes, (float)this.bitmapWidth / 2.0F - halfHoursWidth, 2.5F * (float)this.bitmapHeight / 4.0F, paint);
         // The width is measured after the ultralight typeface is set, so it matches the drawn
         // minutes.
         float minutesWidth = paint.measureText(minutes);
         // Ascent is read while the size is still 170 and is negative; reading it after
         // setTextSize(38) would raise the AM/PM by the small text's ascent instead.
         float ascent = paint.ascent();
         paint.setTextSize(38.0F);
         paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/roman.ttf"));
         // AM/PM starts past the minutes plus a gap of one sixth of its own width, with its
         // baseline lifted above 156.25 by half the large text's ascent.
         canvas.drawText(amPm, (float)this.bitmapWidth / 2.0F - halfHoursWidth + minutesWidth + paint.measureText(amPm) / 6.0F, ascent / 2.0F + 2.5F * (float)this.bitmapHeight / 4.0F, paint);
      } else {
         // With two-digit hours the seam stays at the bitmap's center x of 250.
         paint.setTextAlign(Align.RIGHT);
         canvas.drawText(hours, (float)this.bitmapWidth / 2.0F, 2.5F * (float)this.bitmapHeight / 4.0F, paint);
         paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/ultralight.ttf"));
         paint.setTextAlign(Align.LEFT);
         canvas.drawText(minutes, (float)this.bitmapWidth / 2.0F, 2.5F * (float)this.bitmapHeight / 4.0F, paint);
         float minutesWidth = paint.measureText(minutes);
         float ascent = paint.ascent();
         paint.setTextSize(38.0F);
         paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/roman.ttf"));
         canvas.drawText(amPm, (float)this.bitmapWidth / 2.0F + minutesWidth + paint.measureText(amPm) / 6.0F, ascent / 2.0F + 2.5F * (float)this.bitmapHeight / 4.0F, paint);
      }

      // The date keeps the size 38 and roman font left from the AM/PM step.
      paint.setTextAlign(Align.CENTER);
      // Ascent at size 38 is negative, so the date's baseline sits 1.05 times its magnitude above
      // the bottom edge at 250.
      canvas.drawText(date, (float)this.bitmapWidth / 2.0F, paint.ascent() * 1.05F + (float)this.bitmapHeight, paint);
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
         views = new RemoteViews(context.getPackageName(), R.layout.widget_date_time_land2);
         this.updateClockViews(context, views);
         setAlarmClickIntent(context, views);
         appWidgetManager.updateAppWidget(appWidgetId, views);
      }

   }

   /**
    * A tap opens the launch intent of whichever package resolves SET_ALARM. When nothing handles
    * that action, or its package has no launch intent, the widget gets no tap action.
    */
   private static void setAlarmClickIntent(Context context, RemoteViews views) {
      Intent intent = new Intent("android.intent.action.SET_ALARM");
      PackageManager packageManager = context.getPackageManager();
      ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
      Intent launchIntent = resolveInfo == null ? null : packageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
      if(launchIntent != null) {
         // Request code 18 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
         // and refresh its intent.
         views.setOnClickPendingIntent(R.id.clock_date_container, PendingIntent.getActivity(context, 18, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
      }
   }

   private final ComponentName getWidgetComponentName(Context context) {
      // The component is built from the runtime class, so the id lookup matches this provider's
      // registration.
      return new ComponentName(context, this.getClass());
   }

   /**
    * getLocalTimeSeconds is read once for hours, minutes and AM/PM, so the pieces come from the
    * same minute.
    */
   private final void updateClockViews(Context context, RemoteViews views) {
      boolean use24HourFormat = ClockText.getHourFormatPrefs(context).getUse24HourFormat();
      int seconds = getLocalTimeSeconds();
      String hours = ClockText.getFormattedHours(seconds, use24HourFormat);
      String minutes = ClockText.getFormattedMinutes(seconds);
      String amPm = ClockText.getAmPm(context, seconds, use24HourFormat);
      Calendar calendar = Calendar.getInstance();
      // The date is formatted from a fresh Calendar, not from the seconds value read above.
      views.setImageViewBitmap(R.id.view, this.drawClockBitmap(context, hours, minutes, ClockText.getFormattedDate(context, calendar), amPm));
   }

   @Override
   public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
      super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
      // An options change on any one instance, such as a resize, redraws all instances; nothing is
      // rescheduled here.
      this.updateAllWidgets(context);
   }

   @Override
   public final void onEnabled(Context context) {
      super.onEnabled(context);
      // Nothing is drawn here; this call only schedules the next tick.
      ClockText.scheduleLand2WidgetUpdate(context);
   }

   @Override
   public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
      super.onUpdate(context, appWidgetManager, appWidgetIds);
      // The passed ids are not used: every instance is redrawn, then the next refresh is
      // scheduled.
      this.updateAllWidgets(context);
      ClockText.scheduleLand2WidgetUpdate(context);
   }
}
