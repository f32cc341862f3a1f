package app.http2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostnames are accepted only if the platform's default verifier accepts them. The client argument
 * is unused.
 */
public class AllHostsVerifier implements HostnameVerifier {
    public AllHostsVerifier(HttpClient client) {
    }

    // Checks the host name with the platform's default verifier.
    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
