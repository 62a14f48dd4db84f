// Stand-in for the video site that OneFragment and CheckNewItem scrape: its search result pages
// (/results?search_query=Q&page=N) and its thumbnails, served from stubs/videos.tsv and
// stubs/thumb.png. Run alone: java stubs/VideoSite.java PORT (from the project's root).
package calmeto.kr.heyjiniwebcrawler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class VideoSite {
    static final int PAGE_SIZE = 10;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** Serves on 127.0.0.1 at the port (0: a free one); the address is "http://127.0.0.1:" + getAddress().getPort(). */
    public static HttpServer start(int port) throws IOException {
        List<String[]> videos = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/videos.tsv"))) {
            if (!line.startsWith("#")) videos.add(line.split("\t"));
        }
        byte[] thumb = Files.readAllBytes(Paths.get("stubs/thumb.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/results")) {
                send(exchange, 200, "text/html; charset=utf-8", results(videos, exchange).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/vi/")) {
                // Every path under /vi/ gets the same bytes of stubs/thumb.png, whatever video id
                // it names, unlike the real site, whose thumbnails differ from video to video.
                send(exchange, 200, "image/png", thumb);
            } else {
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    static String results(List<String[]> videos, HttpExchange exchange) {
        String query = "";
        int page = 1;
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
            if (kv[0].equals("search_query")) query = value;
            if (kv[0].equals("page")) page = Integer.parseInt(value);
        }
        List<String[]> found = new ArrayList<>();
        for (String[] video : videos) {
            String title = video[1].replace(" ", "");
            boolean all = true;
            // Matching is a plain case-sensitive substring test of each query word against the
            // title with its spaces removed, and results keep file order. A real site's search
            // ranks its results, so the stub's order and hits can differ from it.
            for (String word : query.trim().split("\\s+")) all &= title.contains(word);
            if (all) found.add(video);
        }
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder html = new StringBuilder("<html><body><ol class=\"item-section\">\n");
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            String[] v = found.get(i);
            String thumb = host + "/vi/" + v[0] + ".png";
            // Like a lazily loading page, rows past the first five give the thumbnail in data-thumb.
            String img = i % PAGE_SIZE < 5 ? "src=\"" + thumb + "\"" : "src=\"/img/pixel.gif\" data-thumb=\"" + thumb + "\"";
            html.append("<li class=\"feed-item-container\"><span class=\"yt-thumb-simple\"><img ").append(img)
                    .append("></span><a class=\"yt-uix-tile-link\" href=\"/watch?v=").append(v[0])
                    .append("\" title=\"").append(escape(v[1])).append("\">").append(escape(v[1]))
                    .append("</a><ul class=\"yt-lockup-meta-info\"><li>").append(escape(v[2])).append("</li></ul></li>\n");
        }
        html.append("</ol><div class=\"branded-page-box\">");
        int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        String link = "/results?search_query=" + URLEncoder.encode(query, StandardCharsets.UTF_8) + "&amp;page=";
        for (int p = 1; p <= pages; p++) {
            html.append(p == page ? "<span>" + p + "</span>" : "<a href=\"" + link + p + "\">" + p + "</a>");
        }
        if (page < pages) html.append("<a href=\"").append(link).append(page + 1).append("\">다음 »</a>");
        return html.append("</div></body></html>").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
