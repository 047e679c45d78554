/*
 * Tests the game's ad flow: the ad after a race, the house ad at exit, AdScreen2's markup parsing
 * and the ad-network answers read through MainCanvas.fetchItems. route starts a loopback
 * HttpServer once and installs a ProxySelector that sends the named hosts to it. A test sets body
 * before the game asks and reads query afterwards, and unroute puts the saved selector back after
 * each test. Game fields are read and written through GameHarness.get and set. resetAd must run
 * before any wait on adLoaded, so that a flag left by an earlier test can't satisfy it.
 */
package unnamed;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.taltavik.game.AdScreen2;
import com.taltavik.game.GameHarness;
import com.taltavik.game.GameMIDlet;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import org.junit.After;
import org.junit.Test;
import stubserver.StubServer;

public class AdTest {
    /**
     * Shared between the test thread and the server's handler thread, hence volatile. A null body
     * makes the server answer 404, and query holds the raw query string of the latest request.
     */
    static volatile String body, query;
    /**
     * Created lazily and kept static, so one server on an ephemeral loopback port serves every
     * test in the class.
     */
    static HttpServer own;
    /**
     * Selector that was the default before route ran; null means there is nothing to restore.
     */
    static ProxySelector old;

    static void route(String... hosts) throws Exception {
        if (own == null) {
            own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            own.createContext("/", ex -> {
                query = ex.getRequestURI().getRawQuery();
                byte[] b = body == null ? new byte[0] : body.getBytes("UTF-8");
                // An empty body is sent with length -1, which HttpExchange treats as no response
                // body. For example, body "No Ad" gives status 200 and length 5.
                ex.sendResponseHeaders(body == null ? 404 : 200, b.length == 0 ? -1 : b.length);
                ex.getResponseBody().write(b);
                ex.close();
            });
            own.start();
        }
        final List<String> mine = Arrays.asList(hosts);
        // Captured so that hosts not in the list still go through the previous default selector.
        final ProxySelector def = old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI u) {
                // An HTTP proxy makes the client send the full URL to the local server, whose
                // single "/" context then answers every path.
                return mine.contains(u.getHost()) ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, own.getAddress())) : def.select(u);
            }
            public void connectFailed(URI u, SocketAddress a, IOException e) { }
        });
    }

    @After
    public void unroute() {
        if (old != null) ProxySelector.setDefault(old);
        old = null;
    }

    /**
     * Every wait in this class allows up to 20 seconds.
     */
    static void waitFor(Callable<Boolean> c) throws Exception { GameHarness.waitUntil(c, 20000); }

    static int state() throws Exception {
        Object s = GameHarness.screen();
        // -1 when no RaceScreen is showing, so state comparisons simply fail while screens change
        // instead of throwing a ClassCastException.
        return s instanceof RaceScreen ? ((RaceScreen) s).state : -1;
    }

    static boolean adLoaded() throws Exception { return (Boolean) GameHarness.get(AdScreen2.class, "adLoaded"); }

    static void resetAd() throws Exception {
        GameHarness.set(AdScreen2.class, "adLoaded", false);
        AdScreen2.adImage = null;
        AdScreen2.adLink = "noAd";
    }

    // After a race the ad from the ad server is shown; "no" goes back to the game, "yes" opens its link
    @Test
    public void adAfterRace() throws Exception {
        resetAd();
        final GameMIDlet m = GameHarness.bootToMenu(true);
        GameHarness.tap(120, 140);
        waitFor(() -> state() == 401);
        GameHarness.keyPressed(-3);
        waitFor(() -> GameHarness.current() instanceof TextBox);
        GameHarness.command("Cancel");
        // Both conditions are needed: the race must reach state 406 and the ad must have finished
        // loading before the tap opens the ad.
        waitFor(() -> state() == 406 && adLoaded());
        GameHarness.tap(120, 140);
        assertEquals("AdScreen", GameHarness.current().getClass().getSimpleName());
        String link = "http://adserver.example/adManager/click.php?platform=j2me&aid=Bike3D&h=0&w=0&touch=true";
        assertEquals(link, AdScreen2.adLink);
        assertNotNull(AdScreen2.adImage);
        GameHarness.keyPressed(-7);
        assertSame(m.gameCanvas, GameHarness.current());
        assertEquals("MainMenuScreen", GameHarness.screen().getClass().getSimpleName());
        // No URL has been opened yet. Only the tap on the ad shown by showAd on the event thread
        // adds the link.
        assertTrue(GameHarness.urls.isEmpty());
        GameHarness.onEventThread(m::showAd);
        GameHarness.tap(2, 318);
        assertEquals(Arrays.asList(link), GameHarness.urls);
        assertSame(m.gameCanvas, GameHarness.current());
    }

    // With the ad server answering "No Ad", image and link come from the ad network
    @Test
    public void adNetworkFallback() throws Exception {
        GameHarness.bootToMenu(true);
        // Routed only after boot, so requests made during boot still go through the default
        // selector.
        route("adserver.example");
        body = "No Ad";
        resetAd();
        GameHarness.tap(120, 140);
        waitFor(AdTest::adLoaded);
        assertEquals(200, AdScreen2.adImage.getWidth());
        assertTrue(AdScreen2.adLink, AdScreen2.adLink.matches("http://adserver\\.example/adManager/click\\.php\\?aid=APP_ID_PLACEHOLDER&cid=client\\d+"));
        assertEquals("", AdScreen2.adText);
    }

    // Exit shows the house ad and saves the settings; without a house ad the game leaves at once
    @Test
    public void exitWithAndWithoutHouseAd() throws Exception {
        GameHarness.bootToMenu(true);
        waitFor(() -> AdScreen2.houseAdLoaded && AdScreen2.houseAdImage != null);
        GameCanvas.topScore = 4321;
        GameHarness.tap(230, 10);
        assertEquals("ExitScreen", GameHarness.screen().getClass().getSimpleName());
        // Checks one pixel's colour on the exit screen, with the alpha byte masked off, at the
        // same point the next tap hits.
        assertEquals(0xFFC800, GameHarness.screenshot().getRGB(70, 160) & 0xFFFFFF);
        GameHarness.tap(70, 160);
        assertTrue(GameHarness.destroyed);
        assertEquals(Arrays.asList("http://adserver.example/houseAd/nokia/click.php?aid=Bike3D&h=0&w=0&touch=true"), GameHarness.urls);
        assertEquals("4321", GameHarness.settings().get("topScore"));
        // Restored in finally so that later tests still get ads from the stub server.
        StubServer.setNoAd(true);
        try {
            GameHarness.bootToMenu(true);
            GameHarness.tap(230, 10);
            assertTrue(GameHarness.destroyed);
        } finally {
            StubServer.setNoAd(false);
        }
    }

    /**
     * Calls a private static String-taking method of AdScreen2 through reflection. If that method
     * throws, the cause's message is returned instead, which is how refusals such as "no Ad" are
     * compared as strings.
     */
    static Object parse(String method, String page) throws Exception {
        Method x = AdScreen2.class.getDeclaredMethod(method, String.class);
        x.setAccessible(true);
        try {
            return x.invoke(null, page);
        } catch (InvocationTargetException e) {
            return e.getCause().getMessage();
        }
    }

    // AdScreen2's markup rules: &amp; unescaped, empty text, "No Ad" and an empty image refused; a text-only ad still counts
    @Test
    public void adMarkup() throws Exception {
        GameHarness.bootGame(240, 320, false);
        String page = "<a href=\"http://l.example/c?a=1&amp;b=2\"><img src=\"http://adserver.example/adManager/ad.png\"/></a><text value=\"\"/>";
        assertEquals("http://l.example/c?a=1&b=2", parse("extractLink", page));
        assertEquals("", parse("extractText", page));
        assertEquals("Hi", parse("extractText", "<text value=\"Hi\"/>"));
        assertEquals(60, ((Image) parse("extractImage", page)).getHeight());
        // An empty img src is refused even though the link is present.
        assertEquals("no Ad", parse("extractImage", "<a href=\"x\"><img src=\"\"/></a>"));
        for (String x : new String[] {"extractLink", "extractText", "extractImage"}) assertEquals("no Ad", parse(x, "No Ad"));
        route("adserver.example");
        body = "<a href=\"http://l.example/?a&amp;b\"></a><text value=\"Only text\"/>";
        resetAd();
        // run is called directly on the test thread, so the load has finished when it returns and
        // no wait is needed.
        new AdScreen2(1).run();
        assertTrue(adLoaded());
        assertNull(AdScreen2.adImage);
        assertEquals("Only text", AdScreen2.adText);
        assertEquals("http://l.example/?a&b", AdScreen2.adLink);
    }

    static Vector fetch(final String appId) throws Exception {
        // One-element array so that the lambda running on the other thread can hand its result
        // back.
        final Vector[] r = {null};
        Thread t = new Thread(() -> r[0] = MainCanvas.fetchItems(GameMIDlet.instance, appId));
        synchronized (GameHarness.get(MainCanvas.class, "lock")) { // the loader may be done before fetchItems waits
            t.start();
            Thread.sleep(300);
        }
        t.join(10000);
        // A thread still alive after 10 seconds means fetchItems is blocked, which is reported
        // here rather than hanging the test.
        assertFalse("fetchItems never returned", t.isAlive());
        return r[0];
    }

    static int status() throws Exception { return ((AppLoader) GameHarness.get(MainCanvas.getInstance(), "loader")).getStatus(); }

    /**
     * Builds an answer carrying Client Id c7, the given Status Error and &amp;-escaped URLs, so
     * each test can check both the error handling and the unescaping.
     */
    static String xml(String error) {
        return "<Client Id=\"c7\"/><Status Error=\"" + error + "\"/><tns:Ad><tns:URL>http://c.example/?x=1&amp;y=2</tns:URL>"
                + "<tns:Image>http://cdn1.adnetwork.example/banner.gif?a=1&amp;w=2</tns:Image></tns:Ad>";
    }

    // AppLoader's answer rules: OK/House Ad give image and unescaped link, the Client Id is kept and sent back, errors give no ad
    @Test
    public void adNetworkAnswer() throws Exception {
        GameHarness.bootGame(240, 320, false);
        route("m2m1.adnetwork.example");
        body = xml("OK");
        Vector v = fetch("t1");
        // No client id is stored yet, so the first request sends cid=-1.
        assertTrue(query, query.contains("aid=t1&") && query.contains("&cid=-1&"));
        assertEquals(0, status());
        assertEquals(60, ((Image) v.elementAt(0)).getHeight());
        assertEquals("http://c.example/?x=1&y=2", v.elementAt(1));
        // The Client Id from the answer is kept as the first record of the store named after the
        // app id.
        assertEquals("c7", new String(GameHarness.records("t1")[0]));
        body = xml("House Ad");
        assertEquals("http://c.example/?x=1&y=2", fetch("t1").elementAt(1));
        // The stored id c7 is sent back on the next request.
        assertTrue(query, query.contains("&cid=c7&"));
        assertEquals(3, status());
        String[] errors = {"Invalid Input", "No Ad Available", null};
        int[] codes = {4, 2, 1};
        // Each error answer pairs with its status: "Invalid Input" gives 4, "No Ad Available"
        // gives 2, and a null body, served as 404, gives 1. All three return no items.
        for (int i = 0; i < 3; i++) {
            body = errors[i] == null ? null : xml(errors[i]);
            assertNull(fetch("t1"));
            assertEquals(codes[i], status());
        }
        query = null;
        assertNull(fetch(""));
        assertEquals(4, status());
        // An empty app id gives status 4 without any request reaching the server.
        assertNull(query);
    }
}
