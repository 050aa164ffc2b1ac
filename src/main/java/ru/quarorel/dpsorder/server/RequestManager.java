/*
 * Performs HTTP calls to the backend and parses the JSON answers with one shared Gson, which is
 * thread-safe. Each call goes through request. loadMenu and getHistory call it directly and pass
 * its IOException to the caller. setFirebasePlayerId and sendFeedback build a body that starts
 * from withApiKey and hand it to send, which runs request on the AndroidAnnotations
 * BackgroundExecutor and only logs failures.
 */
package ru.quarorel.dpsorder.server;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.androidannotations.api.BackgroundExecutor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.server.model.MenuResponse;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * Talks to the backend at BuildConfig.HOST, or at the address that the system property
 * dpsorder.host names. loadMenu() and getHistory() block; the sending methods run off the main
 * thread.
 */
public class RequestManager {
    private static final String TAG = "RequestManager";
    private static final RequestManager instance = new RequestManager();
    private final Gson gson = new Gson();

    public static RequestManager getInstance() {
        return instance;
    }

    public MenuResponse loadMenu() throws IOException {
        return request("/menu", null, MenuResponse.class);
    }

    public List<Order> getHistory() throws IOException {
        // The answer must be a JSON array of orders; Arrays.asList wraps it in a fixed-size list.
        return Arrays.asList(request("/history", withApiKey(), Order[].class));
    }

    /**
     * Sends the stored push token with the API key.
     */
    public void setFirebasePlayerId() {
        JsonObject body = withApiKey();
        body.addProperty("player_id", Settings.getFirebasePlayerId());
        send("/player", body);
    }

    /**
     * A rating from 1 to 5 of an order, or of a restaurant when order is null.
     */
    public void sendFeedback(Integer order, Integer restaurantNumber, int rating) {
        JsonObject body = withApiKey();
        body.addProperty("order", order);
        body.addProperty("restaurant_number", restaurantNumber);
        body.addProperty("rating", rating);
        send("/feedback", body);
    }

    private JsonObject withApiKey() {
        JsonObject body = new JsonObject();
        body.addProperty("api_key", Settings.getApiKey());
        return body;
    }

    private void send(final String path, final JsonObject body) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The answer is parsed and then dropped; a failure shows up only in the log.
                    request(path, body, JsonObject.class);
                } catch (IOException e) {
                    Log.w(TAG, path, e);
                }
            }
        });
    }

    /**
     * POSTs body as JSON, or GETs when it is null, and reads the answer as type.
     */
    private <T> T request(String path, JsonObject body, Type type) throws IOException {
        // The property is read on every call, so setting it takes effect from the next request.
        // path is appended as it is, so the host must not end in a slash.
        String host = System.getProperty("dpsorder.host", BuildConfig.HOST);
        HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
        try {
            // Connecting and reading are each capped at 15 seconds; a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (body != null) {
                // Setting doOutput makes HttpURLConnection send a POST instead of a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The writer is closed before getResponseCode, so the whole body is sent first.
                try (Writer writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
                    gson.toJson(body, writer);
                }
            }
            // Only 200 counts as success; any other code, such as 204 or 500, becomes an
            // IOException like "/menu: HTTP 500".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(path + ": HTTP " + connection.getResponseCode());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, type);
            }
        } finally {
            // Runs on success and on every exception, releasing the connection.
            connection.disconnect();
        }
    }
}
