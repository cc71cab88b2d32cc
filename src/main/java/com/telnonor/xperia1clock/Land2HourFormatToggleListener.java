/*
 * Handles clicks on the landscape screen's hour-format row by flipping the switch, saving the
 * switch's new state to the hour-format preferences, then redrawing the preview and updating the
 * widget. It reads the local time in seconds once and derives hours, minutes and the AM/PM text
 * from that one value. It passes these, with today's date, to the activity's bitmap builder, and
 * looks up views through the activity's shared view cache.
 */
package com.telnonor.xperia1clock;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.telnonor.xperia1clock.util.ClockText;
import com.telnonor.xperia1clock.util.HourFormatPrefs;

import java.util.Calendar;

final class Land2HourFormatToggleListener implements View.OnClickListener {
        final MainActivityDateTimeProviderLand2 activity;

        Land2HourFormatToggleListener(MainActivityDateTimeProviderLand2 activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            ((Switch) this.activity.findCachedViewById(ResourceIds.ViewIds.settings_hour_format)).toggle();
            HourFormatPrefs prefs = ClockText.getHourFormatPrefs((Context) this.activity);
            Switch hourFormatSwitch = (Switch) this.activity.findCachedViewById(ResourceIds.ViewIds.settings_hour_format);
            // The switch was toggled just above, so isChecked() already gives the new state and
            // that state is what gets stored.
            prefs.setUse24HourFormat(hourFormatSwitch.isChecked());
            // The flag is read back from the preferences, not the switch, so the preview uses the
            // stored value.
            boolean use24Hour = ClockText.getHourFormatPrefs((Context) this.activity).getUse24HourFormat();
            int seconds = MainActivityDateTimeProviderLand2.getLocalTimeSeconds();
            String hours = ClockText.getFormattedHours(seconds, use24Hour);
            String minutes = ClockText.getFormattedMinutes(seconds);
            String ampm = ClockText.getAmPm((Context) this.activity, seconds, use24Hour);
            Context context = this.activity;
            Calendar calendar = Calendar.getInstance();
            ((ImageView) this.activity.findCachedViewById(ResourceIds.ViewIds.view)).setImageBitmap(MainActivityDateTimeProviderLand2.buildClockBitmap(this.activity, context, hours, minutes, ClockText.getFormattedDate(context, calendar), ampm));
            // Runs only after the new preference is saved, so the widget update can pick up the
            // new format.
            ClockText.updateWidgetLand2(this.activity);
        }
    }
