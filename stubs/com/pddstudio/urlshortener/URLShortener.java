// Stand-in for the pddstudio URL-shortener library, whose shortening service no longer exists: a small
// client of the service whose address the system property "urlshortener.service" holds (ShortUrlServer
// beside it is one). It POSTs the long URL there off the main thread and hands the short URL, or null
// when the service can't be reached or refuses, back on the main thread.
package com.pddstudio.urlshortener;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLShortener {

    public static final String SERVICE_PROPERTY = "urlshortener.service";

    public interface LoadingCallback {
        void startedLoading();

        void finishedLoading(@Nullable String shortUrl);
    }

    public static void shortUrl(final String longUrl, final LoadingCallback callback) {
        callback.startedLoading();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String shortUrl = request(longUrl);
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.finishedLoading(shortUrl);
                    }
                });
            }
        }).start();
    }

    private static String request(String longUrl) {
        String service = System.getProperty(SERVICE_PROPERTY);
        if (service == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(service).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(longUrl.getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8").trim();
        } catch (IOException e) {
            return null;
        }
    }
}
