// Stand-in for the InstanceID of Google Play services: a small local stand-in, not the real
// service. Its token is a random UUID made on first request and kept for the application context
// while the process lives.
package com.google.android.gms.iid;

import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class InstanceID {

    private static final Map<Context, InstanceID> instances = new WeakHashMap<>();

    private String token;

    public static synchronized InstanceID getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        InstanceID instanceID = instances.get(appContext);
        if (instanceID == null) {
            instanceID = new InstanceID();
            instances.put(appContext, instanceID);
        }
        return instanceID;
    }

    /**
     * Returns this context's registration token; the same token on every call.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
