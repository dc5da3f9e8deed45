/*
 * Forwards each update broadcast unchanged to a shared helper, with its context, manager and
 * widget ids.
 */
package com.ixvalia.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.ui.AppHelpers;

// Home-screen widget; the drawing is left to AppHelpers.
public final class CheapestWidget extends AppWidgetProvider {
    public static final int NONE = 0;

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // ids names only the widget instances this broadcast asks to refresh.
        AppHelpers.pushWidgets(context, manager, ids);
    }
}
