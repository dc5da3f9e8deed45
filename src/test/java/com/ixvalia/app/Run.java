package com.ixvalia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.ixvalia.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.Source;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on the host: the local server, then MainActivity built by Robolectric with its first
 * frame drawn, and prints what the screen shows and the map's camera and sources. Not part of the
 * test run (surefire only picks *Test classes); start it with: mvn -B test -Dtest=Run
 */
@RunWith(RobolectricTestRunner.class)
public class Run {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        AppTestBase.hostOnline();
        System.out.println("Server: " + server.baseUrl);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The host's first frame: the launcher makes the map in its first draw pass.
        main.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen:\n" + AppTestBase.screenText(main));
        MapLibreMap map = main.mapLibreMap;
        System.out.println("Map: " + (map == null ? "not made" : map.getCameraPosition()));
        for (Source source : map == null ? java.util.List.<Source>of() : map.getStyle().getSources()) {
            System.out.println("Source " + source.getId() + (source instanceof GeoJsonSource
                ? ": " + ((GeoJsonSource) source).getFeatureCollection().features().size() + " features" : ""));
        }
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) {
                System.out.println("Dialog: " + shadowOf((AlertDialog) shown).getTitle() + "\n" + shadowOf((AlertDialog) shown).getMessage());
            }
        }
    }
}
