package unnamed;

import static com.taltavik.game.GameHarness.*;
import static org.junit.Assert.*;

import com.nokia.mid.ui.DeviceControl;
import com.sun.cdc.io.j2me.sensor.Protocol;
import com.taltavik.game.GameMIDlet;
import java.util.*;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;
import org.junit.Test;

public class RaceTest {
    /** The game's random source: the given values, then n-1 (no lane changes, every roll fails). */
    static Random script(final int... v) {
        // i keeps counting across calls, so a fresh script must be assigned to start over.
        return new Random() { int i; public int nextInt(int n) { return i < v.length ? v[i++] : n - 1; } };
    }

    static void until(Callable<Boolean> c) throws Exception { waitUntil(c, 20000); }

    /** Stops this game's loop: the test drives the race itself. */
    static void halt() throws Exception {
        set(GameMIDlet.instance.gameCanvas, "running", false);
        ((Thread) get(GameMIDlet.instance.gameCanvas, "thread")).join(5000);
    }

    /**
     * Clearing accelerometerStarted makes the race open the sensor again, so a test can feed or
     * refuse it. The scripted random is set before the tap so the race uses it.
     */
    static RaceScreen play(boolean freshSensor) throws Exception {
        bootToMenu(false);
        GameMIDlet.instance.random = script();
        if (freshSensor) set(GameCanvas.class, "accelerometerStarted", false);
        tap(120, 144);
        return (RaceScreen) screen();
    }

    static RaceScreen racing() throws Exception {
        RaceScreen rs = play(false);
        until(() -> rs.state == 401);
        return rs;
    }

    /** A loaded race whose game loop is stopped, emptied of objects and standing still: the test drives it. */
    static RaceScreen stopped() throws Exception {
        RaceScreen rs = play(false);
        until(() -> rs.state == 404);
        halt();
        // Objects and popups are emptied so only what the test puts in exists. The camera and
        // speed are zeroed so nothing moves.
        BikeScene.objectManager.objects.removeAllElements();
        RaceScreen.race.popups.removeAllElements();
        BikeScene.cameraZ = BikeScene.prevSpeed = 0;
        return rs;
    }

    static float x(GameObject o) { return TransformUtils.getTranslationX(o.transform); }

    static float x() { return x(BikeScene.riderObject); }

    static String texts() {
        String s = "";
        // Clones are iterated so changes by the game thread cannot disturb the loop.
        for (Object o : (Vector) RaceScreen.race.popups.clone()) s += ((FloatingText) o).text + ",";
        return s;
    }

    static String spawned() {
        String s = "";
        // Rounds x to two decimals, for example -1.4999 to -1.5, so lane positions compare as
        // text.
        for (Object o : (Vector) BikeScene.objectManager.objects.clone()) s += ((GameObject) o).typeId + "@" + Math.round(x((GameObject) o) * 100) / 100f + " ";
        return s;
    }

    static GameObject put(ModelBase m, int typeId, int lane, int delay, float x, float z) {
        GameObject o = new GameObject(m, 0, 0, typeId, lane, delay);
        TransformUtils.setTranslation(o.transform, x, 0, z);
        BikeScene.objectManager.addObject(o);
        return o;
    }

    /** One racing frame with only this object beside a rider at riderX; returns the state after it. */
    static int hit(RaceScreen rs, ModelBase m, int typeId, float objX, float dz, float riderX) {
        float z = TransformUtils.getTranslationZ(BikeScene.riderObject.transform);
        TransformUtils.setTranslation(BikeScene.riderObject.transform, riderX, 0.15f, z);
        BikeScene.objectManager.objects.removeAllElements();
        put(m, typeId, 1, -1, objX, z + dz);
        // State 401 is forced so update runs a racing frame even after the previous case crashed
        // (405).
        rs.state = 401;
        rs.update();
        return rs.state;
    }

