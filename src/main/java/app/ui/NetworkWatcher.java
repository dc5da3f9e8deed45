/*
 * Receives connectivity callbacks and keeps NetworkStatus's shared cache in step. Each callback
 * writes the new capabilities, or null after a loss, and sets capsFromCallback so activeCapabilities
 * reads the cache instead of querying. It then posts StartupTask(0) to the main-thread handler.
 */
package app.ui;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(networkCapabilities, "caps");
        Handler handler = NetworkStatus.handler;
        // caps is written before capsFromCallback. Because both are volatile, a reader that sees the flag
        // also sees these capabilities.
        NetworkStatus.caps = networkCapabilities;
        NetworkStatus.capsFromCallback = true;
        NetworkStatus.handler.post(new StartupTask(0));
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        Handler handler = NetworkStatus.handler;
        // Null capabilities make activeCapabilities return null, which means there is no
        // connection.
        NetworkStatus.caps = null;
        NetworkStatus.capsFromCallback = true;
        NetworkStatus.handler.post(new StartupTask(0));
    }
}
