/*
 * Stand-in for the news web API that MainActivity.newsUrl names, which can't be had here: a small
 * working server on 127.0.0.1 (the JDK's HTTP server). newsUrl answers with the base address;
 * base + "" is the front page, base + a category slug that category, "?page=N" a later page, each
 * {"data":[...]} newest first in the shape NewsItem parses (a slug it does not know is not found,
 * an article with no picture has an empty image_url);
 * /img/RRGGBB.png is a placeholder picture of that colour. Every answer is computed from news.json
 * beside this file.
 */
package newsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsApi {
    static final int PAGE_SIZE = 8;

    private final HttpServer server;
    private final JSONObject data;
    private final String address;
    public final String newsUrl;
    /** Every path asked for, with its query, in the order asked. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public NewsApi() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/newsapi/news.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        newsUrl = address + "/api";
        server.createContext("/", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        requests.add(uri.toString());
        try {
            if (path.equals("/api")) {
                reply(exchange, 200, "text/plain", (address + "/news/").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/news/") || data.getJSONObject("categories").has(path.replace("/news/", ""))) {
                reply(exchange, 200, "application/json", page(path.substring(6), uri.getQuery()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                reply(exchange, 200, "image/png", picture(path.substring(5, path.length() - 4)));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException | RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Page N (from "page=N", else 1) of the news of one category, or of all for slug "". */
    private String page(String slug, String query) throws JSONException {
        int page = query != null && query.startsWith("page=") ? Integer.parseInt(query.substring(5)) : 1;
        JSONArray news = data.getJSONArray("news");
        JSONArray answer = new JSONArray();
        int matched = 0;
        for (int i = 0; i < news.length(); i++) {
            JSONObject n = news.getJSONObject(i);
            if (slug.isEmpty() || slug.equals(n.optString("category"))) {
                if (matched / PAGE_SIZE == page - 1) {
                    answer.put(item(n));
                }
                matched++;
            }
        }
        return new JSONObject().put("data", answer).toString();
    }

    private JSONObject item(JSONObject n) throws JSONException {
        String zone = data.getString("timezone");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'.000000'");
        format.setTimeZone(TimeZone.getTimeZone(zone));
        Date date = new Date(System.currentTimeMillis() - n.getLong("age") * 60000);
        JSONArray photos = new JSONArray();
        JSONArray colours = n.getJSONArray("photos");
        for (int i = 0; i < colours.length(); i++) {
            photos.put(new JSONObject().put("id", String.valueOf(i + 1))
                    .put("url_preview", address + "/img/" + colours.getString(i) + ".png").put("resolution", "160x90"));
        }
        String title = n.getString("title");
        JSONObject item = new JSONObject()
                .put("id", n.getLong("id"))
                .put("title", title)
                .put("slug", title.toLowerCase().replaceAll("[^a-z0-9]+", "-"))
                .put("lead", n.getString("lead"))
                .put("body", n.getString("body"))
                .put("writer", n.getString("writer"))
                .put("publishOn", new JSONObject().put("date", format.format(date)).put("timezone", zone))
                .put("image_url", n.has("image") ? address + "/img/" + n.getString("image") + ".png" : "")
                .put("photos", photos);
        if (n.has("category")) {
            JSONObject category = data.getJSONObject("categories").getJSONObject(n.getString("category"));
            item.put("category", new JSONObject().put("id", category.getLong("id"))
                    .put("slug", n.getString("category")).put("name", category.getString("name")));
        }
        return item;
    }

    /** A 160x90 PNG of one colour, given as RRGGBB. */
    private static byte[] picture(String colour) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(Integer.parseInt(colour, 16)));
        graphics.fillRect(0, 0, 160, 90);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