    @Test // Play shows the loading screen, loads models and map, counts down 3-2-1-Go (3.2 s), then races.
    public void raceStarts() throws Exception {
        RaceScreen rs = play(false);
        Set<String> seen = new LinkedHashSet<String>();
        long end = System.currentTimeMillis() + 15000, t404 = 0;
        while (rs.state != 401 && System.currentTimeMillis() < end) {
            int st = rs.state;
            if (st == 404 && t404 == 0) t404 = System.currentTimeMillis();
            // State 403 is loading and 404 is the countdown. The LinkedHashSet keeps the first
            // time each value was seen, in order.
            seen.add(st == 403 ? "loading " + RaceScreen.game.loading : "count " + BikeScene.countdown);
            Thread.sleep(1);
        }
        assertEquals(401, rs.state);
        // The countdown has to last at least 3 s.
        assertTrue(System.currentTimeMillis() - t404 >= 3000);
        assertTrue("" + seen, seen.toString().matches(".*loading true, .*count 2, count 1, count 0.*"));
        assertNotNull(SpriteList.carModel);
        assertNotNull(SpriteList.roadModel);
        assertNotNull(BikeScene.trackObject);
        // The map cell at row 3, column 4 holds code 14.
        assertEquals(14, ((byte[][]) get(BikeScene.mapLoader, "trackData"))[3][4]);
        assertArrayEquals(new int[] {300, -2}, com.taltavik.game.ResourceLoader.loadIntArray("/ints.dat", 2));
        until(() -> BikeScene.score > 1 && BikeScene.cameraZ < -0.05f);
    }

    @Test // Steering keys, the speed key, traffic from the map, points for passing, a speed-up event, the tunnel.
    public void raceEvents() throws Exception {
        RaceScreen rs = racing();
        keyPressed(-3);
        until(() -> x() < -0.2f);
        keyReleased(-3);
        float left = x();
        keyPressed(-4);
        until(() -> x() > left + 0.15f);
        keyReleased(-4);
        keyPressed(-1);
        // Traffic from the map appears as type 201 at x -1.5.
        until(() -> spawned().contains("201@-1.5 "));
        until(() -> BikeScene.speed < -0.505f && texts().contains("Speed up!"));
        until(() -> ("," + texts()).contains(",20,"));
        until(() -> BikeScene.cameraZ < -0.55f);
        until(() -> BikeScene.ramping);
        until(() -> BikeScene.landing && !BikeScene.ramping);
        key(-6);
        assertEquals(402, rs.state);
        // The score is distance plus bonuses, and distance is the map position divided by 1.7 with
        // an accelerometer or 1.3 without. The rest has to be a positive multiple of 20 within
        // 0.5; for example, 40.3 passes and 30 fails.
        float distance = (Float) get(BikeScene.mapLoader, "position") / (GameCanvas.accelerometerAvailable ? 1.7f : 1.3f);
        float bonus = BikeScene.score - distance;
        assertTrue("" + bonus, bonus > 19.5f && Math.abs(bonus - 20 * Math.round(bonus / 20)) < 0.5f);
    }

    @Test // A tilt steers (held within tiltRange); a refused accelerometer shows the alert whose Close quits.
    public void accelerometer() throws Exception {
        RaceScreen rs = play(true);
        // feed is retried until it is accepted, which means the sensor is open.
        until(() -> Protocol.feed(0, 0, 9.81) && rs.state == 401);
        Protocol.feed(3, 0, 9.81);
        until(() -> x() < -0.3f);
        // A tilt of -30 is held at -20.
        Protocol.feed(-30, 0, 0);
        assertEquals(-20, GameCanvas.tiltInput, 1e-9);
        until(() -> x() > 0);
        try {
            // refuseOpen is reset in finally so later tests can open the sensor.
            Protocol.refuseOpen = true;
            play(true);
            until(() -> current() instanceof Alert);
            assertEquals("Error", ((Alert) current()).getTitle());
            command("Close");
            assertTrue("Close must quit the game", destroyed);
        } finally {
            Protocol.refuseOpen = false;
        }
    }

    @Test // Hitting a car ends the race; the top score is saved and the default name asks for a name.
    public void crashIntoCar() throws Exception {
        RaceScreen rs = racing();
        keyPressed(-1);
        until(() -> rs.state != 401);
        // The script allows no lane changes, so the crash happens with the rider still in the
        // centre lane.
        assertEquals(0, x(), 0.01f);
        until(() -> current() instanceof TextBox);
        assertEquals("Player", ((TextBox) current()).getString());
        command("Cancel");
        until(() -> rs.state == 406);
        assertTrue(GameCanvas.topScore > 0);
        assertEquals("" + GameCanvas.topScore, settings().get("topScore"));
    }

