/*
 * Landscape counterpart of the hour-format toggle. A tap on the row flips the switch and saves its
 * state as the 24-hour preference. It then redraws the preview with hours and minutes as separate
 * strings, because the landscape renderer draws them at different sizes. Last, it calls
 * ClockText.updateWidgetLand, once the new setting is saved.
 */
package com.telnonor.xperia1clock;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.telnonor.xperia1clock.util.ClockText;
import com.telnonor.xperia1clock.util.HourFormatPrefs;

import java.util.Calendar;

final class LandHourFormatToggleListener implements View.OnClickListener {
    final MainActivityDateTimeProviderLand activity;

    LandHourFormatToggleListener(MainActivityDateTimeProviderLand land) {
        this.activity = land;
    }

    @Override
    public final void onClick(View it) {
        ((Switch)this.activity.getCachedView(ResourceIds.ViewIds.settings_hour_format)).toggle();
        HourFormatPrefs prefs = ClockText.getHourFormatPrefs((Context)this.activity);
        Switch hourFormatSwitch = (Switch)this.activity.getCachedView(ResourceIds.ViewIds.settings_hour_format);
        // Saved first, so the read on the next line and the widget refresh at the end both see the
        // new value.
        prefs.setUse24HourFormat(hourFormatSwitch.isChecked());
        boolean use24hFormat = ClockText.getHourFormatPrefs((Context)this.activity).getUse24HourFormat();
        // The clock is read once, so the segments come from the same minute.
        int seconds = MainActivityDateTimeProviderLand.getCurrentTimeSeconds();
        // Only the hour segment depends on the 24-hour flag; the minutes are formatted from the
        // same seconds value without it.
        String firstSegmentTime = ClockText.getFormattedHours(seconds, use24hFormat);
        String secondSegmentTime = ClockText.getFormattedMinutes(seconds);
        String amPm = ClockText.getAmPm((Context)this.activity, seconds, use24hFormat);
        MainActivityDateTimeProviderLand land = this.activity;
        Calendar calendar = Calendar.getInstance();
        String date = ClockText.getFormattedDate((Context)land, calendar);
        ((ImageView)this.activity.getCachedView(ResourceIds.ViewIds.view)).setImageBitmap(MainActivityDateTimeProviderLand.renderClockBitmap(activity, (Context)this.activity, firstSegmentTime, secondSegmentTime, date, amPm));
        ClockText.updateWidgetLand((Context)this.activity);
    }
}
