/*
 * Describes an update download by sequence number, title and URL. The URL is null-checked before
 * any field is set.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadLink {
    public final long sequence;
    public final String url;
    public final String title;

    public DownloadLink(long sequence, String title, String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.sequence = sequence;
        this.title = title;
        this.url = url;
    }
}
