package com.telnonor.xperia1clock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnonor.xperia1clock.util.ClockText;

public final class DateTimeWidgetUpdateReceiver extends BroadcastReceiver {
   @Override
   public final void onReceive(Context context, Intent intent) {
      // Every widget variant is refreshed on any broadcast, whatever the intent's action, and its
      // next tick is scheduled again.
      ClockText.updateWidget(context);
      ClockText.schedulePlainWidgetUpdate(context);
      ClockText.updateWidgetLand(context);
      ClockText.scheduleLandWidgetUpdate(context);
      ClockText.updateWidgetVert(context);
      ClockText.scheduleVertWidgetUpdate(context);
      ClockText.updateWidgetLand2(context);
      ClockText.scheduleLand2WidgetUpdate(context);
   }
}
