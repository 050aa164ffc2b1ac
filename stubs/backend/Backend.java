/*
 * Stand-in for the app's backend at BuildConfig.HOST, which can't be reached here: a small HTTP
 * server on 127.0.0.1 that serves the menu (items, delivery flag, promotions) from menu.json and each
 * API key's orders from history.json, both beside this file, and records the push tokens and
 * feedback it is sent.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Backend {
    private static final String DATA = "stubs/backend/";

    /** Each request's path and body, in the order they came. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(path + " " + body);
        System.out.println("backend: " + path + " " + body);
        String answer = null;
        if (path.equals("/menu")) {
            answer = read("menu.json");
        } else if (path.equals("/history")) {
            JsonElement apiKey = JsonParser.parseString(body).getAsJsonObject().get("api_key");
            JsonElement orders = apiKey == null ? null : JsonParser.parseString(read("history.json")).getAsJsonObject().get(apiKey.getAsString());
            answer = orders == null ? "[]" : orders.toString();
        } else if (path.equals("/player") || path.equals("/feedback")) {
            JsonObject success = new JsonObject();
            success.addProperty("success", true);
            answer = success.toString();
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8);
    }
}
