/*
 * Sends form-encoded POST requests on a new thread per call and hands the result back on the main
 * thread. post starts the thread and request builds the body, sends it and reads the reply. The
 * shared main-looper Handler then delivers either the text to onResponse or the IOException to
 * onFailure.
 */
package com.evdelix.channel_base.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单POST，子线程请求，主线程回调
 */
public class BHttpUtil {
    private static BHttpUtil sInstance;
    /**
     * Bound to the main looper, so both callbacks run on the UI thread whichever thread finished
     * the request.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BHttpUtil() {
    }

    public static BHttpUtil getInstance() {
        if (sInstance == null) {
            synchronized (BHttpUtil.class) {
                if (sInstance == null) {
                    sInstance = new BHttpUtil();
                }
            }
        }
        return sInstance;
    }

    public void post(final String url, final Map<String, Object> params, final BCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only IOException is caught here; it covers connection errors, timeouts and
                    // the non-2xx status thrown in request.
                    final String content = request(url, params);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(content);
                        }
                    });
                } catch (final IOException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Joins the entries as key=value with '&', each side URL-encoded as UTF-8, in the map's
     * iteration order: a map yielding age=15 then name="a b" gives age=15&name=a+b. A null value
     * is sent as the text null.
     */
    private String request(String url, Map<String, Object> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Without this, getOutputStream below throws instead of sending the body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Any status outside 200 to 299, such as 404, becomes IOException("HTTP 404") and so
            // reaches onFailure.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, releasing the connection.
            connection.disconnect();
        }
    }
}
