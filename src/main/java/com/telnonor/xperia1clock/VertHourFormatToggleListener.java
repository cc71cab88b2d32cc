/*
 * Handles clicks on the vertical screen's hour-format row: it toggles the switch, saves the
 * switch's state to the hour-format preferences, and redraws the square preview before updating
 * the widget. One call to the activity's local-time source supplies the hours, minutes and
 * vertical AM/PM text. The AM/PM text is then joined to the front of the date to form the single
 * line that the bitmap builder draws below the minutes.
 */
package com.telnonor.xperia1clock;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.telnonor.xperia1clock.util.ClockText;
import com.telnonor.xperia1clock.util.HourFormatPrefs;

import java.util.Calendar;

final class VertHourFormatToggleListener implements View.OnClickListener {
        final MainActivityDateTimeProviderVert activity;

        VertHourFormatToggleListener(MainActivityDateTimeProviderVert activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            ((Switch) this.activity.findCachedViewById(ResourceIds.ViewIds.settings_hour_format)).toggle();
            HourFormatPrefs prefs = ClockText.getHourFormatPrefs((Context) this.activity);
            Switch hourFormatSwitch = (Switch) this.activity.findCachedViewById(ResourceIds.ViewIds.settings_hour_format);
            // isChecked() already reflects the toggle, so the new state is what gets stored.
            prefs.setUse24HourFormat(hourFormatSwitch.isChecked());
            // The flag is read back from the preferences, so the redraw uses the saved value.
            boolean use24Hour = ClockText.getHourFormatPrefs((Context) this.activity).getUse24HourFormat();
            int seconds = MainActivityDateTimeProviderVert.getLocalTimeSeconds();
            String hours = ClockText.getFormattedHours(seconds, use24Hour);
            String minutes = ClockText.getFormattedMinutes(seconds);
            String ampm = ClockText.getAmPmTextVert((Context) this.activity, seconds, use24Hour);
            Context context = this.activity;
            Calendar calendar = Calendar.getInstance();
            // Same joining as in onCreate, so the redrawn preview matches the first one.
            String dateLine = ampm + ClockText.getFormattedDate(context, calendar);
            ((ImageView) this.activity.findCachedViewById(ResourceIds.ViewIds.view)).setImageBitmap(MainActivityDateTimeProviderVert.buildClockBitmap(this.activity, context, hours, minutes, dateLine));
            // Called after saving and redrawing, so the widget update sees the new preference.
            ClockText.updateWidgetVert(this.activity);
        }
    }
