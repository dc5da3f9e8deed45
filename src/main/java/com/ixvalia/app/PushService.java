/*
 * A service that refuses binding: onBind returns null for every intent.
 */
package com.ixvalia.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class PushService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
