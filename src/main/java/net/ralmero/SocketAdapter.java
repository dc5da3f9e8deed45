/*
 * Contract for per-socket TLS protocol handling: matching a socket, reading its selected protocol,
 * reporting support and applying a protocol list.
 */
package net.ralmero;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

public interface SocketAdapter {
    boolean matchesSocket(SSLSocket p0);

    String selectProtocol(SSLSocket p0) throws NoSuchMethodException;

    boolean isSupported();

    void applyProtocols(SSLSocket p0, String p1, List<?> p2) throws IOException, NoSuchMethodException;
}
