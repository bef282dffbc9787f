/*
 * Stands in for every remote HTTP host the service calls, so tests can script replies and inspect
 * what was sent. The constructor starts the server at once. Tests register answers with reply, the
 * handler records each request and picks its answer, and calls filters that record. The test
 * thread and the server's handler thread both use replies and calls, hence the concurrent
 * collections; reset empties both between tests.
 */
package com.welnodor.nasfilemanage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The cloud drive's open API and the NAS SDK as the tests answer them: one JDK HttpServer on a
 * free local port. A reply is looked up by "path#method", then by "path"; anything else gets
 * {"errno":0}. Every call is recorded with its query and form parameters and its "_path".
 */
public class FakeHosts {
    private final HttpServer server;
    private final Map<String, Function<Map<String, String>, String>> replies = new ConcurrentHashMap<>();
    private final List<Map<String, String>> calls = new CopyOnWriteArrayList<>();

    public FakeHosts() {
        try {
            // Port 0 lets the system pick a free port, and port() reads it back after binding, so
            // callers must use that method rather than any fixed number.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A single context on "/" sends every path to handle, so endpoints nobody scripted still
        // get the default answer instead of a 404.
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void reply(String key, String json) {
        replies.put(key, p -> json);
    }

    public void reply(String key, Function<Map<String, String>, String> answer) {
        replies.put(key, answer);
    }

    /**
     * A key matches a call either as its bare path or as path#method: "/rest/2.0/xpan/device#bind"
     * matches only the bind calls on that path, while "/rest/2.0/xpan/device" matches all of them.
     */
    public List<Map<String, String>> calls(String key) {
        return calls.stream().filter(c -> key.equals(c.get("_path")) || key.equals(c.get("_path") + "#" + c.get("method")))
                .collect(Collectors.toList());
    }

    public void reset() {
        replies.clear();
        calls.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        // The body is parsed after the query, so a form field overwrites a query parameter of the
        // same name.
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = ex.getRequestURI().getPath();
        params.put("_path", path);
        calls.add(params);
        // The method-specific reply wins, and the bare-path reply is only the fallback.
        Function<Map<String, String>, String> answer = replies.getOrDefault(path + "#" + params.get("method"), replies.get(path));
        byte[] body = (answer == null ? "{\"errno\":0}" : answer.apply(params)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            // A pair without '=' is stored with an empty value, e.g. "a&b=1" gives a="" and b="1".
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }
}
