package com.telvafen.EnterpriseAppHospital;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the repeating alarm that PowerBroadcase sets; starts MyServiceR again so it can reconnect.
 */
public class Alarmreceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action delivered to this receiver is ignored and starts nothing.
		if ("arui.alarm.action".equals(intent.getAction())) {
			context.startService(new Intent(context, MyServiceR.class));
		}
	}
}
