/*
 * Sends name/value pairs as a URL-encoded form in an HTTP POST and turns the whole reply body into
 * one JSONObject. UserFunctions sends each of its requests through getJSONFromUrl.
 */
package com.example.fpisti35.msmas;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Posts form parameters to the server and parses its answer as one JSON object.
 */
public class JSONParser {

    public JSONParser() {
    }

    /**
     * Returns null when the request fails or the answer is not JSON; the failure is logged.
     */
    public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair param : params) {
                // Pairs are joined as name=value with '&' only between them, and a null value is
                // sent as empty. For example, [tag=login, email=null] becomes "tag=login&email=".
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            // Codes of 400 and above are read from the error stream, so an error reply whose body
            // is JSON is still parsed and returned.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with newlines, which JSON treats as whitespace, so the parse
                // sees the same content.
                json.append(line).append('\n');
            }
            reader.close();
            Log.e("JSON", json.toString());
            return new JSONObject(json.toString());
        } catch (Exception e) {
            Log.e("JSON Parser", "Error getting or parsing the answer " + e.toString());
            return null;
        }
    }
}
