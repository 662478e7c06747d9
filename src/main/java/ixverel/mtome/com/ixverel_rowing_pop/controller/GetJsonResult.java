/*
 * Performs a blocking GET on the URL and parses the whole response body as one JSONObject; being
 * blocking network I/O, it has to run off the main thread.
 */
package ixverel.mtome.com.ixverel_rowing_pop.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL with GET and reads its whole body as one JSON object.
 */
public class GetJsonResult {

    public static JSONObject getJSONObjectFromURL(String urlString) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        conn.setRequestMethod("GET");
        conn.setReadTimeout(10000);
        // A stalled read fails after 10 s and a stalled connect after 15 s, each as an
        // IOException.
        conn.setConnectTimeout(15000);

        StringBuilder body = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine drops line breaks and the lines are joined directly; whitespace between
            // JSON tokens doesn't matter to the parser.
            body.append(line);
        }
        reader.close();
        return new JSONObject(body.toString());
    }
}
