/*
 * Tracks the app's activities to manage process-wide work. A count of started activities decides
 * when the default-network callback is registered (on the first start) and unregistered (on the
 * last stop), and each resumed activity is recorded in NetworkStatus. Start and stop also swap two
 * delayed main-handler tasks: start posts networkWatcher after 10 s and cancels coreRest,
 * while stop posts coreRest after 2 s and cancels networkWatcher. The first MainActivity
 * creation launches a one-off background thread.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import com.ixvalia.app.MainActivity;
import com.ixvalia.app.PotHoleApp;

public final class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
   
    public final PotHoleApp app;
    
    public AppLifecycleCallbacks(PotHoleApp app) {
        this.app = app;
    }
    
    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
        PotHoleApp potHoleApp = this.app;
     
        // The flag makes this a one-shot: whichever of pre-create and create sees MainActivity
        // first starts StartupTask(3), and later creations skip it.
        if (!potHoleApp.inBackground && (activity instanceof MainActivity)) {
            potHoleApp.inBackground = true;
            new Thread(new StartupTask(3)).start();
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
    }
    
    @Override 
    public final void onActivityPaused(Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
        
        Handler handler = NetworkStatus.handler;
        // Cleared only when the paused activity is the one recorded, so a reference already
        // replaced by another activity's resume is kept.
        if (NetworkStatus.activity == activity) {
            NetworkStatus.activity = null;
        }
    }
    
    @Override 
    public final void onActivityPreCreated(Activity activity, Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
        PotHoleApp potHoleApp = this.app;
    
        if (!potHoleApp.inBackground && (activity instanceof MainActivity)) {
            potHoleApp.inBackground = true;
            new Thread(new StartupTask(3)).start();
        }
    }

    @Override 
    public final void onActivityResumed(Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
        
        NetworkStatus.activity = activity;
        // Refreshes network state against the newly foregrounded activity each time one resumes.
        NetworkStatus.showNoConnection(activity);
    }
    
    @Override 
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bundle, "out");
    }

    @Override 
    public final void onActivityStarted(Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
        PotHoleApp potHoleApp = this.app;
        int i = potHoleApp.startedActivities;
        potHoleApp.startedActivities = i + 1;
    
        // i is the count before the increment, so this block runs only when going from zero to one
        // started activity. Starting B while A is still started skips it.
        if (i == 0) {
            if (NetworkStatus.callback == null) {
                PotHoleApp potHoleApp2 = this.app;
                ConnectivityManager systemService = potHoleApp2.getSystemService(ConnectivityManager.class);
                
                if (systemService != null) {
                    NetworkWatcher networkCallback = new NetworkWatcher();
                    Object registration;
              
                    // Registration errors are caught and turned into a failure value. The callback
                    // is stored only on success, so a later first start tries again.
                    try {
                        systemService.registerDefaultNetworkCallback(networkCallback);
                        registration = kotlin.Unit.INSTANCE;
                    } catch (Throwable th) {
                        registration = kotlin.ResultKt.createFailure(th);
                    }
                    if (!(registration instanceof kotlin.Result.Failure)) {
                        NetworkStatus.callback = networkCallback;
                    }
                }
            }
                         
            PotHoleApp potHoleApp4 = this.app;
            potHoleApp4.mainHandler.postDelayed(potHoleApp4.networkWatcher, 10000L);
            PotHoleApp potHoleApp5 = this.app;
            // Cancels a coreRest still pending from the last stop, so returning within 2 s
            // keeps it from running.
            potHoleApp5.mainHandler.removeCallbacks(potHoleApp5.coreRest);
            PotHoleApp potHoleApp6 = this.app;
            
            // A pending configuration change is handled once, on the next first start, by
            // StartupTask(4).
            if (potHoleApp6.configChanged) {
                potHoleApp6.configChanged = false;
                new Thread(new StartupTask(4)).start();
            }
        }
        boolean wasInitialized = PotHoleApp.initialized;
        PotHoleApp.initialized = true;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "a");
        PotHoleApp potHoleApp = this.app;
        int i = potHoleApp.startedActivities - 1;
        potHoleApp.startedActivities = i;
        // Clamped to zero so an unmatched stop cannot leave the count negative and block the next
        // start's zero check.
        if (i <= 0) {
            potHoleApp.startedActivities = 0;
          
            boolean wasInitialized = PotHoleApp.initialized;
            PotHoleApp.initialized = false;
            
            Handler handler = NetworkStatus.handler;
            PotHoleApp potHoleApp2 = this.app;
            
            NetworkWatcher networkWatcher = NetworkStatus.callback;
            // The field is cleared before unregistering and any error is swallowed, so the next
            // first start registers a fresh callback.
            if (networkWatcher != null) {
                NetworkStatus.callback = null;
                NetworkStatus.capsFromCallback = false;
                
                try {
                    ConnectivityManager connectivityManager = potHoleApp2.getSystemService(ConnectivityManager.class);
                    if (connectivityManager != null) {
                        connectivityManager.unregisterNetworkCallback(networkWatcher);
                    }
                } catch (Throwable th) {
                    kotlin.ResultKt.createFailure(th);
                }
            }
            PotHoleApp potHoleApp3 = this.app;
            // Drops the pending 10 s networkWatcher run and schedules coreRest in 2 s; a
            // start before then cancels it.
            potHoleApp3.mainHandler.removeCallbacks(potHoleApp3.networkWatcher);
            PotHoleApp potHoleApp4 = this.app;
            potHoleApp4.mainHandler.postDelayed(potHoleApp4.coreRest, 2000L);
        }
    }
    
}
