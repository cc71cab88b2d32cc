/*
 * Places a widget of each of the four providers through the shadow AppWidgetManager and checks
 * what the provider left behind. The bitmap must have the expected size. A tap on the clock area
 * must start the clock app that HomeScreen installs before each test. There must be one RTC alarm
 * aimed at this provider, due at the next whole minute, as ClockText.scheduleNextMinute computes
 * it. Firing that alarm must redraw the widget and leave a single new tick. With no SET_ALARM
 * handler, the widget must still draw and the tap must start nothing.
 */
package com.telnonor.xperia1clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProvider;
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderLand;
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderLand2;
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderVert;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Native graphics makes the widget bitmap real pixels of the tested size.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetProviderTest {
    private final Class<? extends AppWidgetProvider> provider;
    /**
     * 500 for the plain and vertical providers, 250 for both landscape ones; the width is 500 for
     * all.
     */
    private final int bitmapHeight;

    public WidgetProviderTest(Class<? extends AppWidgetProvider> provider, int bitmapHeight) {
        this.provider = provider;
        this.bitmapHeight = bitmapHeight;
    }

    @Parameters(name = "{0}")
    public static List<Object[]> variants() {
        return Arrays.asList(new Object[][] {
                {MyWidgetDateTimeProvider.class, 500},
                {MyWidgetDateTimeProviderLand.class, 250},
                {MyWidgetDateTimeProviderLand2.class, 250},
                {MyWidgetDateTimeProviderVert.class, 500}});
    }

    /**
     * Runs before each test; one test then removes the SET_ALARM entry this adds.
     */
    @Before
    public void installClockApp() {
        HomeScreen.installClockApp();
    }

    /**
     * The shadow records every alarm set through the system alarm service.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) HomeScreen.context().getSystemService(Context.ALARM_SERVICE));
    }

    // The host delivers an update to every provider, so each one's alarms are told apart by target.
    private List<ScheduledAlarm> ticks() {
        // getSavedIntent gives the broadcast the PendingIntent wraps; its component is the
        // provider class that updateIntent set.
        return alarms().getScheduledAlarms().stream()
                .filter(alarm -> provider.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                .collect(Collectors.toList());
    }

    @Test
    public void placedWidgetIsDrawnOpensTheClockAppAndWaitsForTheNextMinute() {
        // Placing the widget is expected to draw it and schedule its first tick, with no further
        // call from the test.
        int appWidgetId = HomeScreen.widgets().createWidget(provider, R.layout.widget_date_time_plain);
        Bitmap drawn = HomeScreen.drawnBitmap(appWidgetId);
        assertEquals(500, drawn.getWidth());
        assertEquals(bitmapHeight, drawn.getHeight());

        HomeScreen.widgets().getViewFor(appWidgetId).findViewById(ResourceIds.ViewIds.clock_date_container).performClick();
        // getNextStartedActivity removes and returns the oldest intent started since the last
        // call, so this reads the tap's launch.
        assertEquals(HomeScreen.CLOCK_APP, shadowOf(HomeScreen.context()).getNextStartedActivity().getPackage());

        List<ScheduledAlarm> ticks = ticks();
        // One pending alarm per provider, since each new schedule for the same request code
        // replaces the old one.
        assertEquals(1, ticks.size());
        // With now at 125,000 ms the trigger is 125,000 - 5,000 + 60,000 = 180,000, a wait of
        // 55,000; at exactly 120,000 the wait is the full 60,000, hence the inclusive bound.
        long wait = ticks.get(0).triggerAtTime - System.currentTimeMillis();
        assertEquals(0, ticks.get(0).triggerAtTime % 60000);
        assertTrue(wait > 0 && wait <= 60000);
        // RTC, not RTC_WAKEUP, so a sleeping device is not woken for a tick.
        assertEquals(AlarmManager.RTC, ticks.get(0).type);
    }

    @Test
    public void firingTheTickRedrawsTheWidgetAndLeavesTheNextTick() {
        int appWidgetId = HomeScreen.widgets().createWidget(provider, R.layout.widget_date_time_plain);
        Bitmap drawn = HomeScreen.drawnBitmap(appWidgetId);

        // Firing sends the wrapped update broadcast, and idling the looper delivers it to the
        // provider.
        alarms().fireAlarm(ticks().get(0));
        HomeScreen.deliverBroadcasts();

        // assertNotSame checks for a new bitmap object, because the minute shown may not have
        // changed.
        assertNotSame(drawn, HomeScreen.drawnBitmap(appWidgetId));
        // The redraw scheduled a fresh tick in place of the fired one, keeping the count at one.
        assertEquals(1, ticks().size());
    }

    // A phone with no app for SET_ALARM still gets its widget drawn; the tap opens nothing.
    @Test
    public void widgetIsDrawnWithoutAClockApp() {
        // Only the SET_ALARM match is removed; the clock app's launcher entry stays registered.
        shadowOf(HomeScreen.context().getPackageManager()).removeResolveInfosForIntent(
                new Intent("android.intent.action.SET_ALARM"), HomeScreen.CLOCK_APP);
        int appWidgetId = HomeScreen.widgets().createWidget(provider, R.layout.widget_date_time_plain);

        assertEquals(bitmapHeight, HomeScreen.drawnBitmap(appWidgetId).getHeight());
        HomeScreen.widgets().getViewFor(appWidgetId).findViewById(ResourceIds.ViewIds.clock_date_container).performClick();
        assertNull(shadowOf(HomeScreen.context()).getNextStartedActivity());
    }
}
