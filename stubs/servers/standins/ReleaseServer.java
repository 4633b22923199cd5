/*
 * Stand-in for the release host the update check asks (a GitHub-style "latest release" endpoint).
 * An HTTP server on 127.0.0.1 serving a folder: GET /releases/latest answers {"tag_name":"v<version>",
 * "name":..., "assets":[{"name":..., "size":..., "browser_download_url":...}]} built from the .apk
 * file in the folder with the highest version in its name (app-1.2.0.apk -> v1.2.0), 404 when the
 * folder holds none; GET /download/<name> serves that file. Start:
 * java stubs/servers/standins/ReleaseServer.java <port> <folder>; then set pref_update_url to
 * http://127.0.0.1:<port>/releases/latest. Tests run it in-process.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves a folder over loopback HTTP: latest picks the .apk whose name ends in the highest dotted
 * version, compared numerically by compare, and answers with release JSON whose download URL
 * points back at download, which serves folder files by name. The JSON holds only tag_name, name
 * and assets entries with name, size and browser_download_url, fewer fields than GitHub's
 * latest-release response, and its name is the bare version rather than the release title GitHub
 * returns.
 */
public class ReleaseServer implements Closeable {
    private static final Pattern VERSION = Pattern.compile("(\\d+(?:\\.\\d+)*)\\.apk$");

    private final HttpServer server;
    private final File folder;

    public ReleaseServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/releases/latest", this::latest);
        server.createContext("/download/", this::download);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void latest(HttpExchange exchange) throws IOException {
        try (exchange) {
            File newest = null;
            String newestVersion = null;
            File[] files = folder.listFiles();
            for (File file : files == null ? new File[0] : files) {
                Matcher matcher = VERSION.matcher(file.getName());
                if (file.isFile() && matcher.find() && (newest == null || compare(matcher.group(1), newestVersion) > 0)) {
                    newest = file;
                    newestVersion = matcher.group(1);
                }
            }
            if (newest == null) {
                send(exchange, 404, "{\"message\":\"Not Found\"}".getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String url = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/download/"
                    + URLEncoder.encode(newest.getName(), StandardCharsets.UTF_8).replace("+", "%20");
            String name = quote(newest.getName());
            String json = "{\"tag_name\":\"v" + newestVersion + "\",\"name\":\"" + newestVersion + "\",\"assets\":[{\"name\":\""
                    + name + "\",\"size\":" + newest.length() + ",\"browser_download_url\":\"" + quote(url) + "\"}]}";
            send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        try (exchange) {
            String name = exchange.getRequestURI().getPath().substring("/download/".length());
            File file = new File(folder, name);
            if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
                send(exchange, 404, new byte[0], "text/plain");
                return;
            }
            send(exchange, 200, Files.readAllBytes(file.toPath()), "application/vnd.android.package-archive");
        }
    }

    /** Compares dotted versions part by part as numbers: 1.10.0 is newer than 1.9.3. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0, q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static String quote(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ReleaseServer server = new ReleaseServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Release server on http://127.0.0.1:" + server.port() + "/releases/latest serving " + args[1]);
        Thread.currentThread().join();
    }
}