    @Test // After leaving the road the name entered is kept with the score in RMS and read back on the next start.
    public void nameEntry() throws Exception {
        RaceScreen rs = racing();
        keyPressed(-3);
        until(() -> current() instanceof TextBox);
        // The rider has left the road once x is below -2.1.
        assertTrue(x() < -2.1f);
        ((TextBox) current()).setString("Ann");
        command("OK");
        int score = GameCanvas.topScore;
        assertTrue(score > 0);
        assertEquals("Ann", settings().get("topName"));
        bootGame(240, 320, true);
        waitForScreen("SoundPromptScreen", 5000);
        assertEquals("Ann", GameCanvas.topName);
        assertEquals(score, GameCanvas.topScore);
        // Stops the loop of the new boot so it does not run on into the next test.
        halt();
    }

    @Test // A slow race shows the message, OK restarts it in slow mode (flat road frames), the flag kept in RMS.
    public void slowDevice() throws Exception {
        RaceScreen rs = racing();
        GameCanvas g = (GameCanvas) get(GameMIDlet.instance.gameCanvas, "engine");
        // A rate of 30 counts as slow. The calls repeat until the screen changes, up to a limit of
        // 100000.
        for (int i = 0; i < 100000 && screen() == rs; i++) g.checkFrameRate(30);
        until(() -> current() instanceof Alert);
        assertEquals("Slow device detected", ((Alert) current()).getTitle());
        command("OK");
        until(() -> screen() instanceof RaceScreen && screen() != rs && ((RaceScreen) screen()).state == 401);
        RaceScreen slow = (RaceScreen) screen();
        assertTrue(g.slowDevice);
        assertEquals("true", settings().get("slowDevice"));
        // Slow mode drops the 3D track and alternates three flat road backgrounds.
        assertEquals(0, slow.renderHints);
        assertNull(BikeScene.trackObject);
        assertEquals(3, ((Object[]) get(slow, "roadBackgrounds")).length);
        Object frame = get(slow, "roadFrame");
        until(() -> !get(slow, "roadFrame").equals(frame));
    }

    @Test // A race keeps the backlight on (every 5 s) and releases it when the race is left.
    public void backlight() throws Exception {
        RaceScreen rs = racing();
        assertEquals(100, DeviceControl.getLightLevel());
        // The lights are switched off here; the race must turn them back on within the 5 s
        // interval.
        DeviceControl.setLights(0, 0);
        until(() -> DeviceControl.getLightLevel() == 100);
        tap(220, 20);
        assertEquals(402, rs.state);
        tap(200, 160);
        // If an exit screen showed instead of quitting, tapping the corner leaves it.
        if (!destroyed) tap(239, 0);
        until(() -> destroyed);
        assertEquals(0, DeviceControl.getLightLevel());
    }

    @Test // Rule: rider vs object boxes -- next lane passes, same lane crashes, the truck's long box, the tunnel only off-centre.
    public void collision() throws Exception {
        RaceScreen rs = stopped();
        // Each case stands one object beside the rider. 401 means passed and 405 means crashed.
        assertEquals(401, hit(rs, SpriteList.carModel, 201, -1.5f, 0, 0));
        assertEquals(405, hit(rs, SpriteList.carModel, 201, 0, 0, 0));
        assertEquals(401, hit(rs, SpriteList.truckModel, 211, 1.6f, 0, 0));
        assertEquals(405, hit(rs, SpriteList.truckModel, 211, 0, 1.8f, 0));
        assertEquals(401, hit(rs, SpriteList.tunnelModel, 220, 0.35f, 0, 0.5f));
        assertEquals(405, hit(rs, SpriteList.tunnelModel, 220, 0.35f, 0, 1.2f));
    }

