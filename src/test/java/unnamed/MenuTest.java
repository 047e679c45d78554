package unnamed;

import static com.taltavik.game.GameHarness.*;
import static org.junit.Assert.*;

import com.taltavik.game.AdScreen2;
import com.taltavik.game.GameMIDlet;
import com.taltavik.game.SaveStore;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import org.junit.Test;

public class MenuTest {
    /**
     * Key codes as the game reads them.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, YES = -6, NO = -7;

    static Object menu(String f) throws Exception { return get(screen(), f); }

    static int rgb(int x, int y) throws Exception { return screenshot().getRGB(x, y) & 0xffffff; }

    /**
     * Stops at the first fully white pixel.
     */
    static boolean hasWhite() throws Exception {
        BufferedImage img = screenshot();
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) if ((img.getRGB(x, y) & 0xffffff) == 0xffffff) return true;
        return false;
    }

    static GameCanvas game() throws Exception { return (GameCanvas) get(GameCanvas.class, "instance"); }

    // The logo splash (white) shows first and ignores input, then the sound prompt (black) answers keys.
    @Test
    public void startShowsLogoThenSoundPrompt() throws Exception {
        bootGame(240, 320, false);
        waitForScreen("SoundPromptScreen", 3000);
        // The logo splash is still showing, so the white corner is expected. The key and tap below
        // must be ignored.
        assertEquals(0xffffff, rgb(0, 0));
        key(YES);
        tap(10, 310);
        assertEquals("SoundPromptScreen", screen().getClass().getSimpleName());
        waitForSplash();
        // After the splash the sound prompt has a black corner.
        assertEquals(0, rgb(0, 0));
        key(YES);
        waitForScreen("MainMenuScreen", 3000);
    }

    // Yes keeps the volume, no saves volume 0; either opens the menu with music on/off.
    @Test
    public void soundPromptYesKeepsVolumeNoSavesZero() throws Exception {
        bootToMenu(true);
        assertEquals(100, GameCanvas.volume);
        assertEquals("100", settings().get("volume"));
        assertTrue((Boolean) menu("musicOn"));
        bootToMenu(false);
        assertEquals(0, GameCanvas.volume);
        assertEquals("0", settings().get("volume"));
        assertFalse((Boolean) menu("musicOn"));
    }

    // Without touch, keys move the selector with wrap-around both ways and FIRE opens/closes the item.
    @Test
    public void menuKeysWrapWithoutTouch() throws Exception {
        // The second argument of bootToMenu turns touch support off.
        assertFalse(bootToMenu(true, false).isTouchSupported());
        key(UP);
        key(UP);
        // Wrap-around both ways: two UPs end on 8, and one DOWN from there lands on 1.
        assertEquals(8, menu("selectedIndex"));
        key(DOWN);
        assertEquals(1, menu("selectedIndex"));
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertTrue((Boolean) menu("showingAbout"));
        key(FIRE);
        assertFalse((Boolean) menu("showingAbout"));
    }

    // On a touch phone FIRE does nothing and the touch areas act.
    @Test
    public void menuTouchAreasAct() throws Exception {
        bootToMenu(true);
        key(DOWN);
        // On a touch phone FIRE must leave the menu unchanged.
        key(FIRE);
        assertEquals("MainMenuScreen", screen().getClass().getSimpleName());
        assertFalse((Boolean) menu("showingAbout"));
        tap(220, 300);
        waitForScreen("HiScoresScreen", 2000);
    }

    // About and Help open from their buttons and close by the back button or the Back command.
    @Test
    public void aboutAndHelpOpenAndClose() throws Exception {
        bootToMenu(true);
        tap(20, 300);
        assertTrue((Boolean) menu("showingAbout"));
        tap(20, 300);
        assertFalse((Boolean) menu("showingAbout"));
        tap(60, 300);
        assertTrue((Boolean) menu("showingHelp"));
        command("Back");
        assertFalse((Boolean) menu("showingHelp"));
        assertEquals("MainMenuScreen", screen().getClass().getSimpleName());
        assertFalse(destroyed);
    }

    // The music toggle's state is saved as the volume when the menu closes.
    @Test
    public void musicToggleSavedWhenMenuCloses() throws Exception {
        bootToMenu(true);
        // Toggling music does not save at once; the volume stays "100" until the menu closes.
        tap(100, 300);
        assertEquals("100", settings().get("volume"));
        tap(220, 300);
        waitForScreen("HiScoresScreen", 2000);
        assertEquals("0", settings().get("volume"));
        command("Back");
        waitForScreen("MainMenuScreen", 2000);
        assertFalse((Boolean) menu("musicOn"));
        // Toggling back and closing the menu again saves "100".
        tap(100, 300);
        tap(220, 300);
        waitForScreen("HiScoresScreen", 2000);
        assertEquals("100", settings().get("volume"));
    }

    // The Facebook button asks the platform to open the game's page.
    @Test
    public void facebookOpensPage() throws Exception {
        bootToMenu(true);
        tap(130, 300);
        assertEquals("[http://gamestudio.example/fb/facebook.php]", urls.toString());
    }

    // The feedback form's Send hands the text to the platform, Back returns to the game.
    @Test
    public void feedbackSendAndBack() throws Exception {
        GameMIDlet m = bootToMenu(true);
        tap(170, 300);
        final Form f = (Form) current();
        onEventThread(new Runnable() { public void run() { ((TextField) f.get(0)).setString("Great game!"); } });
        command("Send");
        // The text is URL-encoded: the space becomes %20 and "!" becomes %21.
        assertEquals("[http://gamestudio.example/feedback/feedback.php?text=Great%20game%21]", urls.toString());
        assertSame(m.gameCanvas, current());
        tap(170, 300);
        assertTrue(current() instanceof Form);
        command("Back");
        assertSame(m.gameCanvas, current());
        // Back sends nothing, so only the earlier Send is recorded.
        assertEquals(1, urls.size());
    }

    // On a landscape screen the portrait game asks to be rotated and ignores input; rotated, it takes input again.
    @Test
    public void landscapeAsksRotationAndIgnoresInput() throws Exception {
        bootGame(320, 240, false);
        // In landscape the screen starts black with white content instead of the white logo
        // splash.
        assertEquals(0, rgb(0, 0));
        assertTrue(hasWhite());
        waitForSplash();
        key(YES);
        tap(10, 230);
        assertEquals("SoundPromptScreen", screen().getClass().getSimpleName());
        // Only after the resize is input taken again, so NO saves volume 0.
        resize(240, 320);
        key(NO);
        waitForScreen("MainMenuScreen", 2000);
        assertEquals(0, GameCanvas.volume);
    }

    // Rules: first run writes the five defaults; values are overwritten in place (one record a key,
    // null as "", '|' kept) and a later start reads them back instead of the defaults.
    @Test
    public void settingsDefaultsOverwriteAndReload() throws Exception {
        bootGame(240, 320, false);
        waitForScreen("SoundPromptScreen", 3000);
        Map<String, String> d = new HashMap<String, String>();
        d.put("volume", "100"); d.put("unlockedLevels", "1"); d.put("topName", "Player"); d.put("topScore", "0"); d.put("slowDevice", "false");
        assertEquals(d, settings());
        // null is stored as an empty string.
        SaveStore.saveRecords("topName", null);
        assertEquals("", settings().get("topName"));
        SaveStore.saveRecords("topName", "A|B");
        SaveStore.saveRecords("topScore", "77");
        SaveStore.saveRecords("slowDevice", "true");
        SaveStore.saveRecords("volume", "0");
        // Overwrites replace records in place, so there are still exactly five keys.
        assertEquals(5, settings().size());
        // The third argument true boots again without clearing the stored settings.
        bootGame(240, 320, true);
        waitForScreen("SoundPromptScreen", 3000);
        assertEquals("A|B", GameCanvas.topName);
        assertEquals(77, GameCanvas.topScore);
        assertTrue(game().slowDevice);
        assertEquals("0", settings().get("volume"));
    }

    // Rule: the exit screen's Exit key saves the current settings (GameCanvas.save) and exits.
    @Test
    public void exitScreenSavesSettings() throws Exception {
        bootToMenu(true);
        // The exit tap shows ExitScreen only once a house ad has loaded.
        waitUntil(new Callable<Boolean>() { public Boolean call() { return AdScreen2.houseAdLoaded; } }, 3000);
        tap(220, 10);
        waitForScreen("ExitScreen", 2000);
        GameCanvas.topName = "Zed";
        GameCanvas.topScore = 1234;
        // These are changed after the exit screen opened, so the save on exit must read the
        // current fields.
        game().slowDevice = true;
        key(NO);
        assertTrue(destroyed);
        Map<String, String> s = settings();
        assertEquals("Zed", s.get("topName"));
        assertEquals("1234", s.get("topScore"));
        assertEquals("true", s.get("slowDevice"));
        // The volume was not touched, so the earlier "100" is saved again.
        assertEquals("100", s.get("volume"));
    }
}
