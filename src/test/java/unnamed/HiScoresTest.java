/*
 * Tests the hi-score screen against servers reached through the http.proxyPort property. A port
 * that was just freed forces a load failure, and the harness server or a local HttpServer supplies
 * answers. The tests check the posted name and score, the 30-row table, the player's rank, retry
 * and back handling, and which table path is requested. saveTopScore's name cleaning and storage
 * are checked as well. Every test restores the port, and the accelerometer flag where it is
 * changed, in finally.
 */
package unnamed;

import static com.taltavik.game.GameHarness.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;
import org.junit.Test;

public class HiScoresTest {
    /**
     * System property swapped by the tests to redirect the game's requests. The original value is
     * always put back.
     */
    static final String PORT = "http.proxyPort";

    @Test // Hi-scores from the menu post name and score, show the table and rank; a server error offers retry: yes retries, no goes back
    public void postsAndShowsScores() throws Exception {
        bootToMenu(false);
        String port = System.getProperty(PORT);
        GameCanvas.topName = "Hana";
        GameCanvas.topScore = 4321;
        try {
            System.setProperty(PORT, "" + closedPort());
            tap(220, 300);
            // With nothing listening on the port, loading ends with loadFailed set.
            assertTrue(flag(loaded(), "loadFailed"));
            System.setProperty(PORT, port);
            // The port is restored before key -6, so the retry succeeds.
            key(-6);
            Object s = loaded();
            assertTrue(flag(s, "showingScores"));
            assertEquals("fname=Hana&score=4321", server.lastPost());
            List<String[]> t = server.table(GameCanvas.accelerometerAvailable ? "/scores/MotoRacing3D.php" : "/scores/MotoRacing3D_NoSensor.php");
            String[] names = (String[]) get(s, "names"), scores = (String[]) get(s, "scores");
            for (int i = 0; i < 30; i++) {
                // Rows past the server's table are filled with name "---" and score "0".
                assertEquals(i < t.size() ? t.get(i)[0] : "---", names[i]);
                assertEquals(i < t.size() ? t.get(i)[1] : "0", scores[i]);
            }
            int rank = 1;
            while (!t.get(rank - 1)[0].equals("Hana")) rank++;
            assertEquals("" + rank, get(s, "playerRank"));
            key(-5);
            waitForScreen("MainMenuScreen", 2000);
            System.setProperty(PORT, "" + closedPort());
            tap(220, 300);
            // A second failure is set up so that key -7 can be checked to return to the menu.
            assertTrue(flag(loaded(), "loadFailed"));
            key(-7);
            waitForScreen("MainMenuScreen", 2000);
        } finally {
            System.setProperty(PORT, port);
        }
    }

    @Test // rules: the answer is name|score| x30 then rank|; the default name gets rank ---; short or rankless answers fail; blank name posts as Player; table path follows the accelerometer
    public void parsesScoreAnswers() throws Exception {
        boot();
        final String[] answer = new String[1];
        // A Vector is used because the handler thread adds to it while the test thread reads it.
        final List<String> got = new Vector<String>();
        HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hs.createContext("/", ex -> {
            try (InputStream in = ex.getRequestBody()) {
                // Records each request as path?body. The \A delimiter makes Scanner return the
                // whole request body as one token.
                got.add(ex.getRequestURI().getPath() + "?" + new Scanner(in).useDelimiter("\\A").next());
                byte[] b = answer[0].getBytes("UTF-8");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
            }
            ex.close();
        });
        hs.start();
        String port = System.getProperty(PORT);
        boolean accel = GameCanvas.accelerometerAvailable;
        StringBuilder table = new StringBuilder();
        // Builds 30 rows n0|300| through n29|271| (300 - 29 = 271), with no rank after them.
        for (int i = 0; i < 30; i++) table.append("n").append(i).append("|").append(300 - i).append("|");
        try {
            System.setProperty(PORT, "" + hs.getAddress().getPort());
            GameCanvas.topName = "Ann";
            GameCanvas.topScore = 5;
            GameCanvas.accelerometerAvailable = false;
            Object s = fetch(answer, table + "7|");
            assertEquals(Arrays.asList("/scores/MotoRacing3D_NoSensor.php?fname=Ann&score=5"), got);
            assertEquals("n0", ((String[]) get(s, "names"))[0]);
            assertEquals("271", ((String[]) get(s, "scores"))[29]);
            assertEquals("7", get(s, "playerRank"));
            // Without a trailing rank a full table is refused, and so is a one-row answer even
            // when a rank follows it.
            assertTrue(flag(fetch(answer, table.toString()), "loadFailed"));
            assertTrue(flag(fetch(answer, "n0|300|7|"), "loadFailed"));
            GameCanvas.topName = "Player";
            GameCanvas.accelerometerAvailable = true;
            s = fetch(answer, table.toString());
            assertTrue(flag(s, "showingScores"));
            // For the default name "Player" a rankless table is accepted and the rank shows as
            // "---".
            assertEquals("---", get(s, "playerRank"));
            GameCanvas.topName = "";
            fetch(answer, table + "1|");
            // A blank name is posted as Player, and with the accelerometer on the path has no
            // _NoSensor suffix.
            assertEquals("/scores/MotoRacing3D.php?fname=Player&score=5", got.get(got.size() - 1));
        } finally {
            System.setProperty(PORT, port);
            GameCanvas.accelerometerAvailable = accel;
            hs.stop(0);
        }
    }

    @Test // rules: saveTopScore ignores blank names, turns '|' into spaces, trims, stores name and race score
    public void saveTopScoreRules() throws Exception {
        boot();
        BikeScene.score = 42.9f;
        // The score 42.9f is stored as 42. The later blank-name call with 99 is ignored, so it
        // must not overwrite these values.
        GameCanvas.saveTopScore(" |Ann|b  ");
        BikeScene.score = 99;
        GameCanvas.saveTopScore("   ");
        assertEquals("Ann b", GameCanvas.topName);
        assertEquals(42, GameCanvas.topScore);
        assertEquals("Ann b", settings().get("topName"));
        assertEquals("42", settings().get("topScore"));
    }


    static void boot() throws Exception {
        bootGame(240, 320, false);
        waitForScreen("SoundPromptScreen", 3000);
    }

    static Object fetch(String[] answer, String a) throws Exception {
        answer[0] = a;
        // Builds the screen directly rather than through the menu, then waits until its loading
        // flag clears.
        Object s = new HiScoresScreen((GameCanvas) get(GameCanvas.class, "instance"));
        waitUntil(() -> !flag(s, "loading"), 5000);
        return s;
    }

    static Object loaded() throws Exception {
        waitForScreen("HiScoresScreen", 2000);
        final Object s = screen();
        waitUntil(() -> !flag(s, "loading"), 5000);
        return s;
    }

    static boolean flag(Object s, String f) throws Exception { return (Boolean) get(s, f); }

    static int closedPort() throws Exception {
        // Binds a free ephemeral port and closes it at once, leaving a port that normally refuses
        // connections.
        try (ServerSocket ss = new ServerSocket(0)) { return ss.getLocalPort(); }
    }
}
