/*
 * Schedules a single wake-up alarm a week ahead that fires NotifyBroadCast, then stops itself at
 * once; it also offers a binder that hands back the service instance.
 */
package com.talritia.cnfamilygenius.google;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class LocalService extends Service {

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(this, NotifyBroadCast.class), 0);
        // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, seven days, which still fits in an int; an
        // alarm set with an equal broadcast intent replaces the earlier one, so each start pushes
        // the reminder back.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000, pi);
        this.stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    public class LocalBinder extends Binder {
        LocalService getService() {
            return LocalService.this;
        }
    }


    @Override
    public void onDestroy() {
    }

}
