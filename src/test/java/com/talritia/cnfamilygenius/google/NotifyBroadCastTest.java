/*
 * Follows the weekly reminder from end to end: the launch starts LocalService, the service
 * schedules its alarm, and the alarm's broadcast intent is handed to NotifyBroadCast. The test
 * then reads the notification the receiver posts. It checks the title, the text, that a tap clears
 * it, and that the tap opens FullActivity.
 */
package com.talritia.cnfamilygenius.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.talritia.cnfamilygenius.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyBroadCastTest {

    @Test
    public void theReminderAlarmPostsANotificationThatOpensTheGame() throws Exception {
        Intent started = shadowOf(Start.game().get()).getNextStartedService();
        LocalService service = Robolectric.buildService(LocalService.class, started).create().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        // The system delivers the alarm's broadcast to the receiver its intent names.
        new NotifyBroadCast().onReceive(service, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver posts under the id R.string.local_service_started, so that id is used to
        // find it.
        Notification notification = shadowOf(manager).getNotification(R.string.local_service_started);
        assertEquals("My Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Jerry is hungry! Come back and play.",
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Auto-cancel clears the notification when it is tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The content intent can carry several intents; the last one is the screen that opens,
        // here FullActivity.
        assertEquals(new ComponentName(service, FullActivity.class), opened[opened.length - 1].getComponent());
    }
}
