/*
 * Android service that, on each start command, ensures the download folder exists and starts a
 * DownFileThread unless the previous one is still alive.
 */
package com.norvatix.sys.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norvatix.sys.Config;
import com.norvatix.sys.service.thread.DownFileThread;

import java.io.File;

/**
 * Runs the waiting downloads in one DownFileThread; a start while it runs leaves it be.
 */
public class DownService extends Service {
    private DownFileThread mDownFileThread;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new File(Config.PATHS).mkdirs();
        if (mDownFileThread == null || !mDownFileThread.isAlive()) {
            mDownFileThread = new DownFileThread(this);
            mDownFileThread.start();
        }
        // Not sticky: if the process is killed, the system does not restart the service until it
        // is started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
