/*
 * Runs one set of configure-screen checks for each of four screen and provider pairs under
 * Robolectric, with native graphics so that the preview is really drawn. The stored 12/24-hour
 * choice is written through ClockText before each screen opens. The screen should then show it in
 * the switch and preview. A tap on the row should flip the switch, the stored choice and the
 * preview pixels. Save should finish with RESULT_OK and send the provider an update for only the
 * configured widget id. A screen opened without an id should end cancelled and return no result
 * intent.
 */
package com.telnonor.xperia1clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Switch;

import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProvider;
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderLand;
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderLand2;
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderVert;
import com.telnonor.xperia1clock.util.ClockText;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The parameterized runner makes one instance per row of variants() and passes the row's values to
 * the constructor in order.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigureScreenTest {
    private final Class<? extends Activity> screen;
    private final Class<?> provider;
    /**
     * Expected preview height in pixels: the width is 500 for every variant, and the height is 500
     * for the plain and vertical pairs and 250 for both landscape ones.
     */
    private final int previewHeight;

    public ConfigureScreenTest(Class<? extends Activity> screen, Class<?> provider, int previewHeight) {
        this.screen = screen;
        this.provider = provider;
        this.previewHeight = previewHeight;
    }

    /**
     * Each run is named after its screen class, so a failure shows which variant broke.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> variants() {
        // Each row holds the screen, its provider and the preview height, in that order;
        // StartHomeScreen picks rows by position in this list, so reordering it changes what its
        // variant names select.
        return Arrays.asList(new Object[][] {
                {MainActivityDateTimeProvider.class, MyWidgetDateTimeProvider.class, 500},
                {MainActivityDateTimeProviderLand.class, MyWidgetDateTimeProviderLand.class, 250},
                {MainActivityDateTimeProviderLand2.class, MyWidgetDateTimeProviderLand2.class, 250},
                {MainActivityDateTimeProviderVert.class, MyWidgetDateTimeProviderVert.class, 500}});
    }

    /**
     * setClass points the given intent at this run's screen; setup() takes the activity through
     * create, start and resume so its views exist before they are looked up.
     */
    private Activity open(Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(HomeScreen.context(), screen)).setup().get();
    }

    private static Bitmap preview(Activity activity) {
        return HomeScreen.shownBitmap(activity.getWindow().getDecorView());
    }

    @Test
    public void previewsTheStoredFormatTogglesItOnTheRowAndSavesTheWidget() {
        // A 24-hour choice is stored before opening, so the switch starting checked comes from the
        // stored value.
        ClockText.getHourFormatPrefs(HomeScreen.context()).setUse24HourFormat(true);
        // Widget id 7 is arbitrary, but both the result intent and the update broadcast must give
        // it back.
        Activity activity = open(new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").putExtra("appWidgetId", 7));
        Bitmap preview = preview(activity);
        assertEquals(500, preview.getWidth());
        assertEquals(previewHeight, preview.getHeight());
        Switch hourFormat = activity.findViewById(ResourceIds.ViewIds.settings_hour_format);
        assertTrue(hourFormat.isChecked());

        // The tap goes to the holder row rather than the switch, so the row's own click handling
        // must toggle the switch.
        activity.findViewById(ResourceIds.ViewIds.settings_hour_format_holder).performClick();
        assertFalse(hourFormat.isChecked());
        assertFalse(ClockText.getHourFormatPrefs(HomeScreen.context()).getUse24HourFormat());
        // sameAs compares pixels, so the preview must be redrawn in 12-hour form, not merely
        // replaced.
        assertFalse(preview.sameAs(preview(activity)));

        activity.findViewById(ResourceIds.ViewIds.save_config).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("appWidgetId", 0));
        // Only the last broadcast is examined, so the update from Save has to be the final one
        // sent.
        List<Intent> broadcasts = shadowOf(HomeScreen.context()).getBroadcastIntents();
        Intent update = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.appwidget.action.APPWIDGET_UPDATE", update.getAction());
        assertEquals(provider.getName(), update.getComponent().getClassName());
        // The update must name exactly the configured id and no other.
        assertArrayEquals(new int[] {7}, update.getIntArrayExtra("appWidgetIds"));
    }

    @Test
    public void openedWithoutAWidgetIdEndsCancelled() {
        // The intent carries no appWidgetId extra.
        Activity activity = open(new Intent("android.appwidget.action.APPWIDGET_CONFIGURE"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A cancelled screen sets a result code only, so there is no intent to read.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
