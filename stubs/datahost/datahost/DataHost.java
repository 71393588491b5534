// Stand-in for the keyboard's data host (see README), which can't be had: serves the ad
// configuration page and the word tables from the files in data/ beside it.
package datahost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * GET /keyboards/thai_keyboard.html: the page data/thai_keyboard.html, {"Ads":[...]}.
 * GET /keyboards/script/get_data_by_tname.php?tbname=T: {"result":[{"rowid":1,"word":"...",
 * "freq":N}, ...]} built from data/T.tsv, one "word TAB frequency" line a row.
 * Run: java stubs/datahost/datahost/DataHost.java [port] [data folder]
 */
public class DataHost {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18475;
        Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/datahost/data");
        start(port, data);
        System.out.println("Data host on http://127.0.0.1:" + port + " serving " + data.toAbsolutePath());
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/keyboards/", exchange -> {
            try {
                handle(exchange, data);
            } catch (IOException | RuntimeException e) {
                send(exchange, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path data) throws IOException {
        URI uri = exchange.getRequestURI();
        if (uri.getPath().equals("/keyboards/thai_keyboard.html")) {
            send(exchange, 200, Files.readString(data.resolve("thai_keyboard.html")));
            return;
        }
        String query = uri.getQuery() == null ? "" : uri.getQuery();
        if (!uri.getPath().equals("/keyboards/script/get_data_by_tname.php") || !query.matches("tbname=[a-z_]+")) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        Path table = data.resolve(query.substring("tbname=".length()) + ".tsv");
        if (!Files.exists(table)) {
            send(exchange, 404, "{\"error\":\"no such table\"}");
            return;
        }
        List<String> lines = Files.readAllLines(table, StandardCharsets.UTF_8);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            String[] row = lines.get(i).split("\t");
            rows.append(i == 0 ? "" : ",").append("{\"rowid\":").append(i + 1)
                    .append(",\"word\":\"").append(row[0].replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"freq\":").append(Long.parseLong(row[1].trim())).append('}');
        }
        send(exchange, 200, "{\"result\":[" + rows + "]}");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
