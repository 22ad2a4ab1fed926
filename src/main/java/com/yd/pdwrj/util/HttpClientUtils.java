package com.yd.pdwrj.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Plain HTTP GET. Blocking: call it off the main thread.
 */
public class HttpClientUtils {

    /**
     * Returns the response body read as UTF-8. An error status or a failed connection throws
     * IOException.
     */
    public static String get(String url) throws IOException {
        // Non-ASCII characters (a Chinese city name) go out percent-encoded as UTF-8, as a browser
        // sends them; escapes already in the URL stay as they are.
        String ascii;
        try {
            ascii = new URI(url).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(ascii).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
