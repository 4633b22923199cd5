/*
 * Stand-in for the accounting programme's ERP sync API (the host ErpClient talks to). An HTTP
 * server on 127.0.0.1 that checks "Authorization: Bearer <key>" on every request (401 when wrong):
 * GET /ping answers 200; POST /invoices reads {"invoices":[...]} and answers {"results":[...]}, one
 * entry per invoice: "created" for an id it has not stored (and stores it), "duplicate" for one it
 * has, "rejected" with an "error" text when the invoice's line totals do not add up to its total
 * to the cent. Start: java stubs/servers/standins/ErpSyncApi.java <port> <api-key>; then set
 * pref_erp_url to http://127.0.0.1:<port> and pref_erp_api_key to <api-key>. Tests run it in-process.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ErpSyncApi implements Closeable {
    private final HttpServer server;
    private final String apiKey;
    /** Stored invoices by id, in the order they came. */
    private final Map<String, Map<String, Object>> stored = Collections.synchronizedMap(new LinkedHashMap<>());
    /** How many invoices each POST /invoices carried. */
    private final List<Integer> batches = Collections.synchronizedList(new ArrayList<>());

    public ErpSyncApi(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Numbers of the invoices stored so far, oldest first. */
    public List<String> storedNumbers() {
        synchronized (stored) {
            List<String> numbers = new ArrayList<>();
            for (Map<String, Object> invoice : stored.values()) numbers.add(String.valueOf(invoice.get("number")));
            return numbers;
        }
    }

    /** The invoice count of each upload request, in order. */
    public List<Integer> batches() {
        synchronized (batches) {
            return new ArrayList<>(batches);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!("Bearer " + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer(exchange, 401, "{\"error\":\"invalid API key\"}");
            } else if (method.equals("GET") && path.equals("/ping")) {
                answer(exchange, 200, "{\"status\":\"ok\"}");
            } else if (method.equals("POST") && path.equals("/invoices")) {
                Object invoices;
                try {
                    invoices = ((Map<?, ?>) new Json(body).value()).get("invoices");
                } catch (RuntimeException e) {
                    invoices = null;
                }
                if (!(invoices instanceof List)) {
                    answer(exchange, 400, "{\"error\":\"body must be {\\\"invoices\\\":[...]}\"}");
                    return;
                }
                batches.add(((List<?>) invoices).size());
                StringBuilder results = new StringBuilder();
                for (Object invoice : (List<?>) invoices) {
                    results.append(results.length() == 0 ? "" : ",").append(judge(invoice));
                }
                answer(exchange, 200, "{\"results\":[" + results + "]}");
            } else {
                answer(exchange, 404, "{\"error\":\"not found\"}");
            }
        }
    }

    /** The result object for one invoice; an accepted new one is stored. */
    @SuppressWarnings("unchecked")
    private String judge(Object value) {
        if (!(value instanceof Map) || !(((Map<?, ?>) value).get("id") instanceof String))
            return rejected("invoice without id");
        Map<String, Object> invoice = (Map<String, Object>) value;
        Object total = invoice.get("total");
        Object lines = invoice.get("lines");
        if (!(total instanceof BigDecimal) || !(lines instanceof List))
            return rejected("invoice " + invoice.get("number") + " needs total and lines");
        BigDecimal sum = BigDecimal.ZERO;
        for (Object line : (List<?>) lines) {
            Object lineTotal = line instanceof Map ? ((Map<?, ?>) line).get("total") : null;
            if (!(lineTotal instanceof BigDecimal)) return rejected("line without total");
            sum = sum.add(cents((BigDecimal) lineTotal));
        }
        if (sum.compareTo(cents((BigDecimal) total)) != 0)
            return rejected("line totals " + sum + " do not add up to the total " + cents((BigDecimal) total));
        synchronized (stored) {
            if (stored.containsKey(invoice.get("id"))) return "{\"status\":\"duplicate\"}";
            stored.put((String) invoice.get("id"), invoice);
        }
        return "{\"status\":\"created\"}";
    }

    private static BigDecimal cents(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    private static String rejected(String error) {
        return "{\"status\":\"rejected\",\"error\":\"" + error.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small JSON reader: objects as Map, arrays as List, numbers as BigDecimal. */
    private static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                if (peek('}')) return map;
                do {
                    skip();
                    String key = (String) value();
                    expect(':');
                    map.put(key, value());
                } while (more('}'));
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                if (peek(']')) return list;
                do {
                    list.add(value());
                } while (more(']'));
                return list;
            }
            if (c == '"') {
                StringBuilder out = new StringBuilder();
                while ((c = text.charAt(++at)) != '"') {
                    if (c == '\\') {
                        c = text.charAt(++at);
                        if (c == 'u') {
                            out.append((char) Integer.parseInt(text.substring(at + 1, at + 5), 16));
                            at += 4;
                        } else {
                            out.append(switch (c) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r';
                                case 'b' -> '\b'; case 'f' -> '\f'; default -> c; });
                        }
                    } else {
                        out.append(c);
                    }
                }
                at++;
                return out.toString();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) at++;
            return new BigDecimal(text.substring(start, at));
        }

        private void skip() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        }

        private boolean peek(char close) {
            skip();
            if (text.charAt(at) != close) return false;
            at++;
            return true;
        }

        private void expect(char c) {
            skip();
            if (text.charAt(at++) != c) throw new IllegalArgumentException("expected " + c + " at " + (at - 1));
        }

        /** After an element: true on a comma, false on the closing bracket. */
        private boolean more(char close) {
            skip();
            char c = text.charAt(at++);
            if (c == ',') return true;
            if (c == close) return false;
            throw new IllegalArgumentException("unexpected " + c + " at " + (at - 1));
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ErpSyncApi api = new ErpSyncApi(Integer.parseInt(args[0]), args[1]);
        System.out.println("ERP sync API listening on http://127.0.0.1:" + api.port());
        Thread.currentThread().join();
    }
}
