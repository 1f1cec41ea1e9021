package cc.ralnero.smarthome.http;

import cc.ralnero.smarthome.tool.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP requests with the given headers (see RequestProperty).
 */
public class HttpManager {

    private static final String TAG = HttpManager.class.getSimpleName();

    private static final int DEFAULT_CONN_TIMEOUT = 3000;
    private static final int DEFAULT_READ_TIMEOUT = 3000;

    /**
     * POSTs the body as UTF-8. Returns the response body, or null if the status is not 200.
     */
    public static String post(String url, HashMap<String, String> headers, String body,
                              int connTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = open(url, headers, connTimeout, readTimeout);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Returns the response body, or null if the status is not 200.
     */
    public static String get(String url, HashMap<String, String> headers,
                             int connTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = open(url, headers, connTimeout, readTimeout);
        try {
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * POSTs the body and reports whether the server answered 200.
     */
    public static boolean postRequest(String url, HashMap<String, String> headers, String body) {
        try {
            return post(url, headers, body, DEFAULT_CONN_TIMEOUT, DEFAULT_READ_TIMEOUT) != null;
        } catch (IOException e) {
            LogHelper.i(TAG, "postRequest failed: " + e);
            return false;
        }
    }

    private static HttpURLConnection open(String url, HashMap<String, String> headers,
                                          int connTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        return conn;
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
