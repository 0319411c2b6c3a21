/*
 * Bound service whose binder returns the service object itself, so clients in the same process
 * call its methods directly instead of through IPC.
 */
package cn.renrevan.hezuapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Local service the application binds to; it runs in the app's own process.
 */
public class HezuWorkerService extends Service {
    /**
     * One binder per service instance, handed to every client that binds.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public HezuWorkerService getService() {
            return HezuWorkerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
