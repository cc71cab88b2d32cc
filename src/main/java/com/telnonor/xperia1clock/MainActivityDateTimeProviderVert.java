/*
 * Configuration screen for a square, vertical clock widget. onCreate reads the widget id, loads an
 * ad and draws a preview with the hours stacked above the minutes. It then sets the hour-format
 * switch from the preferences and attaches VertHourFormatToggleListener and the save button.
 * saveConfig broadcasts an update to the vertical widget provider and returns the id as the
 * result. Here the AM/PM text is not drawn on its own but joined to the front of the date line,
 * which the listener repeats when it redraws.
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
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderVert;
import com.telnonor.xperia1clock.util.ClockText;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public final class MainActivityDateTimeProviderVert extends AppCompatActivity {
    public AdView adView;
    /**
     * Id of the widget being set up; 0 means the intent carried no id.
     */
    private int widgetId;
    /**
     * Square 500 by 500 preview canvas, fixed in the constructor.
     */
    private final int bitmapWidth;
    private final int bitmapHeight;
    /**
     * -1 is the ARGB int for opaque white.
     */
    private int textColor;
    /**
     * Created on first use; maps Integer ids to views. A stored null is looked up again on the
     * next call.
     */
    private HashMap viewCache;

    public MainActivityDateTimeProviderVert() {
        this.bitmapWidth = 500;
        this.bitmapHeight = 500;
        this.textColor = -1;
    }

    /**
     * Every line is centred at x = 250. The hours baseline is 500/2.5 = 200 and the minutes
     * baseline is 500*3.15/4 = 393.75, both at size 215.
     */
    private final Bitmap createClockBitmap(Context context, String hours, String minutes, String dateLine) {
        Bitmap createBitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        paint.setColor(this.textColor);
        paint.setSubpixelText(true);
        paint.setTextSize(215.0f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/roman.ttf"));
        paint.setShadowLayer(1.0f, 0.0f, 3.0f, context.getResources().getColor(R.color.text_shadow_color));
        canvas.drawText(hours, ((float) this.bitmapWidth) / 2.0f, ((float) this.bitmapHeight) / 2.5f, paint);
        canvas.drawText(minutes, ((float) this.bitmapWidth) / 2.0f, (((float) this.bitmapHeight) * 3.15f) / 4.0f, paint);
        paint.setTextSize(33.0f);
        // Baseline is 500*3.3/4 = 412.5 minus the negative size-33 ascent, so the top of the date
        // line sits near y = 412.5, just below the minutes.
        canvas.drawText(dateLine, ((float) this.bitmapWidth) / 2.0f, ((((float) this.bitmapHeight) * 3.3f) / 4.0f) - paint.ascent(), paint);
        return createBitmap;
    }

    // Lets the hour format listener render the preview bitmap.
    public static final Bitmap buildClockBitmap(MainActivityDateTimeProviderVert mainActivityDateTimeProviderVert, Context context, String hours, String minutes, String dateLine) {
        return mainActivityDateTimeProviderVert.createClockBitmap(context, hours, minutes, dateLine);
    }

    // Refreshes the configured widget and returns its id as the configuration result.
    public static final void saveConfig(MainActivityDateTimeProviderVert mainActivityDateTimeProviderVert) {
        // Explicit intent to the vertical widget provider, carrying only this one id.
        Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE", null, mainActivityDateTimeProviderVert, MyWidgetDateTimeProviderVert.class);
        intent.putExtra("appWidgetIds", new int[]{mainActivityDateTimeProviderVert.widgetId});
        mainActivityDateTimeProviderVert.sendBroadcast(intent);
        Intent intent2 = new Intent();
        intent2.putExtra("appWidgetId", mainActivityDateTimeProviderVert.widgetId);
        // -1 is RESULT_OK; the extra identifies the configured widget to the host.
        mainActivityDateTimeProviderVert.setResult(-1, intent2);
        mainActivityDateTimeProviderVert.finish();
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
        // 0 is RESULT_CANCELED until saveConfig replaces it.
        setResult(0);
        setContentView(R.layout.activity_main_vert);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras, or no id among them, widgetId ends up as 0.
        this.widgetId = extras != null ? extras.getInt("appWidgetId") : 0;
        if (this.widgetId == 0) {
            // finish() does not end onCreate; the setup below still runs.
            finish();
        }
        Context context = this;
        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
        View findViewById = findViewById(R.id.adView);
        this.adView = (AdView) findViewById;
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = this.adView;
        adView.loadAd(adRequest);
        // localTimeSeconds() is read once, so hours and minutes come from the same minute.
        boolean use24Hour = ClockText.getHourFormatPrefs(this).getUse24HourFormat();
        int seconds = localTimeSeconds();
        String hours = ClockText.getFormattedHours(seconds, use24Hour);
        String minutes = ClockText.getFormattedMinutes(seconds);
        // The vertical variant's AM/PM text is used here because it is put in front of the date
        // rather than drawn on its own.
        String ampm = ClockText.getAmPmTextVert(this, seconds, use24Hour);
        // The AM/PM text and the date are joined directly, with no separator added here.
        Calendar instance = Calendar.getInstance();
        ((ImageView) findCachedViewById(ResourceIds.ViewIds.view)).setImageBitmap(createClockBitmap(context, hours, minutes, ampm + ClockText.getFormattedDate(this, instance)));
        Switch hourFormatSwitch = (Switch) findCachedViewById(ResourceIds.ViewIds.settings_hour_format);
        // The switch is set from the same stored flag that the preview above was drawn with.
        hourFormatSwitch.setChecked(ClockText.getHourFormatPrefs(this).getUse24HourFormat());
        ((RelativeLayout) findCachedViewById(ResourceIds.ViewIds.settings_hour_format_holder)).setOnClickListener(new VertHourFormatToggleListener(this));
        ((Button) findCachedViewById(ResourceIds.ViewIds.save_config)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveConfig(MainActivityDateTimeProviderVert.this);
            }
        });
    }

    public void onResume() {
        super.onResume();
        Window window = getWindow();
        // Transparent decor background.
        window.getDecorView().setBackgroundColor(0);
    }
}
