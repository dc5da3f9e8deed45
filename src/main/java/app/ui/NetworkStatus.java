/*
 * Holds the app's shared network state and the full-screen offline overlay. NetworkWatcher fills
 * caps and capsFromCallback from system callbacks. activeCapabilities then prefers that cache and
 * otherwise queries ConnectivityManager, keeping the result only if the network has internet
 * capability. showNoConnection uses that result to add or remove an overlay found by its tag, so
 * repeated calls do not stack overlays. handler runs work on the main thread.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;

public abstract class NetworkStatus {
    /**
     * Last capabilities reported by the callback; null after the network is lost.
     */
    public static volatile NetworkCapabilities caps = null;
    /**
     * Once set, activeCapabilities reads caps instead of asking the system, even when caps is
     * null.
     */
    public static volatile boolean capsFromCallback = false;
    /**
     * Bound to the main looper so posted tasks run on the UI thread.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static Activity activity;
    /**
     * When set, a network that has internet but is not validated also counts as offline.
     */
    public static volatile boolean offlineMode;
    public static NetworkWatcher callback;

    // Returns the capabilities of the active network if it has internet, else null
    public static final NetworkCapabilities activeCapabilities(Context context) {
        NetworkCapabilities networkCapabilities;
        // With caps from the callback, a null caps means no network and yields null without a system query.
        if (capsFromCallback) {
            networkCapabilities = caps;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
            if (connectivityManager == null) {
                return null;
            }
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return null;
            }
            networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        }
        if (networkCapabilities == null) {
            return null;
        }
        // 12 is NET_CAPABILITY_INTERNET; a network without it is treated as no network.
        if (!networkCapabilities.hasCapability(12)) {
            return null;
        }
        return networkCapabilities;
    }

    // Adds the full-screen "No connection" overlay when offline, removes it otherwise
    public static final void showNoConnection(Activity activity) {
        // Without a window or a ViewGroup decor view, nothing is added or removed.
        Window window = activity.getWindow();
        ViewGroup decorGroup = null;
        View decorView;
        if (window != null) {
            decorView = window.getDecorView();
        } else {
            decorView = null;
        }
        if (decorView instanceof ViewGroup) {
            decorGroup = (ViewGroup) decorView;
        }
        if (decorGroup != null) {
            View overlay = decorGroup.findViewWithTag("no-connection");
            NetworkCapabilities capabilities = activeCapabilities(activity);
            // && binds tighter than ||, so the overlay appears when there is no usable network, or
            // when offlineMode is set and the network lacks 16, NET_CAPABILITY_VALIDATED. Example:
            // an unvalidated network with offlineMode false removes the overlay.
            if (capabilities == null || !capabilities.hasCapability(16) && offlineMode) {
                // An overlay already present is left as it is.
                if (overlay == null) {
                    LinearLayout content = new LinearLayout(activity);
                    // 1 is vertical orientation and 17 is center gravity; in layout params, -1 and
                    // -2 are MATCH_PARENT and WRAP_CONTENT.
                    content.setOrientation(1);
                    content.setGravity(17);
                    ExecutorService executor = ViewHelpers.executor;
                    content.setPadding(ViewHelpers.dpToPx(activity, 28), 0, ViewHelpers.dpToPx(activity, 28), 0);
                    TextView title = new TextView(activity);
                    title.setText("No connection");
                    title.setTextSize(22.0f);
                    title.setGravity(17);
                    title.setTextColor(ViewHelpers.getTextColor());
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    content.addView(title, new LinearLayout.LayoutParams(-1, -2));
                    TextView message = new TextView(activity);
                    message.setText("potHole shows today's prices and what's in stock, so it needs the internet. Connect to continue.");
                    message.setTextSize(16.0f);
                    message.setGravity(17);
                    message.setTextColor(ViewHelpers.getMutedColor());
                    ViewGroup.MarginLayoutParams messageParams = new LinearLayout.LayoutParams(-1, -2);
                    messageParams.setMargins(0, ViewHelpers.dpToPx(activity, 10), 0, ViewHelpers.dpToPx(activity, 18));
                    content.addView(message, messageParams);
                    // The retry button runs SupplierTask(0, activity).
                    content.addView(ViewHelpers.createButton(activity, "Try again", true, new SupplierTask(0, activity)),
                            new LinearLayout.LayoutParams(-2, -2));
                    FrameLayout frame = new FrameLayout(activity);
                    frame.setTag("no-connection");
                    // The background is opaque in both themes, so the screen below does not show
                    // through.
                    frame.setBackgroundColor(ViewHelpers.darkTheme ? -14999010 : -1);
                    // The high elevation draws the frame above decor children with lower
                    // elevation.
                    frame.setElevation((float) ViewHelpers.dpToPx(activity, 64));
                    // Being clickable and focusable lets the frame take touches and focus, so they
                    // do not reach the content underneath.
                    frame.setClickable(true);
                    frame.setFocusable(true);
                    frame.setFocusableInTouchMode(true);
                    frame.setImportantForAccessibility(1);
                    frame.addView(content, new FrameLayout.LayoutParams(-1, -2, 17));
                    View statusBarBackground = new View(activity);
                    statusBarBackground.setBackgroundColor(-14725837);
                    // The strip sits at the top with zero height; it is the view handed to the
                    // frame's InsetsListener.
                    frame.addView(statusBarBackground, new FrameLayout.LayoutParams(-1, 0, 48));
                    frame.setOnApplyWindowInsetsListener(new InsetsListener(0, statusBarBackground));
                    frame.requestFocus();
                    decorGroup.addView(frame, new ViewGroup.LayoutParams(-1, -1));
                    // Requesting insets again lets the newly added frame receive the current
                    // window insets.
                    decorGroup.requestApplyInsets();
                    InputMethodManager inputMethodManager = activity.getSystemService(InputMethodManager.class);
                    if (inputMethodManager != null) {
                        // Hides any open keyboard, since the covered input fields can no longer be
                        // reached.
                        inputMethodManager.hideSoftInputFromWindow(decorGroup.getWindowToken(), 0);
                    }
                }
            } else if (overlay != null) {
                // When the connection is usable again, the overlay found by its tag is removed.
                decorGroup.removeView(overlay);
            }
        }
    }
}
