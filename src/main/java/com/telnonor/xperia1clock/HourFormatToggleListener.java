/*
 * Handles a tap on the hour-format row of the portrait configuration screen. It flips the switch
 * and saves the switch state as the 24-hour preference. It then redraws the preview bitmap from a
 * fresh reading of the clock and calls ClockText.updateWidget. The preference is stored before it
 * is read back, so the redraw and the widget refresh both use the new format.
 */
package com.telnonor.xperia1clock;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.telnonor.xperia1clock.util.ClockText;
import com.telnonor.xperia1clock.util.HourFormatPrefs;

import java.util.Calendar;

final class HourFormatToggleListener implements View.OnClickListener {
    final MainActivityDateTimeProvider activity;

    HourFormatToggleListener(MainActivityDateTimeProvider provider) {
        this.activity = provider;
    }

    @Override
    public final void onClick(View it) {
        ((Switch)this.activity.getCachedView(ResourceIds.ViewIds.settings_hour_format)).toggle();
        HourFormatPrefs prefs = ClockText.getHourFormatPrefs((Context)this.activity);
        Switch hourFormatSwitch = (Switch)this.activity.getCachedView(ResourceIds.ViewIds.settings_hour_format);
        prefs.setUse24HourFormat(hourFormatSwitch.isChecked());
        boolean use24hFormat = ClockText.getHourFormatPrefs((Context)this.activity).getUse24HourFormat();
        int seconds = MainActivityDateTimeProvider.getCurrentTimeSeconds();
        String time = ClockText.getFormattedTime(seconds, use24hFormat).toString();
        String amPm = ClockText.getAmPm((Context)this.activity, seconds, use24hFormat);
        MainActivityDateTimeProvider provider = this.activity;
        Calendar calendar = Calendar.getInstance();
        String date = ClockText.getFormattedDate((Context)provider, calendar);
        ((ImageView)this.activity.getCachedView(ResourceIds.ViewIds.view)).setImageBitmap(MainActivityDateTimeProvider.renderClockBitmap(activity, (Context)this.activity, time, date, amPm));
        ClockText.updateWidget((Context)this.activity);
    }
}
