/*
 * Stand-in for the maker's API and file hosts, which can't be had here: one small local HTTP
 * server (JDK com.sun.net.httpserver). It answers /api/get_projects (a page of the "projects" of
 * its data file) and /api/get_project_features (the "features" entry with that id; an unknown id
 * is a 404), and serves the files of a folder under /files/, answering a Range request with the
 * rest of the file (206). "{server}" in the data file stands for this server's own address.
 * Point the app at it with the system property norvatix.api.url (see ApiManager).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LocalServer {
    private final HttpServer mServer;
    private final File mDataFile;
    private final File mFilesDir;
    /** Pause between 32 KiB pieces of a file, to play a slow network. */
    private volatile long mPieceDelayMillis;

    public LocalServer(File dataFile, File filesDir) throws IOException {
        mDataFile = dataFile;
        mFilesDir = filesDir;
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerApi(exchange);
            }
        });
        mServer.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        });
    }

    public LocalServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getBaseUrl() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    public String getApiUrl() {
        return getBaseUrl() + "/api";
    }

    public void setPieceDelayMillis(long millis) {
        mPieceDelayMillis = millis;
    }

    private void answerApi(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String text = new String(Files.readAllBytes(mDataFile.toPath()), StandardCharsets.UTF_8)
                .replace("{server}", getBaseUrl());
        JsonObject data = new JsonParser().parse(text).getAsJsonObject();
        JsonObject answer = new JsonObject();
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/get_projects")) {
            JsonArray projects = data.getAsJsonArray("projects");
            int page = parseInt(query.get("page"), 1);
            int count = parseInt(query.get("count"), projects.size());
            JsonArray slice = new JsonArray();
            for (int i = (page - 1) * count; i >= 0 && i < page * count && i < projects.size(); i++) {
                slice.add(projects.get(i));
            }
            answer.add("data", slice);
        } else if (path.endsWith("/get_project_features")) {
            for (JsonElement feature : data.getAsJsonArray("features")) {
                if (feature.getAsJsonObject().get("id").getAsString().equals(query.get("id"))) {
                    answer.add("data", feature);
                }
            }
        }
        if (!answer.has("data")) {
            send(exchange, 404, "{\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(mFilesDir, name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        long length = file.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Long.parseLong(range.substring(6, range.length() - 1));
        }
        if (from > 0) {
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] piece = new byte[32 * 1024];
            int read;
            while ((read = in.read(piece)) != -1) {
                out.write(piece, 0, read);
                out.flush();
                if (mPieceDelayMillis > 0) {
                    try {
                        Thread.sleep(mPieceDelayMillis);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        } catch (IOException e) {
            // the client went away, e.g. a paused download
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
