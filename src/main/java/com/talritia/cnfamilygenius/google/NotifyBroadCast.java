/*
 * Receives the alarm broadcast and posts a notification whose tap opens FullActivity.
 */
package com.talritia.cnfamilygenius.google;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.talritia.cnfamilygenius.R;

public class NotifyBroadCast extends BroadcastReceiver {

    private NotificationManager mNM;
    /**
     * A string resource id reused as the notification id, so each alarm replaces the same
     * notification instead of adding another.
     */
    private int NOTIFICATION =  R.string.local_service_started;

    @Override
    public void onReceive(Context context, Intent intent) {
        mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        showNotification(context);
    }

    private void showNotification(Context context) {

        // This first content intent is replaced by the back-stack intent set further down.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, FullActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        CharSequence text = context.getResources().getString(R.string.JerryHungry);

        // Auto-cancel removes the notification once tapped; the default sound, vibration and
        // lights apply.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(text);
        Intent notificationIntent = new Intent(context, FullActivity.class);
        // Builds the parent stack declared for FullActivity so that navigating back from the
        // opened activity follows its parents.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(FullActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        mNM.notify(NOTIFICATION, builder.build());
    }
}
