/*
 * Places one widget of each of the four providers, then sends a boot-completed or time-set
 * broadcast and idles the main looper. Every widget must then hold a new bitmap. The explicit
 * broadcasts recorded must address exactly the four provider classes, so handling one system
 * action has to reach all providers.
 */
package com.telnonor.xperia1clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProvider;
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderLand;
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderLand2;
import com.telnonor.xperia1clock.helpers.MyWidgetDateTimeProviderVert;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetReceiversTest {
    /**
     * PROVIDERS and appWidgetIds share positions: appWidgetIds[i] is the widget placed for
     * PROVIDERS[i].
     */
    private static final Class<?>[] PROVIDERS = {MyWidgetDateTimeProvider.class, MyWidgetDateTimeProviderLand.class,
            MyWidgetDateTimeProviderLand2.class, MyWidgetDateTimeProviderVert.class};
    private final int[] appWidgetIds = new int[4];

    @Before
    public void placeOneWidgetOfEachVariant() {
        HomeScreen.installClockApp();
        for (int i = 0; i < 4; i++) {
            // The raw Class cast lets a Class<?> element pass where createWidget wants a provider
            // class.
            appWidgetIds[i] = HomeScreen.widgets().createWidget((Class) PROVIDERS[i], R.layout.widget_date_time_plain);
        }
    }

    private void assertBroadcastRedrawsEveryWidget(String action) {
        // The bitmaps are taken before the broadcast, since the check compares object identity and
        // not pixels.
        Bitmap[] drawn = new Bitmap[4];
        for (int i = 0; i < 4; i++) {
            drawn[i] = HomeScreen.drawnBitmap(appWidgetIds[i]);
        }
        // The broadcast carries only the action, like the system one, and is delivered only when
        // the looper is idled.
        HomeScreen.context().sendBroadcast(new Intent(action));
        HomeScreen.deliverBroadcasts();
        for (int i = 0; i < 4; i++) {
            assertNotSame(drawn[i], HomeScreen.drawnBitmap(appWidgetIds[i]));
        }
        // The host hands an update to every provider, so each provider's own update is looked for.
        List<Intent> sent = shadowOf(HomeScreen.context()).getBroadcastIntents();
        // Broadcasts without a component, such as the action just sent, are dropped; set equality
        // demands every provider be addressed and no other explicit target recorded.
        Set<String> updated = sent.stream().filter(intent -> intent.getComponent() != null)
                .map(intent -> intent.getComponent().getClassName()).collect(Collectors.toSet());
        assertEquals(Arrays.stream(PROVIDERS).map(Class::getName).collect(Collectors.toSet()), updated);
    }

    @Test
    public void bootCompletedRedrawsEveryWidget() {
        assertBroadcastRedrawsEveryWidget("android.intent.action.BOOT_COMPLETED");
    }

    @Test
    public void timeSetRedrawsEveryWidget() {
        assertBroadcastRedrawsEveryWidget("android.intent.action.TIME_SET");
    }
}
