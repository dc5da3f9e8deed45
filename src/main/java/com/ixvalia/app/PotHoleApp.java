/*
 * Sets up process-wide state at start: starts a StartupTask on a background thread, sets the
 * dark-theme flag from the night bits of uiMode, and hands this application to a lifecycle
 * callback object. The flag is worked out again on each configuration change, so
 * ViewHelpers.darkTheme follows the system setting.
 */
package com.ixvalia.app;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import callbacks.AppCallback;

import app.tasks.CoreTask;

import app.ui.AppLifecycleCallbacks;
import app.ui.StartupTask;
import app.ui.ViewHelpers;

// Process-wide state: keeps the dark-theme flag in step with the configuration
// and registers the activity lifecycle callbacks.
//
public final class PotHoleApp extends Application {
    /**
     * volatile, so a write made on one thread is seen by reads on any other.
     */
    public static volatile boolean initialized = false;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public int startedActivities = 0;

    public boolean inBackground = false;

    public boolean configChanged = false;

    public final CoreTask coreRest = new CoreTask(4, this);

    public final AppCallback networkWatcher = new AppCallback(1, this);

    @Override
    public void onCreate() {
        super.onCreate();

        // Start-up work runs off the main thread.
        new Thread(new StartupTask(1)).start();

        int modeName = 32;
        boolean dark;

        // uiMode & 0x30 keeps the UI_MODE_NIGHT bits, and 32 (0x20) is UI_MODE_NIGHT_YES, so both
        // "no" and "undefined" count as light.
        if ((getResources().getConfiguration().uiMode & 0x30) == modeName) {
            dark = true;
        } else {
            dark = false;
        }

        ViewHelpers.darkTheme = dark;
        registerActivityLifecycleCallbacks(new AppLifecycleCallbacks(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int mode = newConfig.uiMode;
        int name = 32;

        ViewHelpers.darkTheme = (mode & 0x30) == name;
    }
}
