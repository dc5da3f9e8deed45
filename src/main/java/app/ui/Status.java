/*
 * The outcome of Core.update: whether every state is up to date (ok), a message, the per-state
 * segments, the states the server offers, and the number of new price alerts.
 */
package app.ui;

import java.util.ArrayList;

public final class Status {
    public final boolean ok;
    public final boolean updated;
    public final String message;
    public final ArrayList<Segment> segments;
    public final ArrayList<StateInfo> states;
    public final int newAlerts;

    public Status(boolean updated, String message, ArrayList<Segment> segments, ArrayList<StateInfo> states, int newAlerts) {
        this.ok = updated;
        this.updated = updated;
        this.message = message;
        this.segments = segments;
        this.states = states;
        this.newAlerts = newAlerts;
    }

    public ArrayList<Segment> getSegments() {
        return segments;
    }

    public int getNewAlerts() {
        return newAlerts;
    }
}
