package com.telnonor.xperia1clock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnonor.xperia1clock.util.ClockText;

public final class DateTimeWidgetUpdateReceiver extends BroadcastReceiver {
   @Override
   public final void onReceive(Context context, Intent intent) {
      // Every widget variant is refreshed on any broadcast, whatever the intent's action. This
      // covers the four clock variants and their four date-time counterparts.
      ClockText.updateWidget(context);
      ClockText.updateDateTimeWidget(context);
      ClockText.updateWidgetLand(context);
      ClockText.updateDateTimeWidgetLand(context);
      ClockText.updateWidgetVert(context);
      ClockText.updateDateTimeWidgetVert(context);
      ClockText.updateWidgetLand2(context);
      ClockText.updateDateTimeWidgetLand2(context);
   }
}
