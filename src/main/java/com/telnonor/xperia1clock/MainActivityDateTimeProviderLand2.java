/*
 * Configuration screen for a landscape clock widget. onCreate reads the widget id from the
 * launching intent, loads an ad, sets the hour-format switch from the stored preferences, attaches
 * Land2HourFormatToggleListener to the switch's row and draws a preview bitmap. The save button
 * calls saveConfig, which broadcasts an update to the widget provider, returns the id as the
 * result and closes the screen. findCachedViewById keeps view lookups in a map that this activity
 * and the listener share. The static helpers give the listener the same time source and drawing
 * code.
 */
package com.telnonor.xperia1clock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderLand2;
import com.telnonor.xperia1clock.util.ClockText;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public final class MainActivityDateTimeProviderLand2 extends AppCompatActivity {
    public AdView adView;
    /**
     * Id of the widget being set up; 0 means the intent carried no id.
     */
    private int widgetId;
    /**
     * Preview canvas size, fixed in the constructor at 500 by 250 pixels.
     */
    private final int bitmapWidth;
    private final int bitmapHeight;
    /**
     * -1 is the ARGB int 0xFFFFFFFF, opaque white.
     */
    private int textColor;
    /**
     * Created on first use; maps Integer view ids to views. A null lookup result is stored, but
     * get() then returns null again, so that id is looked up anew on the next call.
     */
    private HashMap viewCache;

    public MainActivityDateTimeProviderLand2() {
        this.bitmapWidth = 500;
        this.bitmapHeight = 250;
        this.textColor = -1;
    }

    /**
     * Draws hours in the roman font and minutes in the ultralight font at size 170, on a shared
     * baseline at height*2.5/4 = 156.25. Hours are right-aligned and minutes left-aligned, so they
     * meet at one x position. The AM/PM text and the date follow at size 38.
     */
    private final Bitmap createClockBitmap(Context context, String hours, String minutes, String date, String ampm) {
        Bitmap createBitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        paint.setColor(this.textColor);
        paint.setSubpixelText(true);
        paint.setTextSize(170.0f);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/roman.ttf"));
        paint.setShadowLayer(1.0f, 0.0f, 3.0f, context.getResources().getColor(R.color.text_shadow_color));
        // For a one-digit hour the meeting point moves left by half that digit's width. For
        // example, a "9" 80 px wide makes the hours end and the minutes start at x = 250 - 40 =
        // 210, which keeps the pair nearer the middle.
        if (hours.length() == 1) {
            paint.setTextAlign(Paint.Align.RIGHT);
            float halfHoursWidth = paint.measureText(hours) / 2.0f;
            canvas.drawText(hours, (((float) this.bitmapWidth) / 2.0f) - halfHoursWidth, (((float) this.bitmapHeight) * 2.5f) / 4.0f, paint);
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/ultralight.ttf"));
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(minutes, (((float) this.bitmapWidth) / 2.0f) - halfHoursWidth, (((float) this.bitmapHeight) * 2.5f) / 4.0f, paint);
            float minutesWidth = paint.measureText(minutes);
            // Ascent is measured while the text is still size 170, so AM/PM is lifted by half the
            // large digits' ascent. Ascent is negative, so adding it moves the text up.
            float ascent = paint.ascent();
            // The size is only reduced after measuring the minutes, so minutesWidth reflects the
            // size-170 text.
            paint.setTextSize(38.0f);
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/roman.ttf"));
            // AM/PM starts after the minutes plus a gap of one sixth of its own width.
            canvas.drawText(ampm, ((((float) this.bitmapWidth) / 2.0f) - halfHoursWidth) + minutesWidth + (paint.measureText(ampm) / 6.0f), ((((float) this.bitmapHeight) * 2.5f) / 4.0f) + (ascent / 2.0f), paint);
        } else {
            // Two-digit hours: hours and minutes meet exactly at the centre, x = 250.
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(hours, ((float) this.bitmapWidth) / 2.0f, (((float) this.bitmapHeight) * 2.5f) / 4.0f, paint);
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/ultralight.ttf"));
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(minutes, ((float) this.bitmapWidth) / 2.0f, (((float) this.bitmapHeight) * 2.5f) / 4.0f, paint);
            float minutesWidth = paint.measureText(minutes);
            float ascent = paint.ascent();
            paint.setTextSize(38.0f);
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/roman.ttf"));
            canvas.drawText(ampm, (((float) this.bitmapWidth) / 2.0f) + minutesWidth + (paint.measureText(ampm) / 6.0f), ((((float) this.bitmapHeight) * 2.5f) / 4.0f) + (ascent / 2.0f), paint);
        }
        // The date keeps the size 38 and roman font set for AM/PM.
        paint.setTextAlign(Paint.Align.CENTER);
        // At size 38 the ascent is negative, so the baseline sits about 1.05 ascents above the
        // bottom edge and the date fits inside the bitmap.
        canvas.drawText(date, ((float) this.bitmapWidth) / 2.0f, ((float) this.bitmapHeight) + (paint.ascent() * 1.05f), paint);
        return createBitmap;
    }

    // Lets the hour format listener render the preview bitmap.
    public static final Bitmap buildClockBitmap(MainActivityDateTimeProviderLand2 mainActivityDateTimeProviderLand2, Context context, String hours, String minutes, String date, String ampm) {
        return mainActivityDateTimeProviderLand2.createClockBitmap(context, hours, minutes, date, ampm);
    }

    // Refreshes the configured widget and returns its id as the configuration result.
    public static final void saveConfig(MainActivityDateTimeProviderLand2 mainActivityDateTimeProviderLand2) {
        // Explicit intent aimed at the landscape widget provider, so only that provider receives
        // the update for this one id.
        Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE", null, mainActivityDateTimeProviderLand2, MyWidgetDateTimeProviderLand2.class);
        intent.putExtra("appWidgetIds", new int[]{mainActivityDateTimeProviderLand2.widgetId});
        mainActivityDateTimeProviderLand2.sendBroadcast(intent);
        Intent intent2 = new Intent();
        intent2.putExtra("appWidgetId", mainActivityDateTimeProviderLand2.widgetId);
        // -1 is RESULT_OK; the result extra tells the host which widget was configured.
        mainActivityDateTimeProviderLand2.setResult(-1, intent2);
        mainActivityDateTimeProviderLand2.finish();
    }

    public static final int getLocalTimeSeconds() {
        return localTimeSeconds();
    }

    // Current time in seconds, shifted by the local zone offset plus DST savings when active.
    private static int localTimeSeconds() {
        Calendar instance = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getDefault();
        boolean inDaylightTime = timeZone.inDaylightTime(new Date());
        TimeZone timeZone2 = instance.getTimeZone();
        int rawOffset = timeZone2.getRawOffset();
        if (inDaylightTime) {
            rawOffset += timeZone.getDSTSavings();
        }
        // Milliseconds are shifted before dividing by 1000, then narrowed to int.
        return (int) ((instance.getTimeInMillis() + ((long) rawOffset)) / 1000);
    }

    // Looks up a view by id once and caches it.
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 0 is RESULT_CANCELED, so leaving without saving reports a cancel to the widget host.
        setResult(0);
        setContentView(R.layout.activity_main_land2);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras, or no id among them, widgetId ends up as 0.
        this.widgetId = extras != null ? extras.getInt("appWidgetId") : 0;
        if (this.widgetId == 0) {
            // finish() does not return from onCreate; the rest of this method still runs.
            finish();
        }
        Context context = this;
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
        View findViewById = findViewById(R.id.adView);
        this.adView = (AdView) findViewById;
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = this.adView;
        adView.loadAd(adRequest);
        Switch hourFormatSwitch = (Switch) findCachedViewById(ResourceIds.ViewIds.settings_hour_format);
        // The switch starts from the stored preference so that it matches the first preview.
        hourFormatSwitch.setChecked(ClockText.getHourFormatPrefs(this).getUse24HourFormat());
        ((RelativeLayout) findCachedViewById(ResourceIds.ViewIds.settings_hour_format_holder)).setOnClickListener(new Land2HourFormatToggleListener(this));
        // localTimeSeconds() is read once, so hours and minutes come from the same minute.
        boolean use24Hour = ClockText.getHourFormatPrefs(this).getUse24HourFormat();
        int seconds = localTimeSeconds();
        String hours = ClockText.getFormattedHours(seconds, use24Hour);
        String minutes = ClockText.getFormattedMinutes(seconds);
        String ampm = ClockText.getAmPm(this, seconds, use24Hour);
        Calendar instance = Calendar.getInstance();
        // The date is read from its own Calendar, separate from the seconds value used for the
        // hours and minutes.
        String date = ClockText.getFormattedDate(this, instance);
        ((ImageView) findCachedViewById(ResourceIds.ViewIds.view)).setImageBitmap(createClockBitmap(context, hours, minutes, date, ampm));
        ((Button) findCachedViewById(ResourceIds.ViewIds.save_config)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveConfig(MainActivityDateTimeProviderLand2.this);
            }
        });
    }

    public void onResume() {
        super.onResume();
        Window window = getWindow();
        // 0 is a fully transparent colour, so whatever lies behind the window shows through.
        window.getDecorView().setBackgroundColor(0);
    }
}
