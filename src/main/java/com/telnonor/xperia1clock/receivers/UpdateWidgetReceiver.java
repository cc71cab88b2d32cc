package com.telnonor.xperia1clock.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnonor.xperia1clock.util.ClockText;

public final class UpdateWidgetReceiver extends BroadcastReceiver {
   @Override
   public final void onReceive(Context context, Intent intent) {
      // Only the four plain clock variants are refreshed here; the date-time widgets are left as
      // they are.
      ClockText.updateWidget(context);
      ClockText.updateWidgetLand(context);
      ClockText.updateWidgetVert(context);
      ClockText.updateWidgetLand2(context);
   }
}
