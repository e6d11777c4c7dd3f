/*
 * Makes the app's GET calls to its server and gives back the body as text, or null when the
 * call fails.
 *
 * Setting: the Java system property "incase.server" (for example -Dincase.server=http://127.0.0.1:8089)
 * replaces the scheme and host of every URL called, keeping its path and query, so the hosts
 * named in the code can be pointed at another server (such as the account server stand-in in
 * stubs/server). When it is not set the code's URLs are called as they are.
 */
package com.brarimex.incase.incase;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();
    public static final String SERVER_PROPERTY = "incase.server";

    public HttpHandler() {
    }

    public String makeServiceCall(String reqUrl) {
        String response = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(redirect(reqUrl));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() / 100 != 2) {
                Log.e(TAG, "HTTP " + conn.getResponseCode() + " from " + url.getPath());
                return null;
            }
            response = convertStreamToString(conn.getInputStream());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    // the URL with its scheme and host replaced by the incase.server setting, when set
    static String redirect(String reqUrl) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().length() == 0) {
            return reqUrl;
        }
        URL url = new URL(reqUrl);
        String file = url.getFile();
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + (file.startsWith("/") ? file : "/" + file);
    }

    private String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            is.close();
        }
        return sb.toString();
    }
}
