/*
 * Decides which TLS sockets a DelegatingSocketAdapter serves and builds the SocketAdapter for
 * them. create is called once, for the first socket that matchesSocket accepts.
 */
package net.ralmero;

import javax.net.ssl.SSLSocket;

public interface ProtocolSelector {
    boolean matchesSocket(SSLSocket sslSocket);

    SocketAdapter create(SSLSocket sslSocket) throws NoSuchMethodException;
}
