/*
 * Builds one Apache HttpClient when the class is first loaded and returns that same instance from
 * every call to httpClientInstance. The client speaks HTTP/1.1 and uses a twenty-second limit for
 * both connecting and reading. Through a ThreadSafeClientConnManager it pools connections per
 * route for plain http on port 80 and https on port 443.
 */
package no.vg.pluss.services;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * One HTTP client shared by all fetches; its thread-safe connection manager lets several
 * AsyncTasks use it at once.
 */
public class HttpClientFactory {

    /**
     * Twenty seconds, used below for both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT_MILLIS = 20 * 1000;

    private static final HttpClient client = createClient();

    private static HttpClient createClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
        // Up to ten open connections to one host at a time; further requests to that host wait for
        // one to be freed.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(cm, params);
    }

    public static HttpClient httpClientInstance() {
        return client;
    }
}
