/*
 * Stand-in for the ad and billing server that the SDK (com.ads.android, com.av112368.android)
 * posts its forms to. A plain HTTP server on 127.0.0.1 for the tests and the start command: it
 * answers each form in JSON, computed from the form, and no ad or payment service stands behind it.
 * Nothing is paid unless the caller of markPaid, never a request, says so.
 */
package com.ads.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AdServer {
    private final HttpServer server;
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Marks a service id as paid. */
    public void markPaid(String serviceId) {
        paid.add(serviceId);
    }

    /** The forms received so far, oldest first. */
    public List<Map<String, String>> forms() {
        return forms;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        forms.add(form);
        int status = 200;
        JSONObject answer;
        try {
            answer = answer(form);
            if (answer == null) {
                status = 400;
                answer = new JSONObject().put("message", "Unknown request");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (OutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(Map<String, String> form) throws JSONException {
        String appId = form.get("app_id");
        if (form.containsKey("result"))
            return new JSONObject().put("message", "Choice received: " + form.get("result"));
        String action = String.valueOf(form.get("action"));
        switch (action) {
            case "start":
                String page = "<html><body><p>May " + appId + " show you ads chosen for you?</p>"
                        + "<a href=\"http://127.0.0.1:" + server.getAddress().getPort() + "/privacy\">Privacy</a></body></html>";
                return new JSONObject().put("optin_html", page)
                        .put("ad", new JSONObject().put("text", "An ad for " + appId));
            case "pay":
            case "status":
                String serviceId = form.get("service_id");
                boolean isPaid = paid.contains(serviceId);
                return new JSONObject().put("paid", isPaid)
                        .put("message", serviceId + (isPaid ? " is paid" : " is not paid"));
            default:
                return null;
        }
    }
}
