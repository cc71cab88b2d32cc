package com.telnonor.xperia1clock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnonor.xperia1clock.util.ClockText;

public final class UpdateWidgetReceiver extends BroadcastReceiver {
   @Override
   public final void onReceive(Context context, Intent intent) {
      // The four clock variants are refreshed here; each provider's update schedules its next tick.
      ClockText.updateWidget(context);
      ClockText.updateWidgetLand(context);
      ClockText.updateWidgetVert(context);
      ClockText.updateWidgetLand2(context);
   }
}
