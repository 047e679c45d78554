/*
 * Drives a race through the pause and game-over menus with taps, keys and commands, checking
 * RaceScreen.state after each step. startRace boots to the menu with sound off and waits for state
 * 401. crash holds key -3 until the race leaves 401 and then waits for it to leave 405. The
 * helpers that touch Displayables run on the event thread and then sync. assertExited accepts
 * either the exit screen, when a house ad with a real link is loaded, or a destroyed game.
 */
package unnamed;

import static com.taltavik.game.GameHarness.*;
import static org.junit.Assert.*;

import com.taltavik.game.AdScreen2;
import com.taltavik.game.GameMIDlet;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import org.junit.Test;

public class RaceMenuTest {
    @Test // Pause menu resume (touch, key), restart, exit; hiding the game pauses it until resumed
    public void pauseMenu() throws Exception {
        startRace();
        tap(200, 20);
        assertEquals(402, race().state);
        tap(40, 160);
        assertEquals(401, race().state);
        show(new Form("call"));
        // Showing another Displayable moves the race to 402. It stays there after the game canvas
        // returns, until key -5.
        assertEquals(402, race().state);
        show(GameMIDlet.instance.gameCanvas);
        assertEquals(402, race().state);
        key(-5);
        assertEquals(401, race().state);
        waitUntil(() -> BikeScene.score > 0, 5000);
        key(-6);
        key(-4);
        key(-5);
        assertEquals(403, race().state);
        waitState(404, 5000);
        // Score is reset to 0 in state 404, before the race returns to 401.
        assertEquals(0, BikeScene.score, 0);
        waitState(401, 5000);
        tap(200, 20);
        tap(200, 160);
        assertExited();
    }

    @Test // Game-over menu: name entry, submit score, restart, main menu, exit
    public void gameOverMenu() throws Exception {
        startRace();
        crash();
        waitUntil(() -> current() instanceof TextBox, 3000);
        name("Rider", "OK");
        waitState(406, 3000);
        assertEquals("Rider", GameCanvas.topName);
        tap(120, 60);
        assertTrue(current() instanceof TextBox);
        name("Other", "Cancel");
        waitState(406, 3000);
        // Cancel on the name box leaves the earlier saved name unchanged.
        assertEquals("Rider", GameCanvas.topName);
        tap(120, 180);
        // The posted URL carries the score truncated to an int.
        assertTrue(urls.get(urls.size() - 1).startsWith("http://scores.example/fbPost/bike3d_score_feed.php?id=YOUR_FEED_ID&value=" + (int) BikeScene.score + "&"));
        tap(40, 160);
        assertEquals(406, race().state);
        tap(60, 260);
        assertEquals(403, race().state);
        waitState(401, 10000);
        crash();
        assertSame(GameMIDlet.instance.gameCanvas, current());
        tap(120, 140);
        assertEquals("MainMenuScreen", screen().getClass().getSimpleName());
        // If some other Displayable replaced the game canvas, key -7 dismisses it before the next
        // tap.
        if (current() != GameMIDlet.instance.gameCanvas) key(-7);
        tap(120, 140);
        waitState(401, 10000);
        crash();
        key(-3);
        key(-5);
        assertExited();
    }

    static RaceScreen race() throws Exception { return (RaceScreen) screen(); }

    static void waitState(final int s, long ms) throws Exception {
        // Checks the screen type first, so that race() does not throw while another screen is
        // showing.
        waitUntil(() -> screen() instanceof RaceScreen && race().state == s, ms);
    }

    static void startRace() throws Exception {
        bootToMenu(false);
        tap(120, 140);
        waitState(401, 10000);
    }

    static void crash() throws Exception {
        keyPressed(-3);
        // The key is released only after the state leaves 401, then the test waits for it to leave
        // 405.
        waitUntil(() -> race().state != 401, 10000);
        keyReleased(-3);
        waitUntil(() -> race().state != 405, 5000);
        sync();
    }

    static void show(final Displayable d) throws Exception {
        onEventThread(() -> Display.getDisplay(GameMIDlet.instance).setCurrent(d));
        sync();
    }

    static void name(final String n, String cmd) throws Exception {
        onEventThread(() -> ((TextBox) current()).setString(n));
        command(cmd);
    }

    static void assertExited() throws Exception {
        // An exit screen is expected only when a house ad loaded with a link other than "noAd";
        // otherwise the game must be destroyed within 3 seconds.
        if (AdScreen2.houseAdLoaded && !AdScreen2.houseAdLink.equals("noAd")) waitForScreen("ExitScreen", 3000);
        else waitUntil(() -> destroyed, 3000);
    }
}
