/*
 * Lists saved searches, alerts and favorite stores in three lists. onCreate creates the adapters,
 * list views and status label, and asks for notification permission on Android 13 and later.
 * onResume runs after onCreate and on every return to the screen; it rebuilds all three lists by
 * sending two one-byte requests to Core.profile and loading favorites locally. Each show method
 * decodes a count followed by fixed-order records, stores the result in public fields, and
 * replaces its adapter's contents.
 */
package com.ixvalia.app;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ui.AppHelpers;
import app.ui.ByteReader;
import app.ui.Message;
import app.ui.RankedLabel;
import app.ui.SavedDigestAction;
import app.ui.SavedItemClickListener;
import app.ui.StateListAdapter;
import app.ui.ViewHelpers;

import kotlin.Pair;
import base.ResultKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;

/** Saved searches, their alerts, and favorite stores. */
public final class SavedActivity extends Activity {
    public TextView status;
    public ListView savedList;
    public StateListAdapter alertLines;
    /**
     * The number of decoded alerts; the "No alerts." placeholder row is not counted.
     */
    public int alertCount;
    /**
     * Holds Message entries whose positions match the rows in savedLines.
     */
    public Object savedSearches = EmptyList.INSTANCE;
    public List favorites = EmptyList.INSTANCE;
    public StateListAdapter savedLines;
    public StateListAdapter favLines;

