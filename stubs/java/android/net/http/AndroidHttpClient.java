/*
 * Stand-in for android.net.http.AndroidHttpClient, which is gone from the Android SDK since API 23.
 * Only what MainActivity.downloadBitmap calls: newInstance, execute and close, handed on to Apache
 * httpclient's DefaultHttpClient.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private static final int SOCKET_TIMEOUT = 60 * 1000;

    /**
     * Unlike Android's own client, this one follows redirects, because DefaultHttpClient does by
     * default.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), SOCKET_TIMEOUT);
        HttpConnectionParams.setSoTimeout(client.getParams(), SOCKET_TIMEOUT);
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }

    private AndroidHttpClient() {
    }

    @Override
    public void close() {
        getConnectionManager().shutdown();
    }
}
