/*
 * Checks that createSocket() returns an SSLSocket that is not yet connected. It also checks that
 * wrapping a plain socket whose peer closes without speaking TLS throws IOException inside the
 * wrapping call itself, which shows the handshake runs before the socket is returned.
 */
package app.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import org.junit.Test;

public class TrustAllSocketFactoryTest {
    @Test
    public void makesTlsSocketsThatHandshakeBeforeTheyAreReturned() throws Exception {
        TrustAllSocketFactory factory = new TrustAllSocketFactory(null);
        Socket socket = factory.createSocket();
        assertTrue(socket instanceof SSLSocket);
        assertFalse(socket.isConnected());
        // A loopback server on a free port (0) with a backlog of one.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket plain = new Socket(server.getInetAddress(), server.getLocalPort())) {
            server.accept().close(); // a peer that speaks no TLS
            assertThrows(IOException.class, () -> factory.createSocket(plain, "localhost", server.getLocalPort(), true));
        }
    }
}
