/*
 * Checks that a power-connected broadcast schedules a repeating alarm, and that firing that
 * alarm's intent starts MyServiceR.
 */
package com.telvafen.EnterpriseAppHospital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PowerBroadcaseTest {

    /** Android's part, which Robolectric leaves out: hands a broadcast to the manifest's receivers for it. */
    private static void deliver(Application app, Intent intent) throws Exception {
        // Each manifest receiver that matches is built new and called directly on this thread, so
        // its effects are in place when deliver returns.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
    }

    @Test
    public void powerEventSchedulesTheAlarmThatRestartsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        deliver(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // 60 * 1000 ms: the alarm repeats every minute.
        assertEquals(60 * 1000, alarm.getIntervalMs());

        // Delivering the alarm's saved intent plays the alarm going off.
        deliver(app, shadowOf(alarm.operation).getSavedIntent());
        assertEquals(MyServiceR.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
