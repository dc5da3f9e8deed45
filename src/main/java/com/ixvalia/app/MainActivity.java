/* The launcher screen (placeholder while being written). */
package com.ixvalia.app;

import android.app.Activity;

public final class MainActivity extends Activity {
}
