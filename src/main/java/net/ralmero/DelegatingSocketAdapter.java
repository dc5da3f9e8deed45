/*
 * Routes TLS protocol selection and protocol application to a SocketAdapter that the selector
 * creates on demand. Matching is answered by the selector alone. selectProtocol and applyProtocols
 * both go through getDelegate, which builds the delegate once and keeps it in shared state.
 */
package net.ralmero;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

public final class DelegatingSocketAdapter implements SocketAdapter {
    public final ProtocolSelector selector;
    /**
     * Stays null until getDelegate first sees a socket the selector matches.
     */
    public SocketAdapter delegate;

    public DelegatingSocketAdapter(ProtocolSelector selector) {
        this.selector = selector;
    }

    @Override
    public boolean matchesSocket(SSLSocket sslSocket) {
        return this.selector.matchesSocket(sslSocket);
    }

    @Override
    public String selectProtocol(SSLSocket sslSocket) throws NoSuchMethodException {
        SocketAdapter delegate = this.getDelegate(sslSocket);
        if (delegate != null) {
            return delegate.selectProtocol(sslSocket);
        }
        return null;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void applyProtocols(SSLSocket sslSocket, String s, List<?> list) throws IOException, NoSuchMethodException {
        // The protocols list is checked before any delegate lookup, so it is required even when no
        // delegate exists and the call does nothing.
        Intrinsics.checkNotNullParameter(list, "protocols");
        SocketAdapter delegate = this.getDelegate(sslSocket);
        if (delegate != null) {
            delegate.applyProtocols(sslSocket, s, list);
        }
    }

    // Creates the delegate lazily, once the selector accepts a socket.
    public synchronized SocketAdapter getDelegate(final SSLSocket sslSocket) throws NoSuchMethodException {
        // Once set, the delegate is returned for every later socket without asking the selector
        // again.
        if (this.delegate == null && this.selector.matchesSocket(sslSocket)) {
            this.delegate = this.selector.create(sslSocket);
        }
        return this.delegate;
    }
}
