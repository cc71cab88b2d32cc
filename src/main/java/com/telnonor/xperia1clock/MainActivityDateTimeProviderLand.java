/*
 * Configuration screen for the landscape clock widget. It follows the portrait screen, but the
 * preview is 500×250 with no ring. Hours are drawn large, to the left of the centre line, and
 * minutes smaller to its right, with the date and am/pm marker beside the minutes. onCreate reads
 * the widget id, loads a banner ad, wires the hour-format row to LandHourFormatToggleListener and
 * the save button to finishWithResult, then draws the preview. The listener redraws through
 * getCachedView, getCurrentTimeSeconds and renderClockBitmap. Views come from a lazily built map
 * from id to view.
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
import com.telnonor.xperia1clock.util.ClockText;
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderLand;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public final class MainActivityDateTimeProviderLand extends AppCompatActivity {
    private final int bitmapHeight = 250;
    private final int bitmapWidth = 500;
    /**
     * -1 is 0xFFFFFFFF, opaque white.
     */
    private int textColor = -1;
    public AdView adView;
    private HashMap viewCache;
    /**
     * Id of the widget being configured; 0 when the launching intent carries none.
     */
    private int widgetId;

    /**
     * All four strings are placed against the vertical line x = 250. The hour text ends there,
     * while the minutes, date and am/pm begin at or after it.
     */
    private final Bitmap drawClockBitmap(Context context, String timePrimary, String timeSecondary, String date, String amPm) {
        Bitmap clockBitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clockBitmap);
        Paint paint = new Paint();
        paint.setColor(this.textColor);
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        Typeface typeface = Typeface.createFromAsset (context.getAssets(), "font/roman.ttf");
        paint.setTypeface(typeface);
        paint.setShadowLayer(1.0f, 0.0f, 3.0f, context.getResources().getColor(R.color.text_shadow_color));
        paint.setTextSize(215.0f);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right alignment makes x the end of the text. The baseline is 125 plus the 215px font's
        // descent, just below the middle.
        canvas.drawText(timePrimary, this.bitmapWidth / 2.0f, (this.bitmapHeight / 2.0f) + paint.descent(), paint);
        paint.setTextSize(120.0f);
        paint.setTextAlign(Paint.Align.LEFT);
        // The baseline is four times the 120px font's descent, measured at this size, so the
        // minutes sit near the top rather than at the middle.
        canvas.drawText(timeSecondary, this.bitmapWidth / 2.0f, paint.descent() * 4.0f, paint);
        // Captured before the size drops to 33, so the date's offset follows the minute size, not
        // the date size.
        float minutesDescent = paint.descent();
        float minutesWidth = paint.measureText(timeSecondary);
        paint.setTextSize(33.0f);
        canvas.drawText(date, this.bitmapWidth / 2.0f, (this.bitmapHeight / 2.0f) + minutesDescent, paint);
        // Starts past the minutes' right edge, with a gap of one eighth of the marker's own width.
        // The baseline is seven times the 33px descent, which places the marker up beside the
        // minutes.
        canvas.drawText(amPm, (this.bitmapWidth / 2.0f) + minutesWidth + (paint.measureText(amPm) / 8.0f), paint.descent() * 7.0f, paint);
        return clockBitmap;
    }

    /**
     * Static entry point used by LandHourFormatToggleListener to reach the private
     * drawClockBitmap.
     */
    public static final Bitmap renderClockBitmap(MainActivityDateTimeProviderLand $this, Context context, String timePrimary, String timeSecondary, String date, String amPm) {
        return $this.drawClockBitmap(context, timePrimary, timeSecondary, date, amPm);
    }

    /**
     * Sends APPWIDGET_UPDATE for the single id to MyWidgetDateTimeProviderLand. It then returns
     * RESULT_OK (-1) with the id and closes, which is the result a widget host looks for from a
     * configuration activity.
     */
    public static final void finishWithResult(MainActivityDateTimeProviderLand $this) {
        Intent updateWidgetIntent = new Intent("android.appwidget.action.APPWIDGET_UPDATE", null, (Context) $this, MyWidgetDateTimeProviderLand.class);
        int[] widgetIdArray = new int[]{$this.widgetId};
        updateWidgetIntent.putExtra("appWidgetIds", widgetIdArray);
        $this.sendBroadcast(updateWidgetIntent);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("appWidgetId", $this.widgetId);
        $this.setResult(-1, resultIntent);
        $this.finish();
    }

    public static final int getCurrentTimeSeconds() {
        return localTimeSeconds();
    }

    /**
     * Each id is stored on its first lookup. A null result is stored too but reads as a miss, so
     * that id is searched again next time.
     */
    public final View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }

        return view;
    }

    // Current time in seconds, shifted by the zone's raw offset and DST savings
    private static int localTimeSeconds() {
        Calendar mCalendar = Calendar.getInstance();
        boolean isDST = TimeZone.getDefault().inDaylightTime(new Date());
        Calendar calendar = mCalendar;
        TimeZone timeZone = calendar.getTimeZone();
        int mGMTOffset = timeZone.getRawOffset();
        if (isDST) {
            TimeZone timeZone2 = TimeZone.getDefault();
            mGMTOffset += timeZone2.getDSTSavings();
        }

        // UTC milliseconds plus the raw offset, plus the DST savings while the default zone is in
        // daylight time, divided by 1000 into wall-clock seconds.
        return (int)((calendar.getTimeInMillis() + mGMTOffset) / 1000);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays RESULT_CANCELED unless save is pressed, so backing out reports the widget as not
        // configured.
        setResult(0);
        setContentView(R.layout.activity_main_land);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        this.widgetId = extras != null ? extras.getInt("appWidgetId") : 0;
        if(this.widgetId == 0) {
            finish();
        }

        Context mContext = this;
        MobileAds.initialize(mContext, "YOUR_ADMOB_APP_ID");
        View view = findViewById(R.id.adView);
        this.adView = (AdView)view;
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = this.adView;

        mAdView.loadAd(adRequest);

        Switch settings_hour_format = (Switch)this.getCachedView(ResourceIds.ViewIds.settings_hour_format);
        // Starts at the stored preference, which the preview drawn below also uses.
        settings_hour_format.setChecked(ClockText.getHourFormatPrefs((Context)this).getUse24HourFormat());
        ((RelativeLayout)this.getCachedView(ResourceIds.ViewIds.settings_hour_format_holder)).setOnClickListener((View.OnClickListener)(new LandHourFormatToggleListener(this)));

        boolean use24hFormat = ClockText.getHourFormatPrefs((Context)this).getUse24HourFormat();
        // Hours and minutes come from one reading of the clock, so they agree.
        int passedSeconds = localTimeSeconds();
        String firstSegmentTime = ClockText.getFormattedHours(passedSeconds, use24hFormat);
        String secondSegmentTime = ClockText.getFormattedMinutes(passedSeconds);
        String amPm = ClockText.getAmPm((Context)this, passedSeconds, use24hFormat);
        Calendar mCalendar = Calendar.getInstance();
        String date = ClockText.getFormattedDate((Context)this, mCalendar);
        ((ImageView)this.getCachedView(ResourceIds.ViewIds.view)).setImageBitmap(drawClockBitmap(mContext, firstSegmentTime, secondSegmentTime, date, amPm));
        ((Button)this.getCachedView(ResourceIds.ViewIds.save_config)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MainActivityDateTimeProviderLand.finishWithResult(MainActivityDateTimeProviderLand.this);
            }
        }));
    }

    @Override
    public final void onResume() {
        super.onResume();
        Window window = this.getWindow();
        // 0 sets the window background to fully transparent.
        window.getDecorView().setBackgroundColor(0);
    }
}
