/*
 * Supplies a direct connection for every URI. select rejects a null URI and returns a list holding
 * only Proxy.NO_PROXY, while connectFailed ignores failures because there is no proxy to retry.
 */
package net.rallaro;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Static singleton ProxySelector that always returns no proxy.
 */
public final class NoProxySelector extends ProxySelector
{
    public static final NoProxySelector instance = new NoProxySelector();

    @Override
    public List<Proxy> select(java.net.URI uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        return CollectionsKt.listOf(Proxy.NO_PROXY);
    }
    @Override
public void connectFailed(java.net.URI uri, SocketAddress sa, IOException ioe) { }
}