    @Test // Rule: lane changes -- a two-lane pick moves one lane after 1 s in 0.06 steps; a taken lane blocks; a failed roll shortens the wait.
    public void laneChanges() throws Exception {
        stopped();
        SpriteList sl = BikeScene.objectManager;
        float z = BikeScene.scene.getCameraDepth() - 10;
        // The four zeros and the 2 pick a two-lane move for the car; every roll after that fails.
        GameMIDlet.instance.random = script(0, 0, 0, 2);
        GameObject a = put(SpriteList.carModel, 201, 1, 50, -1.5f, z);
        sl.updateObjects();
        sl.updateObjects();
        // After two updates the car waits in slot 501 with width 2, still at -1.5.
        assertEquals(501, a.slot);
        assertEquals(2, a.currentWidth);
        assertEquals(-1.5f, x(a), 0);
        // Moves the last update back by more than 1 s so the wait is over.
        a.lastUpdate -= 1001;
        for (int i = 0; i < 100 && a.slot == 501; i++) sl.updateObjects();
        assertEquals(2, a.width);
        // 26 steps of 0.06 move the car from -1.5 to 0.06.
        assertEquals(-1.5f + 26 * 0.06f, x(a), 0.001f);
        for (ModelBase m : new ModelBase[] {SpriteList.carModel, SpriteList.truckModel}) { // a car within the truck's length blocks it too
            sl.objects.removeAllElements();
            GameMIDlet.instance.random = script(0, 0, 0, 1);
            // The car in lane 2 takes the target lane, so the move is refused with slot 502.
            put(SpriteList.carModel, 201, 2, -1, 0, z);
            GameObject c = put(m, 201, 1, 50, -1.5f, z);
            sl.updateObjects();
            assertEquals(502, c.slot);
            assertEquals(1, c.width);
            assertEquals(500, c.delayStep);
            sl.updateObjects();
            // A failed roll shortens the wait by 50, from 500 to 450.
            assertEquals(450, c.delayStep);
        }
    }

    @Test // Rule: map codes -- each cell fires once; traffic by row (4 always lane 3); 14 speeds up until -0.7; 12/13 tunnel; the end wraps to 4200.
    public void mapTriggers() throws Exception {
        stopped();
        MapLoader ml = BikeScene.mapLoader = new MapLoader();
        byte[][] m = new byte[4][1000];
        // Codes placed in the map: traffic, speed-up (14), tunnel (12 and 13), and a code 5 at
        // column 420 to check the wrap.
        m[0][0] = 1; m[1][1] = 4; m[2][0] = 11; m[3][0] = 14; m[3][1] = 12; m[3][2] = 13; m[3][4] = 14; m[0][420] = 5;
        set(ml, "trackData", m);
        BikeScene.speed = BikeScene.prevSpeed = -0.5f;
        ml.triggerEvents();
        // The second call spawns nothing more, so each cell fires only once.
        ml.triggerEvents();
        assertEquals("201@-1.5 204@1.6 211@1.6 220@0.35 ", spawned());
        // A speed-up adds -0.01 to both speed and prevSpeed: -0.5 becomes -0.51.
        assertEquals(-0.51f, BikeScene.speed, 1e-6);
        assertEquals(-0.51f, BikeScene.prevSpeed, 1e-6);
        assertEquals("Speed up!,", texts());
        assertTrue(BikeScene.ramping);
        ml.advance(20);
        ml.triggerEvents();
        assertFalse(BikeScene.ramping);
        assertTrue(BikeScene.landing);
        assertTrue(spawned().endsWith("220@0.35 220@0.35 212@-1.5 "));
        // At -0.71, already past -0.7, the second 14 leaves the speed and the popups unchanged.
        BikeScene.speed = -0.71f;
        ml.advance(20);
        ml.triggerEvents();
        assertEquals(-0.71f, BikeScene.speed, 0);
        assertEquals("Speed up!,", texts());
        BikeScene.objectManager.objects.removeAllElements();
        // Advancing past the end wraps the position to 4200, where the code 5 placed at column 420
        // fires.
        ml.advance(9990);
        ml.triggerEvents();
        assertEquals(4200f, get(ml, "position"));
        assertEquals("205@-1.5 ", spawned());
    }
}
