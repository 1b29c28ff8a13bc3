/*
 * Started service that brings MainActivity to the front with a new-task flag and then stops
 * itself; it is not restarted if killed and returns no binder.
 */
package com.calvilin.lent.maike.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calvilin.lent.maike.activitys.MainActivity;

/**
 * Description:任务完成后把主界面带回前台，然后结束自己
 */
public class InvokeFinishService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent main = new Intent(this, MainActivity.class);
        // A service has no activity task of its own, so starting an activity from it needs this
        // flag.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(main);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
