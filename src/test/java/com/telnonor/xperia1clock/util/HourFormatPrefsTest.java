/*
 * Checks that the hour-format choice read through ClockText follows the system 24-hour setting
 * until a choice is stored, and that the stored choice wins after that.
 */
package com.telnonor.xperia1clock.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class HourFormatPrefsTest {
    @Test
    public void followsTheSystemSettingUntilAChoiceIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSettings.set24HourTimeFormat(true);
        assertTrue(ClockText.getHourFormatPrefs(context).getUse24HourFormat());
        ShadowSettings.set24HourTimeFormat(false);
        assertFalse(ClockText.getHourFormatPrefs(context).getUse24HourFormat());

        ClockText.getHourFormatPrefs(context).setUse24HourFormat(true);
        assertTrue(ClockText.getHourFormatPrefs(context).getUse24HourFormat());
        // The system is switched to 24-hour before false is stored, so the false read next can
        // only come from the stored choice.
        ShadowSettings.set24HourTimeFormat(true);
        ClockText.getHourFormatPrefs(context).setUse24HourFormat(false);
        assertFalse(ClockText.getHourFormatPrefs(context).getUse24HourFormat());
    }
}
