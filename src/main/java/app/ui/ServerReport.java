/*
 * The server part of the profile (Core.profile message 21) as the settings screen and the update
 * schedule use it. Times are epoch milliseconds, 0 when never.
 */
package app.ui;

public final class ServerReport {
    public final String server;
    public final String hint;
    public final String lastError;
    public final long lastUpdate;
    public final long lastReached;
    public final long nextUpdate;
    public final long periodMillis;
    public final double backupMiles;

    public ServerReport(String server, String hint, String lastError, long lastUpdate, long lastReached,
            long nextUpdate, long periodMillis, double backupMiles) {
        this.server = server;
        this.hint = hint;
        this.lastError = lastError;
        this.lastUpdate = lastUpdate;
        this.lastReached = lastReached;
        this.nextUpdate = nextUpdate;
        this.periodMillis = periodMillis;
        this.backupMiles = backupMiles;
    }

    /** When the next update check is due. */
    public long getNextCheckMillis() {
        return nextUpdate;
    }
}
