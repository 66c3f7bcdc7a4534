// Stand-in for the promo server, which can't be had: on this machine's loopback it serves
// /abs/list?lang=..&package=.. as the JSON array of list.json's entries for that language
// (English when the language has none), and the other files beside it under /abs/.
package promo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class PromoServer {
    private static final File DIR = new File("stubs/host/promo");

    private PromoServer() {
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/abs/", PromoServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/abs/".length());
        byte[] body;
        int status = 200;
        try {
            if (name.equals("list")) {
                body = list(lang(exchange.getRequestURI().getQuery())).getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(DIR, name);
                if (!file.isFile() || name.contains("/") || name.endsWith(".json")) throw new IOException("no " + name);
                body = Files.readAllBytes(file.toPath());
            }
        } catch (IOException | JSONException e) {
            status = 404;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String lang(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("lang=")) return pair.substring("lang=".length());
            }
        }
        return "en";
    }

    private static String list(String lang) throws IOException, JSONException {
        JSONObject lists = new JSONObject(new String(Files.readAllBytes(new File(DIR, "list.json").toPath()), StandardCharsets.UTF_8));
        return (lists.has(lang) ? lists.getJSONArray(lang) : lists.getJSONArray("en")).toString();
    }
}
