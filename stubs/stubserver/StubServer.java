// Stand-in for the hi-score server (highscores.example), the ad server (adserver.example) and the
// ad network (*.adnetwork.example). The game reaches it as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N), so requests name the host in an absolute URI;
// no host name is resolved. Run: java stubserver.StubServer [port] [--no-ad]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public final class StubServer {
    private static volatile boolean noAd;
    private final HttpServer server;
    private final Map<String, List<String[]>> tables = new HashMap<>();
    private String lastPost;
    private int clients;

    /** When true the ad pages answer "No Ad" and the ad network answers no ad. */
    public static void setNoAd(boolean on) { noAd = on; }

    /** Starts on the given port (0: a free one). */
    public static StubServer start(int port) throws IOException { return new StubServer(port); }

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** The body of the last hi-score post, e.g. "fname=Bob&score=120", or null. */
    public synchronized String lastPost() { return lastPost; }

    /** A hi-score table by its path (e.g. "/scores/MotoRacing3D.php"), best first, as {name, score}. */
    public synchronized List<String[]> table(String path) {
        return new ArrayList<>(tables.getOrDefault(path, new ArrayList<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
        String path = uri.getPath(), query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        if (host.equals("highscores.example") && path.startsWith("/scores/")) {
            send(ex, 200, "text/plain", scores(path, new String(readAll(ex.getRequestBody()), "UTF-8")).getBytes("UTF-8"));
        } else if (host.equals("adserver.example") && (path.equals("/adManager/ad.php") || path.equals("/houseAd/nokia/ad.php"))) {
            boolean house = path.startsWith("/houseAd");
            String base = "http://adserver.example" + path.substring(0, path.lastIndexOf('/') + 1);
            send(ex, 200, "text/html", (noAd ? "No Ad" : "<a href=\"" + base + "click.php?" + query.replace("&", "&amp;") + "\">"
                    + "<img src=\"" + base + "ad.png\"/></a>\n<text value=\"" + (house ? "More games from us" : "Ride faster with the stand-in ad")
                    + "\"/>").getBytes("UTF-8"));
        } else if (host.equals("adserver.example") && path.endsWith("/ad.png")) {
            send(ex, 200, "image/png", image("png", path.startsWith("/houseAd") ? Color.ORANGE : Color.CYAN));
        } else if (host.endsWith(".adnetwork.example") && path.equals("/simpleM2M/clientRequestAd")) {
            send(ex, 200, "text/xml", network(query).getBytes("UTF-8"));
        } else if (host.endsWith(".adnetwork.example") && path.equals("/banner.gif")) {
            send(ex, 200, "image/gif", image("gif", Color.GREEN));
        } else {
            send(ex, 404, "text/plain", ("No such page: " + uri).getBytes("UTF-8"));
        }
    }

    // The hi-score table: stores a posted fname/score, answers the top 30 "name|score|" (padded) and the poster's rank "|"
    private synchronized String scores(String path, String body) throws IOException {
        List<String[]> table = tables.computeIfAbsent(path, k -> new ArrayList<>());
        String rank = "---";
        if (!body.isEmpty()) {
            Map<String, String> form = fields(body);
            String[] entry = {form.get("fname"), form.get("score")};
            int i = 0;
            while (i < table.size() && Long.parseLong(table.get(i)[1]) >= Long.parseLong(entry[1])) i++;
            table.add(i, entry);
            rank = String.valueOf(i + 1);
            lastPost = body;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 30; i++) sb.append(i < table.size() ? table.get(i)[0] + "|" + table.get(i)[1] + "|" : "---|0|");
        return sb.append(rank).append('|').toString();
    }

    // The ad network's answer: the error state, the client id (a new one for cid=-1), the click URL and the image URL
    private synchronized String network(String query) throws IOException {
        Map<String, String> q = fields(query);
        String cid = q.get("cid") == null || q.get("cid").equals("-1") ? "client" + (++clients) : q.get("cid");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<tns:Response xmlns:tns=\"http://adnetwork.example/simpleM2M\">\n"
                + "<Client Id=\"" + cid + "\"/>\n<Status Error=\"" + (noAd ? "No Ad Available" : "OK") + "\"/>\n"
                + (noAd ? "" : "<tns:Ad><tns:URL>http://adserver.example/adManager/click.php?aid=" + q.get("aid") + "&amp;cid=" + cid
                + "</tns:URL><tns:Image>http://cdn1.adnetwork.example/banner.gif?aid=" + q.get("aid") + "&amp;w=" + q.get("w")
                + "</tns:Image></tns:Ad>\n") + "</tns:Response>\n";
    }

    private static Map<String, String> fields(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    // A small banner: a coloured box with a dark border and stripes
    private static byte[] image(String format, Color colour) throws IOException {
        BufferedImage img = new BufferedImage(200, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, 200, 60);
        g.setColor(colour);
        g.fillRect(3, 3, 194, 54);
        g.setColor(Color.DARK_GRAY);
        for (int x = 20; x < 200; x += 40) g.fillRect(x, 15, 20, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    public static void main(String[] args) throws IOException {
        int port = 8089;
        for (String a : args) {
            if (a.equals("--no-ad")) setNoAd(true);
            else port = Integer.parseInt(a);
        }
        System.out.println("StubServer listening on 127.0.0.1:" + start(port).port());
    }
}
