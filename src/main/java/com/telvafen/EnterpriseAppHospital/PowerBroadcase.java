/*
 * Responds to battery and power-state broadcasts by scheduling a repeating wakeup alarm that sends
 * Alarmreceiver the action arui.alarm.action every 60 s, starting at once.
 */
package com.telvafen.EnterpriseAppHospital;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class PowerBroadcase extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent mintent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(mintent.getAction())
				|| Intent.ACTION_BATTERY_LOW.equals(mintent.getAction())
				|| Intent.ACTION_BATTERY_OKAY.equals(mintent.getAction())
				|| Intent.ACTION_POWER_CONNECTED.equals(mintent.getAction())
				|| Intent.ACTION_POWER_DISCONNECTED.equals(mintent.getAction())) {
			Log.e("tag", "power");
			Intent intent = new Intent(context, Alarmreceiver.class);
			intent.setAction("arui.alarm.action"); 
			// The same intent and request code 0 give the same PendingIntent each time, so
			// setRepeating replaces the earlier alarm rather than adding another.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0); 
			long firstTime = SystemClock.elapsedRealtime(); 
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);  
			// firstTime is the current elapsed time, so the first alarm is due immediately; the
			// interval is 60*1000 = 60000 ms.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 60*1000, sender); 
		}
	}
}
