// Stand-in for the recipe search web service (get_search.php), which can't be had here.
// It answers the app's form POST page=N&search=KEYWORD from recipes.txt beside it, 20 rows a page.
// Start from the project's root: java stubs/web/recipes/SearchService.java [port]
package recipes;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchService {
    static final int PAGE_SIZE = 20;

    public static HttpServer start(int port) throws IOException {
        List<String> recipes = Files.readAllLines(Paths.get("stubs/web/recipes/recipes.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/foods/2017-01-16/ref/get_search.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] field = pair.split("=", 2);
                form.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
            }
            String keyword = form.getOrDefault("search", "").replace(" ", "");
            int page = Integer.parseInt(form.getOrDefault("page", "1"));

            List<String> rows = new ArrayList<>();
            for (String line : recipes) {
                String[] recipe = line.split("\t");
                if (recipe[0].replace(" ", "").contains(keyword)) {
                    rows.add("[" + quote(recipe[0]) + "," + quote(recipe[1]) + "," + quote(recipe[2]) + "]");
                }
            }
            int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
            List<String> shown = rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
            String answer = shown.isEmpty() ? "{\"status\":\"fail\",\"msg\":\"no data\"}"
                    : "{\"status\":\"success\",\"data\":[" + String.join(",", shown) + "]}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    // JSON string; all but printable ASCII is escaped, so the answer reads the same in any charset
    static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            json.append(c < 0x20 || c > 0x7e || c == '"' || c == '\\' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getAddress().getPort();
        System.out.println("search service stand-in on 127.0.0.1:" + port);
    }
}
