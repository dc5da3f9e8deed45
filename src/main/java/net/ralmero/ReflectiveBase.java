/*
 * A SocketAdapter for one socket class whose TLS extensions are reached by reflection: session
 * tickets, the server name (SNI) and ALPN. The methods are looked up once, in the constructor, so
 * a class without them fails there with NoSuchMethodException. Sockets of other classes are left
 * alone.
 */
package net.ralmero;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.SSLSocket;

public class ReflectiveBase implements SocketAdapter {
    public final Class<?> socketClass;
    public final Method setUseSessionTickets;
    public final Method setHostname;
    public final Method getAlpnSelectedProtocol;
    public final Method setAlpnProtocols;

    public ReflectiveBase(Class<?> socketClass) throws NoSuchMethodException {
        this.socketClass = socketClass;
        this.setUseSessionTickets = socketClass.getMethod("setUseSessionTickets", boolean.class);
        this.setHostname = socketClass.getMethod("setHostname", String.class);
        this.getAlpnSelectedProtocol = socketClass.getMethod("getAlpnSelectedProtocol");
        this.setAlpnProtocols = socketClass.getMethod("setAlpnProtocols", byte[].class);
    }

    @Override
    public boolean matchesSocket(SSLSocket sslSocket) {
        return this.socketClass.isInstance(sslSocket);
    }

    @Override
    public String selectProtocol(SSLSocket sslSocket) {
        if (!matchesSocket(sslSocket)) {
            return null;
        }
        // No protocol was negotiated when the socket gives no bytes.
        byte[] selected = (byte[]) invoke(this.getAlpnSelectedProtocol, sslSocket);
        return selected != null ? new String(selected, StandardCharsets.UTF_8) : null;
    }

    @Override
    public boolean isSupported() {
        // The constructor found every method, so the socket class supports them all.
        return true;
    }

    @Override
    public void applyProtocols(SSLSocket sslSocket, String hostname, List<?> protocols) throws IOException {
        if (!matchesSocket(sslSocket)) {
            return;
        }
        invoke(this.setUseSessionTickets, sslSocket, true);
        if (hostname != null) {
            invoke(this.setHostname, sslSocket, hostname);
        }
        // ALPN wants each protocol name as one length byte followed by its bytes, e.g. "h2" as
        // 02 68 32.
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        for (Object protocol : protocols) {
            byte[] name = String.valueOf(protocol).getBytes(StandardCharsets.UTF_8);
            names.write(name.length);
            names.write(name);
        }
        invoke(this.setAlpnProtocols, sslSocket, names.toByteArray());
    }

    private static Object invoke(Method method, SSLSocket sslSocket, Object... args) {
        try {
            return method.invoke(sslSocket, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
