/*
 * Sends JSON POST requests and reads streams into text: doPost writes the body, requires status
 * 200 and reads the answer with readText.
 */
package com.melnovo.morning.lib.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * HTTP请求工具
 */
public class HttpUtils {

    /**
     * POSTs the body as JSON and gives the answer's text. A connection error or a status other
     * than 200 throws.
     */
    public String doPost(String url, StringBuffer body, int timeoutSeconds) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Seconds are turned into milliseconds: 10 gives 10000, used for both connect and
            // read.
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            // The body is closed before getResponseCode, which sends the request if needed and
            // waits for the status.
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            return readText(conn.getInputStream());
        } finally {
            // Runs on success and on every throw, so the connection is always let go.
            conn.disconnect();
        }
    }

    /** The whole stream as UTF-8 text. */
    public static String readText(InputStream in) {
        // \A matches only the start of the input, so the single token is the whole stream; an
        // empty stream has no token and gives "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
