// Stand-in for the Naver Open API local search server: answers GET /search?key=..&target=local&start=S&display=D&query=Q
// from the places in places.tsv beside this class, as XML rss > channel > item. Any key is taken.
package stubs.naver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LocalSearchServer {
    private static final String[] FIELDS = {"title", "link", "description", "telephone", "address", "mapx", "mapy"};

    private LocalSearchServer() {
    }

    /** Starts the server on this machine's loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        List<String[]> places = load();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/search", exchange -> answer(exchange, places));
        server.start();
        return server;
    }

    private static List<String[]> load() throws IOException {
        List<String[]> places = new ArrayList<String[]>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                LocalSearchServer.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    places.add(line.split("\t", -1));
                }
            }
        }
        return places;
    }

    private static void answer(HttpExchange exchange, List<String[]> places) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String query = params.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            send(exchange, 400, "<error>query is empty</error>");
            return;
        }
        int start = Integer.parseInt(params.getOrDefault("start", "1"));
        int display = Integer.parseInt(params.getOrDefault("display", "10"));

        // Unlike Naver's API, whose channel also carries total, start and display values, this
        // channel holds only the matching items.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>");
        int found = 0;
        for (String[] place : places) {
            // Matching is a case-insensitive substring test over title, description and address in
            // file order, not Naver's ranked search, and matched words are not wrapped in <b> tags
            // in the title as the real API returns them.
            if (!(place[0] + "\n" + place[2] + "\n" + place[4]).toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            found++;
            if (found < start || found >= start + display) {
                continue;
            }
            xml.append("<item>");
            for (int i = 0; i < FIELDS.length; i++) {
                xml.append('<').append(FIELDS[i]).append('>').append(escape(place[i]))
                        .append("</").append(FIELDS[i]).append('>');
            }
            xml.append("</item>");
        }
        send(exchange, 200, xml.append("</channel></rss>").toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
