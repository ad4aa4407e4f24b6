/*
 * Stand-in for the feed server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the app's three calls from the data file stubs/feeds.json (swap it for your own):
 *   /app/feedList?RssFeed_page=N&category=C  a JSON array of one page of category C's items
 *   /app/feedView?id=X                       one item as a JSON object, its description a JSON
 *                                            string holding the text; an unknown id is a 404
 *   /podcast                                 the podcast RSS page, media:content and media:thumbnail
 * start() points the app at it through the syrelor.base_address and syrelor.podcasts_address
 * system properties.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FeedServer {

    private static String address;

    private final JSONObject data;

    private FeedServer(File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    /** Starts the server on first call (once per class loader) and returns its address. */
    public static synchronized String start() throws Exception {
        if (address == null) {
            final FeedServer feeds = new FeedServer(new File("stubs/feeds.json"));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/app/feedList", exchange -> answer(exchange, () -> feeds.feedList(query(exchange))));
            server.createContext("/app/feedView", exchange -> answer(exchange, () -> feeds.feedView(query(exchange))));
            server.createContext("/podcast", exchange -> answer(exchange, feeds::podcasts));
            server.start();
            address = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("syrelor.base_address", address);
            System.setProperty("syrelor.podcasts_address", address + "/podcast");
        }
        return address;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** Sends the body with status 200; a null body is a 404, a failure (a bad query) a 400. */
    private static void answer(HttpExchange exchange, Callable<String> body) throws IOException {
        int status = 200;
        String text;
        try {
            text = body.call();
            if (text == null) {
                status = 404;
                text = "not found";
            }
        } catch (Exception e) {
            status = 400;
            text = String.valueOf(e);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String feedList(Map<String, String> params) throws Exception {
        JSONArray items = data.getJSONObject("categories").optJSONArray(params.get("category"));
        JSONArray page = new JSONArray();
        if (items != null) {
            int size = data.getInt("pageSize");
            int from = (Integer.parseInt(params.get("RssFeed_page")) - 1) * size;
            for (int i = Math.max(from, 0); i < Math.min(from + size, items.length()); i++) {
                JSONObject item = items.getJSONObject(i);
                page.put(new JSONObject().put("id", item.get("id")).put("title", item.get("title"))
                        .put("url", item.get("url")).put("create_time", item.get("create_time")));
            }
        }
        return page.toString();
    }

    private String feedView(Map<String, String> params) throws Exception {
        JSONObject categories = data.getJSONObject("categories");
        for (Iterator<String> keys = categories.keys(); keys.hasNext(); ) {
            JSONArray items = categories.getJSONArray(keys.next());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getString("id").equals(params.get("id"))) {
                    String description = new JSONObject().put("text", item.get("text")).toString();
                    return new JSONObject().put("id", item.get("id")).put("title", item.get("title"))
                            .put("url", item.get("url")).put("create_time", item.get("create_time"))
                            .put("description", description).toString();
                }
            }
        }
        return null;
    }

    private String podcasts() throws Exception {
        Document rss = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = (Element) rss.appendChild(rss.createElement("rss"));
        root.setAttribute("version", "2.0");
        root.setAttribute("xmlns:media", "http://search.yahoo.com/mrss/");
        Element channel = (Element) root.appendChild(rss.createElement("channel"));
        JSONArray podcasts = data.getJSONArray("podcasts");
        for (int i = 0; i < podcasts.length(); i++) {
            JSONObject podcast = podcasts.getJSONObject(i);
            Element item = (Element) channel.appendChild(rss.createElement("item"));
            for (String name : new String[]{"id", "title", "link", "description"})
                item.appendChild(rss.createElement(name)).setTextContent(podcast.getString(name));
            Element content = (Element) item.appendChild(rss.createElement("media:content"));
            content.setAttribute("url", podcast.getString("url"));
            content.setAttribute("duration", podcast.getString("duration"));
            content.setAttribute("fileSize", podcast.getString("fileSize"));
            Element thumbnail = (Element) item.appendChild(rss.createElement("media:thumbnail"));
            thumbnail.setAttribute("url", podcast.getString("thumbnail"));
        }
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(rss), new StreamResult(out));
        return out.toString();
    }
}
