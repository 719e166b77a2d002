/*
 * Builds and runs a blocking HTTP GET. The constructor takes a base url that must already end
 * where the first parameter goes, withQuery and withParam put entries into one map and return the
 * same object for chaining, and execute joins them as key=value pairs, passes the url through
 * resolveUrl and reads the whole body as text. The shown callers run execute from
 * AsyncTask.doInBackground, off the main thread.
 */
package com.ixnolio.afaq.Utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class ApiRequest {

    /**
     * A HashMap, so the order of parameters in the url is not fixed, and adding a key twice keeps
     * only the last value.
     */
    private HashMap<String, String> params = null;
    private String baseUrl = null;

    public ApiRequest(final String baseUrl) {

        params = new HashMap<String, String>();
        this.baseUrl = baseUrl;

    }

    public ApiRequest withQuery(final String query) {
        params.put("query", query);
        return this;
    }


    public ApiRequest withParam(final String key, final String value) {
        params.put(key, value);
        return this;
    }

    // Sends a GET request with the collected parameters and returns the response body, or null on failure
    public String execute() {
        HttpURLConnection httpsConn;

        try {
            // Example: base "x?" with query=add_views and id=7 becomes "x?query=add_views&id=7&"
            // before the last character is removed, in whatever order the map yields.
            StringBuilder urlString = new StringBuilder(baseUrl);
            urlString.append("");
            for (String i : params.keySet()) {
                urlString.append(i);
                urlString.append("=");
                // Only values are encoded, keys go in as given; the encoder writes spaces as +,
                // which is turned into %20, so "a b" is sent as a%20b.
                urlString.append(URLEncoder.encode(String.valueOf(params.get(i)), "UTF-8").replace("+", "%20"));
                urlString.append("&");
            }
            urlString.deleteCharAt(urlString.length() - 1);
            URL urlObj = new URL(resolveUrl(urlString.toString()));
            Log.e("ServiceHandler", urlString.toString());
            httpsConn = (HttpURLConnection) urlObj.openConnection();
            httpsConn.setRequestMethod("GET");
            // For an HTTP error status getInputStream throws an IOException, so the method then
            // returns null like any network failure.
            final InputStream in = httpsConn.getInputStream();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String l = null;
            StringBuilder builder = new StringBuilder();
            // readLine strips line breaks, so a multi-line body comes back as one joined string.
            while ((l = reader.readLine()) != null) {
                builder.append(l);
            }
            reader.close();

            return builder.toString();

        } catch (final IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // With the system property afaq.server set to an origin such as http://127.0.0.1:8080, the
    // url's scheme and host[:port] are replaced by it; the path and query stay as they are.
    public static String resolveUrl(String url) {
        String server = System.getProperty("afaq.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return pathStart < 0 ? server : server + url.substring(pathStart);
    }

}
