// Stand-in for the GCM listener service of Google Play services: a small local stand-in, not the
// real service. Nothing arrives from a server; each Intent this service is started with is one
// message.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Called once per message: from is the sender, data holds the message's entries.
     */
    public abstract void onMessageReceived(String from, Bundle data);

    /**
     * Delivers the Intent as one message (from = its "from" extra, data = its extras), then stops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
