/*
 * Receives a broadcast and has the widget's alarms registered again by passing the receiving
 * context to WidgetReceiver.resetAlarms.
 */
package gears.widget.animclock.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gears.widget.animclock.widget.WidgetReceiver;

public class RestartReciever extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		WidgetReceiver.resetAlarms(context);
	}

}
