/*
 * Sends HTTP requests through one static connection that every method shares. A send method opens
 * and stores the connection, readMultipleLinesRespone then reads the reply from it, and disconnect
 * releases it, so the calls must come in that order. A second send replaces the stored connection,
 * so only one request can be handled at a time. The POST path builds a form-urlencoded body from a
 * map and writes it before returning.
 */
package com.lanridor.yosot.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request at a time: send a GET or an urlencoded POST, then read the reply's lines.
 */
public class HttpUtility {

    /**
     * Null until the first send; every later send overwrites it.
     */
    private static HttpURLConnection httpConn;

    public static HttpURLConnection sendGetRequest(String requestURL) throws IOException {
        // openConnection does not contact the server; the GET goes out when the reply's input
        // stream is first requested.
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoInput(true);
        return httpConn;
    }

    /**
     * A null value is sent as an empty one.
     */
    public static HttpURLConnection sendPostRequest(String requestURL, Map<String, String> params) throws IOException {
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoInput(true);
        httpConn.setDoOutput(true);
        httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Pairs are joined with '&' in the map's own iteration order; for example, {a=1,
            // b=null} gives a=1&b=.
            if (body.length() > 0)
                body.append('&');
            String value = param.getValue() == null ? "" : param.getValue();
            // URLEncoder with UTF-8 turns a space into '+' and é into %C3%A9.
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        // getOutputStream works only because doOutput was set above; otherwise it throws
        // ProtocolException.
        OutputStreamWriter writer = new OutputStreamWriter(httpConn.getOutputStream(), "UTF-8");
        writer.write(body.toString());
        writer.flush();
        writer.close();
        return httpConn;
    }

    public static String[] readMultipleLinesRespone() throws IOException {
        List<String> response = new ArrayList<>();
        // getInputStream throws IOException for error statuses such as 404 or 500, so the bodies
        // of error replies are never read here.
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null)
            response.add(line);
        reader.close();
        // Line breaks are dropped, and an empty body gives an empty array.
        return response.toArray(new String[0]);
    }

    public static void disconnect() {
        if (httpConn != null)
            httpConn.disconnect();
    }
}
