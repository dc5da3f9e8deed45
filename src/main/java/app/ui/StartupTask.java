/*
 * Runs one startup job chosen by kind. Each job catches any Throwable and passes it to ResultKt.createFailure.
 * Kind 0 shows the no-connection notice on the current activity. Kind 1 touches Core, kind 2 calls
 * Core.rest with byte 0, and kind 3 loads the maplibre native library. Any other kind calls
 * Core.rest with byte 1.
 */
package app.ui;

import android.app.Activity;

import com.ixvalia.app.Core;
import com.ixvalia.app.PotHoleApp;

public final class StartupTask implements Runnable {
    public final int kind;

    public StartupTask(int i) {
        this.kind = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                Activity current = NetworkStatus.activity;
                // NetworkStatus.activity can be null, and then nothing is shown.
                if (current != null) {
                    NetworkStatus.showNoConnection(current);
                }
                return;
            }
            case 1: {
                boolean initialized = PotHoleApp.initialized;
                try {
                    // Reading a field of Core initializes the class.
                    int none = Core.NONE;
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                }
                return;
            }
            case 2: {
                boolean initialized = PotHoleApp.initialized;
                try {
                    Core.rest(new byte[]{0});
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                }
                return;
            }
            case 3: {
                boolean initialized = PotHoleApp.initialized;
                try {
                    System.loadLibrary("maplibre");
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                }
                return;
            }
            default:
                try {
                    Core.rest(new byte[]{1});
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                }
                return;
        }
    }
}
