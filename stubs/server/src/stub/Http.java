// Part of the stand-in server for the app's back ends (a test/dev replacement).
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request: its parameters (query + form body), its Bearer token, and the ways to answer. */
public final class Http {

    private final HttpExchange exchange;
    private final Map<String, String> params = new LinkedHashMap<>();
    private int sentStatus;

    Http(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        parseForm(exchange.getRequestURI().getRawQuery());
        // The body is parsed as a URL-encoded form whatever its Content-Type, after the query, so
        // a body key replaces a query key of the same name.
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** A form or query parameter, "" when absent (body wins over query). */
    public String param(String name) {
        return params.getOrDefault(name, "");
    }

    public Map<String, String> params() {
        return params;
    }

    public String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    /** The Bearer token of the Authorization header, or "". */
    public String bearer() {
        String auth = header("Authorization").trim();
        return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
    }

    /** The account of the Bearer token; otherwise answers HTTP 401 and returns null. */
    public Account auth() throws IOException {
        Account a = State.byToken(bearer());
        if (a == null) {
            // The 401 is already sent here, so a caller that gets null must return without
            // answering again.
            json(401, obj("status", 401, "message", "Unauthenticated"));
        }
        return a;
    }

    /** REST answer {"status":..,"message":..,"data":..} with HTTP 200; data left out when null. */
    public void rest(int status, String message, Object data) throws IOException {
        Map<String, Object> m = obj("status", status, "message", message);
        if (data != null) {
            m.put("data", data);
        }
        // The HTTP code is 200 whatever the status field holds; only the JSON body carries an
        // error code such as 404.
        json(200, m);
    }

    public void json(Object value) throws IOException {
        json(200, value);
    }

    public void json(int code, Object value) throws IOException {
        send(code, "application/json; charset=UTF-8", toJson(value));
    }

    public void text(String body) throws IOException {
        send(200, "text/plain; charset=UTF-8", body);
    }

    public void text(int code, String body) throws IOException {
        send(code, "text/plain; charset=UTF-8", body);
    }

    public void send(int code, String contentType, String body) throws IOException {
        sentStatus = code;
        raw(exchange, code, contentType, body);
    }

    /** A binary answer (a picture). */
    public void bytes(String contentType, byte[] body) throws IOException {
        sentStatus = 200;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    int sentStatus() {
        return sentStatus;
    }

    static void raw(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // A length of -1 tells HttpExchange that no body follows, so an empty answer opens no
        // output stream.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** An ordered map from key, value, key, value, ... */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    /** JSON text of maps, iterables, strings, numbers, booleans and null. */
    public static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Iterable) {
            sb.append('[');
            String sep = "";
            for (Object item : (Iterable<?>) v) {
                sb.append(sep);
                write(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else {
            quote(sb, v.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