    /** Reloads the saved searches, the alerts and the favorite stores. */
    @Override
    public final void onResume() {
        super.onResume();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        ByteBuffer args = ByteBuffer.allocate(8)
                .order(ByteOrder.LITTLE_ENDIAN);
        // The request is a single byte with no other arguments; the alerts request below has the
        // same form.
        saved.write(9);
        showSavedSearches(Core.profile(saved.toByteArray()));
        ByteArrayOutputStream alerts = new ByteArrayOutputStream();
        ByteBuffer afterArgs = ByteBuffer.allocate(8)
                .order(ByteOrder.LITTLE_ENDIAN);
        alerts.write(13);
        showAlerts(Core.profile(alerts.toByteArray()));
        favorites = AppHelpers.loadFavorites(this);
        // Clearing first keeps repeated resumes from piling up duplicate rows.
        favLines.clear();
        ArrayList<String> names = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(favorites, 10));
        for (Object favorite : favorites) names.add(((RankedLabel) favorite).name);
        // When there are no favorites, one hint row is shown, so that row has no matching entry in
        // favorites.
        favLines.addAll(
                names.isEmpty() ? CollectionsKt.listOf(
                        "None yet: tap \"Add to favorites\" on a store's page. Their new deals come as a notification.") :
                names);
    }

    public final void showSavedSearches(byte[] reply) {
        Object opened = AppHelpers.unwrapReply(reply);
        Throwable openFailure = ResultKt.exceptionOrNull(opened);
        if (openFailure != null) {
            status.setText(openFailure.getMessage());
            return;
        }
        ByteReader reader = (ByteReader) opened;
        ByteBuffer buf = reader.buffer;
        // Maps a mode code to its label; an unknown or empty code gives null and is shown as "no
        // alert".
        final Map modeNames = MapsKt.mapOf(
                new Pair("new_low", "alert on a new low"),
                new Pair("drop", "alert on a drop"),
                new Pair("new_match", "alert on new matches"),
                new Pair("follow_cheapest", "alert when the cheapest store changes"));
        int count = buf.getInt();
        ArrayList<Message> lines = new ArrayList<Message>(count);
        for (int i = 0; i < count; i++) {
            int savedId = buf.getInt();
            String query = reader.readString();
            String mode = reader.readString();
            double threshold = buf.getDouble();
            final double best = buf.getDouble();
            final long saved = buf.getLong();
            String modeName = (String) modeNames.get(mode);
            // Drop mode shows the threshold cut to an int, so 12.7 reads "alert on a 12% drop".
            final String modeText = modeName != null ?
                    (mode.equals("drop") ?
                            "alert on a " + (int) threshold + "% drop" : modeName) : "no alert";
            // A NaN best price means none has been recorded yet, and the part is left out.
            String bestText = Double.isNaN(best) ? "" : " · best so far " + ViewHelpers.formatCurrency(best);
            lines.add(new Message(savedId, query + "\n" + modeText + bestText + " · saved " + ViewHelpers.formatDate(saved)));
        }
        savedSearches = lines;
        savedLines.clear();
        ArrayList<String> texts = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault((Iterable) savedSearches, 10));
        for (Object search : (Iterable) savedSearches) texts.add(((Message) search).text);
        savedLines.addAll(texts);
        // With nothing saved the list is hidden and the status line gives the hint instead.
        status.setText(((List<?>) savedSearches).isEmpty() ? "Nothing saved yet: Save search on the Search screen." : "Tap a saved search to run it or remove it.");
        savedList.setVisibility(((List<?>) savedSearches).isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** A removal's reply (profile request 10) holds the saved searches left; the alerts are reloaded with them. */
    public final void showDetails(byte[] reply) {
        showSavedSearches(reply);
        showAlerts(Core.profile(new byte[]{13}));
    }

    public final void showAlerts(byte[] reply) {
        Object opened = AppHelpers.unwrapReply(reply);
        Throwable openFailure = ResultKt.exceptionOrNull(opened);
        if (openFailure != null) {
            status.setText(openFailure.getMessage());
            return;
        }
        ByteReader reader = (ByteReader) opened;
        ByteBuffer buf = reader.buffer;
        // Each alert record is an ignored string, the kind, the target, a long time and a read
        // flag byte.
        int count = buf.getInt();
        ArrayList<String> lines = new ArrayList<String>(count);
        for (int i = 0; i < count; i++) {
            reader.readString(); // unused
            String kind = reader.readString();
            final String target = reader.readString();
            long time = buf.getLong();
            // Only a flag byte of exactly 1 counts as read; any other value gets the unread dot.
            boolean read = reader.readByte() == 1;
            lines.add((read ? "" : "● ") + kind + "\n" + target + "\n" + ViewHelpers.formatDate(time));
        }
        // Counted before the placeholder is added, so an empty reply gives 0.
        alertCount = lines.size();
        alertLines.clear();
        // Unread alerts are marked with a dot.
        alertLines.addAll(lines.isEmpty() ? CollectionsKt.listOf("No alerts.") : lines);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Notification permission is requested at runtime only on API 33 and later; a result other
        // than 0 (PERMISSION_GRANTED) means it is not yet granted.
        if (Build.VERSION.SDK_INT >= 33 &&
                checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 3);
        }
        TextView title = ViewHelpers.createLabel(this, null, 3);
        // The label under the "Saved searches" header doubles as the status line for all three
        // loads.
        status = title;

        savedLines = new StateListAdapter(this);
        alertLines = new StateListAdapter(this);
        favLines = new StateListAdapter(this);
        ListView savedListView = ViewHelpers.createListView(this, savedLines);
        savedListView.setOnItemClickListener(new SavedItemClickListener(this, 0));
        savedList = savedListView;
        LinearLayout column = ViewHelpers.createFormColumn(this, ViewHelpers.createNavBar(this),
                ViewHelpers.createTextView(this, "Saved searches", 16.0F), title);
        // The three lists are added as weighted views, so they share the height left over.
        ViewHelpers.addWeightedView(column, savedList);
        TextView alertHeader = ViewHelpers.createTextView(this, "Alerts", 16.0F);
        alertHeader.setPadding(0, ViewHelpers.dpToPx(this, 12), 0, 0);
        column.addView(alertHeader);
        column.addView(ViewHelpers.createRow(this,
                ViewHelpers.createButton(this, "Check now", false, new SavedDigestAction(this, 0)),
                ViewHelpers.createButton(this, "Mark all read", false, new SavedDigestAction(this, 1)),
                ViewHelpers.createButton(this, "Clear", false, new SavedDigestAction(this, 2))));
        column.addView(ViewHelpers.createRow(this,
                ViewHelpers.createButton(this, "Today's digest", false, new SavedDigestAction(this, 3)),
                ViewHelpers.createButton(this, "This week's digest", false, new SavedDigestAction(this, 4))));
        ListView alertList = ViewHelpers.createListView(this, alertLines);
        alertList.setOnItemClickListener(new SavedItemClickListener(this, 1));
        ViewHelpers.addWeightedView(column, alertList);
        TextView followHeader = ViewHelpers.createTextView(this, "Favorite stores", 16.0F);
        followHeader.setPadding(0, ViewHelpers.dpToPx(this, 12), 0, 0);
        column.addView(followHeader);
        ListView favoriteList = ViewHelpers.createListView(this, favLines);
        favoriteList.setOnItemClickListener(new SavedItemClickListener(this, 2));
        ViewHelpers.addWeightedView(column, favoriteList);
        setContentView(column);
    }
}
