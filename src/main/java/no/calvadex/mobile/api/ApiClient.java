/*
 * Performs one blocking HTTP exchange per call: call builds the URL from the configured server
 * address plus the request name, writes the JSON body when one is given, then reads the reply
 * through read and parses it. The status code picks the stream to read and decides between
 * returning the parsed object and throwing. The finally block disconnects whenever a connection
 * was opened, and no state is kept between calls.
 */
package no.calvadex.mobile.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.exception.ServerResponseException;
import no.calvadex.mobile.util.AppConfig;

/**
 * Sends one request to the ticket server: the request name maps to {@code <base URL><name>},
 * the body is JSON (POST) or absent (GET), the answer is a JSON object. An error reply
 * ({"Code", "Message"} with a non-2xx status) becomes a {@link ServerResponseException}; a
 * transport failure a {@link ServiceError}. Call it off the main thread.
 */
public final class ApiClient {

    private ApiClient() {
    }

    public static JSONObject call(Context context, String name, JSONObject body) throws ServiceError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppConfig.getServerUrl(context) + name).openConnection();
            // Timeouts are in milliseconds (15 s to connect, 30 s per read); a timeout is an
            // IOException and so ends as a ServiceError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            // A null body leaves the default GET method.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and up are read through getErrorStream, which can be null when the
            // server sent no body.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            // An empty reply parses as an empty object, so optInt and optString below fall back to
            // the status: a 503 with no body gives code 503 and message "HTTP 503".
            JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (status / 100 != 2) {
                ServerResponseException e = new ServerResponseException(json.optInt("Code", status),
                        json.optString("Message", "HTTP " + status), name);
                // Only the first value of each header is kept; the status line comes with a null
                // key and is skipped.
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null && !header.getValue().isEmpty()) {
                        e.headers.put(header.getKey(), header.getValue().get(0));
                    }
                }
                throw e;
            }
            return json;
        } catch (IOException | JSONException e) {
            throw new ServiceError("Request " + name + " failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads in 8 KB chunks, then decodes all bytes at once as UTF-8 so a multi-byte character
        // split across two chunks stays whole.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
