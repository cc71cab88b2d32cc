package com.telnonor.xperia1clock;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The parts of a phone that the widgets meet: a clock app for their tap, and the placed widgets. */
final class HomeScreen {
    /**
     * The package the widget tap is checked against.
     */
    static final String CLOCK_APP = "com.example.clock";

    private HomeScreen() {
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(context()));
    }

    // A clock app that handles SET_ALARM and has a launch intent, as the providers' tap expects.
    static void installClockApp() {
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = CLOCK_APP;
        clock.activityInfo.name = CLOCK_APP + ".AlarmActivity";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.SET_ALARM"), clock);
        // Matched by package, so the launch intent must name CLOCK_APP.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(CLOCK_APP), clock);
    }

    // The bitmap in @id/view, where the screens show their preview and the widgets their clock.
    static Bitmap shownBitmap(View root) {
        ImageView view = root.findViewById(ResourceIds.ViewIds.view);
        // A drawable that is not a BitmapDrawable throws ClassCastException; no drawable at all
        // throws NullPointerException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static Bitmap drawnBitmap(int appWidgetId) {
        // The view the shadow host inflated for this id.
        return shownBitmap(widgets().getViewFor(appWidgetId));
    }

    static void deliverBroadcasts() {
        // Broadcasts wait on the main looper; idling it runs them, providers' onUpdate included.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
