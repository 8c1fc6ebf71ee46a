/*
 * Stand-in for the app's content server, which can't be had here. It serves the content in
 * content.json beside it over HTTP on this machine, as the app's ServerRequest expects: each
 * action's reply is {"code":0,"data":...}, a failure {"code":N,"type":...,"message":...}.
 * Content is keyed by app_id; get_story, get_pictures and get_videos page their lists by start and
 * count, get_pictures takes its list by type (and with big=1 answers all its picture URLs), and
 * get_story with num answers that episode. Links in the data are paths on this server: /img/...
 * answers with a small PNG, /page/... with a small HTML page.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ContentServer implements HttpHandler {

    private final HttpServer mServer;
    private final String mAddress;
    private final JSONObject mContent;
    private final byte[] mPng;

    /** Starts serving on the given port of this machine's loopback address; 0 takes a free one. */
    public ContentServer(int port) throws IOException, JSONException {
        InetAddress host = InetAddress.getLoopbackAddress();
        mServer = HttpServer.create(new InetSocketAddress(host, port), 0);
        mAddress = "http://" + host.getHostAddress() + ":" + mServer.getAddress().getPort() + "/";
        InputStream in = ContentServer.class.getResourceAsStream("content.json");
        String text = new String(in.readAllBytes(), "UTF-8");
        in.close();
        mContent = new JSONObject(text.replace("\"/", "\"" + mAddress));
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 16, 16);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        mPng = png.toByteArray();
        mServer.createContext("/", this);
        mServer.start();
    }

    /** The address to give the app as its seemovie.server setting. */
    public String getAddress() {
        return mAddress;
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith("img/")) {
            send(exchange, "image/png", mPng);
            return;
        }
        if (path.startsWith("page/")) {
            send(exchange, "text/html; charset=utf-8", ("<html><body>" + path + "</body></html>").getBytes("UTF-8"));
            return;
        }
        JSONObject reply = new JSONObject();
        try {
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            JSONObject content = mContent.optJSONObject(String.valueOf(params.get("app_id")));
            if (content == null) {
                error(reply, 1, "app_id", "no content for app_id " + params.get("app_id"));
            } else {
                reply.put("code", 0).put("data", answer(path, params, content));
            }
        } catch (IllegalArgumentException e) {
            error(reply, 2, "request", e.getMessage());
        } catch (JSONException e) {
            error(reply, 3, "server", e.getMessage());
        }
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
    }

    private Object answer(String action, Map<String, String> params, JSONObject content)
            throws JSONException {
        switch (action) {
            case "get_info":
                return content.getJSONObject("info");
            case "get_story":
                JSONArray stories = content.getJSONArray("stories");
                if (params.containsKey("num")) {
                    for (int i = 0; i < stories.length(); i++) {
                        JSONObject story = stories.getJSONObject(i);
                        if (String.valueOf(story.getInt("num")).equals(params.get("num"))) {
                            return new JSONObject(story.toString())
                                    .put("name", content.getJSONObject("info").getString("name"));
                        }
                    }
                    throw new IllegalArgumentException("no episode " + params.get("num"));
                }
                return new JSONObject().put("stories", page(stories, params));
            case "get_pictures":
                JSONArray pictures = content.optJSONArray(String.valueOf(params.get("type")));
                if (pictures == null) {
                    throw new IllegalArgumentException("no pictures of type " + params.get("type"));
                }
                if ("1".equals(params.get("big"))) {
                    JSONArray urls = new JSONArray();
                    for (int i = 0; i < pictures.length(); i++) {
                        urls.put(pictures.getJSONObject(i).getString("picture"));
                    }
                    return urls;
                }
                return new JSONObject().put("pictures", page(pictures, params));
            case "get_episodes":
                return content.getJSONArray("episodes");
            case "get_videos":
                return page(content.getJSONArray("videos"), params);
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /** The items from start (default 0), count of them at most (default all). */
    private static JSONArray page(JSONArray items, Map<String, String> params) throws JSONException {
        int start = Integer.parseInt(params.getOrDefault("start", "0"));
        int count = Integer.parseInt(params.getOrDefault("count", String.valueOf(items.length())));
        JSONArray page = new JSONArray();
        for (int i = start; i < items.length() && i < start + count; i++) {
            page.put(items.get(i));
        }
        return page;
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void error(JSONObject reply, int code, String type, String message) {
        try {
            reply.put("code", code).put("type", type).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
