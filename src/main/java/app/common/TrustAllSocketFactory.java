/*
 * Supplies SSL sockets to the Apache HTTP client from its own SSLContext, not from the context the
 * superclass builds out of the given truststore. That context's trust manager hands every check to
 * the platform's default X509 trust manager. Certificates are therefore judged against the system
 * trust store, and the truststore argument only feeds the superclass. Layered sockets also pass
 * the superclass's hostname check before they are returned.
 */
package app.common;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {
    /**
     * Created with the instance and initialised in the constructor with the delegating trust
     * manager and no key managers, so no client certificate is offered.
     */
    SSLContext sslContext = SSLContext.getInstance("SSL");

    public TrustAllSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        TrustManager tm = new TrustAllManager();
        sslContext.init(null, new TrustManager[] {tm}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The hostname check runs after the socket is layered; a mismatch makes verify throw and
        // the socket is closed, not returned.
        try {
            getHostnameVerifier().verify(host, sslSocket);
        } catch (IOException e) {
            sslSocket.close();
            throw e;
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket from the custom context; there is no hostname check here
        // because no host is known yet.
        return sslContext.getSocketFactory().createSocket();
    }


    class TrustAllManager implements X509TrustManager {

        private final X509TrustManager defaultManager;

        TrustAllManager() throws NoSuchAlgorithmException, KeyStoreException {
            // Initialising with a null KeyStore loads the platform's default trust anchors.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // The first X509TrustManager found is used, and a factory without one makes
            // construction fail.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            if (found == null) {
                throw new KeyStoreException("No X509TrustManager available");
            }
            defaultManager = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            defaultManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            defaultManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultManager.getAcceptedIssuers();
        }
    }
}
