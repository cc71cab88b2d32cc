/*
 * Resolves the variant name to a screen and provider by its position in
 * ConfigureScreenTest.variants(), then uses HomeScreen to install the clock app and place one
 * widget. It runs the configure flow as a home screen would. Broadcasts are delivered after Save,
 * so the widget has redrawn before its bitmap is read.
 */
package com.telnonor.xperia1clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home screen's part, run by hand (README): places one widget of -Dvariant (plain, land,
 * land2, vert), opens its configure screen, taps the 12/24-hour row if -Dtoggle=true, presses
 * Save and writes target/variant-config.png and target/variant-widget.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHomeScreen {
    @Test
    public void placeAndConfigureWidget() throws IOException {
        // An unknown name gives indexOf -1, so the get below throws IndexOutOfBoundsException.
        String variant = System.getProperty("variant", "plain");
        // The variants in ConfigureScreenTest's order: the screen, then its provider.
        Object[] parts = ConfigureScreenTest.variants().get(Arrays.asList("plain", "land", "land2", "vert").indexOf(variant));
        // asSubclass throws ClassCastException if the row's entry is not an Activity class.
        Class<? extends Activity> screenClass = ((Class<?>) parts[0]).asSubclass(Activity.class);
        Class<? extends AppWidgetProvider> provider = ((Class<?>) parts[1]).asSubclass(AppWidgetProvider.class);
        HomeScreen.installClockApp();
        // Every variant is placed with the same layout resource; the returned id ties the
        // configure intent, the result and the written widget image together.
        int appWidgetId = HomeScreen.widgets().createWidget(provider, R.layout.widget_date_time_plain);
        Intent configure = new Intent("android.appwidget.action.APPWIDGET_CONFIGURE").putExtra("appWidgetId", appWidgetId);
        Activity screen = Robolectric.buildActivity(screenClass, configure.setClass(HomeScreen.context(), screenClass)).setup().get();
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        if (Boolean.getBoolean("toggle")) {
            screen.findViewById(ResourceIds.ViewIds.settings_hour_format_holder).performClick();
        }
        // Captured after the optional toggle and before Save, so the image shows the chosen
        // format.
        Bitmap preview = HomeScreen.shownBitmap(screen.getWindow().getDecorView());
        screen.findViewById(ResourceIds.ViewIds.save_config).performClick();
        // Runs the main looper until it is idle, so the update sent by Save reaches the provider
        // before the widget bitmap is read.
        HomeScreen.deliverBroadcasts();

        Intent result = shadowOf(screen).getResultIntent();
        // A screen that set no result intent prints "none" instead of an id.
        System.out.println(variant + ": result " + shadowOf(screen).getResultCode() + ", appWidgetId " + (result == null ? "none" : result.getIntExtra("appWidgetId", 0)));
        write(preview, new File("target", variant + "-config.png"));
        write(HomeScreen.drawnBitmap(appWidgetId), new File("target", variant + "-widget.png"));
    }

    /**
     * The target directory must already exist, or FileOutputStream throws; try-with-resources
     * closes the stream even if compress fails.
     */
    private static void write(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}
