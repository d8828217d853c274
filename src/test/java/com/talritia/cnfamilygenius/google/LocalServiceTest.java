/*
 * Creates LocalService from the exact intent FullActivity starts on launch and checks what its
 * creation does: one wake-up alarm a week ahead that broadcasts to NotifyBroadCast, followed by
 * the service stopping itself. It also checks that binding hands back the same service instance.
 */
package com.talritia.cnfamilygenius.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {

    @Test
    public void schedulesTheWeeklyReminderThenStops() throws Exception {
        Intent started = shadowOf(Start.game().get()).getNextStartedService();
        // Clock read before creation so the trigger time can be bracketed from both sides.
        long before = System.currentTimeMillis();
        LocalService service = Robolectric.buildService(LocalService.class, started).create().get();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // One week is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the long literal keeps the product
        // from overflowing int.
        long week = 7L * 24 * 60 * 60 * 1000;
        // Scheduling happens between the two clock reads, so the trigger must fall between before
        // + week and now + week.
        assertTrue(alarm.getTriggerAtMs() >= before + week
            && alarm.getTriggerAtMs() <= System.currentTimeMillis() + week);
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertTrue(operation.isBroadcast());
        assertEquals(new ComponentName(service, NotifyBroadCast.class), operation.getSavedIntent().getComponent());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The binder returned by onBind gives back this very instance.
        assertSame(service, ((LocalService.LocalBinder) service.onBind(started)).getService());
    }
}
