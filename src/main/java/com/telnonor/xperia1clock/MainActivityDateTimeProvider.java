/*
 * Configuration screen for the portrait clock widget. onCreate reads the widget id from the
 * launching intent, loads a banner ad and shows a 500×500 preview bitmap built by drawClockBitmap
 * from the time, the am/pm marker and the date. The hour-format row is handled by
 * HourFormatToggleListener, which calls back into getCachedView, getCurrentTimeSeconds and
 * renderClockBitmap to redraw. The save button runs finishWithResult, which broadcasts a widget
 * update for the stored id and returns that id as the activity result. Views are looked up through
 * a lazily built map from id to view.
 */
package com.telnonor.xperia1clock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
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
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public final class MainActivityDateTimeProvider extends AppCompatActivity {
    private final int bitmapHeight = 500;
    private final float ringPadding = 12.0f;
    private final int bitmapWidth = 500;
    /**
     * -1 is 0xFFFFFFFF, opaque white, used for both the text and the ring.
     */
    private int textColor = -1;
    /**
     * Inset by ringPadding on every side, so the ring has radius 238. The hour dot of radius 12,
     * centred on the ring, then still fits inside the 500px bitmap.
     */
    private RectF ringBounds = new RectF(this.ringPadding, this.ringPadding, this.bitmapWidth - this.ringPadding, this.bitmapHeight - this.ringPadding);
    public AdView adView;
    private HashMap viewCache;
    /**
     * Id of the widget being configured, taken from the launching intent; 0 when none was given.
     */
    private int widgetId;

    /**
     * Draws onto a new bitmap on each call. The time is centred in the bitmap, the am/pm marker
     * sits just right of it and the date below it. A ring outline follows, then a dot on the ring
     * at the hour position.
     */
    private final Bitmap drawClockBitmap(Context context, String time, String date, String amPm) {
        float fractionalTime = ClockText.getFractionalHours(localTimeSeconds());
        Bitmap clockBitmap = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clockBitmap);
        Paint paint = new Paint();
        paint.setColor(this.textColor);
        paint.setSubpixelText(true);
        paint.setTextSize(110.0f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        Typeface typeface = Typeface.createFromAsset (context.getAssets(), "font/roman.ttf");
        paint.setTypeface(typeface);
        paint.setShadowLayer(1.0f, 0.0f, 3.0f, context.getResources().getColor(R.color.text_shadow_color));
        canvas.drawText(time, this.bitmapWidth / 2.0f, this.bitmapHeight / 2.0f, paint);
        float timePixels = paint.measureText(time);
        paint.setTextSize(35.0f);
        // The x puts the marker's centre half its own width past the time's right edge, so the two
        // texts touch. ascent is negative, so adding 1.4 times the 35px ascent lifts the marker
        // above the time's baseline.
        canvas.drawText(amPm, (this.bitmapWidth / 2.0f) + (timePixels / 2.0f) + (paint.measureText(amPm) / 2.0f), (this.bitmapHeight / 2.0f) + (paint.ascent() * 1.4f), paint);
        // Subtracting the negative ascent moves the date below the time's baseline, by 1.5 times
        // the small text's ascent.
        canvas.drawText(date, this.bitmapWidth / 2.0f, (this.bitmapHeight / 2.0f) - (paint.ascent() * 1.5f), paint);
        Paint ringPaint = new Paint();
        ringPaint.setColor(this.textColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3.0f);
        canvas.drawArc(this.ringBounds, 0.0f, 360.0f, false, ringPaint);
        ringPaint.setStyle(Paint.Style.FILL);
        // Dot on the ring, rotated to the current hour position
        canvas.translate(this.bitmapWidth / 2.0f, this.bitmapHeight / 2.0f);
        // Each hour is 30 degrees. For a value of 3.5 hours the canvas turns 105 degrees
        // clockwise, so a dot drawn straight up lands between 3 and 4 o'clock.
        canvas.rotate((fractionalTime * 360.0f) / 12.0f);
        // After the translation the centre is (0,0). y = -250 + 12 = -238 equals the ring's
        // radius, so the dot sits centred on the ring line.
        canvas.drawCircle(0.0f, (-this.bitmapHeight / 2.0f) + this.ringPadding, this.ringPadding, ringPaint);
        return clockBitmap;
    }

    /**
     * Static entry point for HourFormatToggleListener, which cannot reach the private
     * drawClockBitmap. The context passed in supplies the font asset and the shadow colour.
     */
    public static final Bitmap renderClockBitmap(MainActivityDateTimeProvider $this, Context context, String time, String date, String amPm) {
        return $this.drawClockBitmap(context, time, date, amPm);
    }

    /**
     * Broadcasts APPWIDGET_UPDATE to MyWidgetDateTimeProvider for this one id, so the widget
     * redraws with the saved settings. It then returns RESULT_OK (-1) with the id, as a widget
     * host expects from a configuration activity, and closes.
     */
    public static final void finishWithResult(MainActivityDateTimeProvider $this) {
        Intent updateWidgetIntent = new Intent("android.appwidget.action.APPWIDGET_UPDATE", null, (Context) $this, MyWidgetDateTimeProvider.class);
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
     * Creates the map on first use and fills it on each id's first lookup. A stored null reads as
     * a miss, so an id that is not in the layout is searched again on every call.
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

        // Gives wall-clock seconds rather than UTC. For a zone with a raw offset of one hour
        // during DST, 3600000 + 3600000 ms is added, which puts the count two hours ahead of UTC.
        return (int)((calendar.getTimeInMillis() + mGMTOffset) / 1000);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays RESULT_CANCELED until save is pressed, so leaving with back tells the host the
        // widget was not configured.
        setResult(0);
        setContentView(R.layout.activity_main_plain);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A missing extras bundle leaves the id at 0.
        this.widgetId = extras != null ? extras.getInt("appWidgetId") : 0;
        if(this.widgetId == 0) {
            this.finish();
        }

        Context mContext = this;
        MobileAds.initialize(mContext, "YOUR_ADMOB_APP_ID");
        View view = findViewById(R.id.adView);
        this.adView = (AdView)view;
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = this.adView;

        mAdView.loadAd(adRequest);
        boolean use24hFormat = ClockText.getHourFormatPrefs((Context)this).getUse24HourFormat();
        // The clock is read once, so time and am/pm come from the same minute.
        int passedSeconds = localTimeSeconds();
        String time = ClockText.getFormattedTime(passedSeconds, use24hFormat).toString();
        String amPm = ClockText.getAmPm((Context)this, passedSeconds, use24hFormat);
        Calendar mCalendar = Calendar.getInstance();
        String date = ClockText.getFormattedDate((Context)this, mCalendar);
        ((ImageView)this.getCachedView(ResourceIds.ViewIds.view)).setImageBitmap(drawClockBitmap(mContext, time, date, amPm));
        Switch settings_hour_format = (Switch)this.getCachedView(ResourceIds.ViewIds.settings_hour_format);
        // The switch starts at the stored preference, matching the format the preview was just
        // drawn with.
        settings_hour_format.setChecked(ClockText.getHourFormatPrefs((Context)this).getUse24HourFormat());
        ((RelativeLayout)this.getCachedView(ResourceIds.ViewIds.settings_hour_format_holder)).setOnClickListener((View.OnClickListener)(new HourFormatToggleListener(this)));
        ((Button)this.getCachedView(ResourceIds.ViewIds.save_config)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MainActivityDateTimeProvider.finishWithResult(MainActivityDateTimeProvider.this);
            }
        }));
    }

    @Override
    public final void onResume() {
        super.onResume();
        Window window = this.getWindow();
        // 0 is a fully transparent colour for the window background.
        window.getDecorView().setBackgroundColor(0);
    }
}
