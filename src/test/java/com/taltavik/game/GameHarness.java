/*
 * Drives a game through MicroEmulator inside the test JVM and records what it does, with all state
 * held in static fields. Each boot destroys the previous MIDlet, clears the recorded URLs and
 * errors, builds an Emulator over a headless Context, and waits until the MIDlet shows a
 * Displayable. bootGame also starts the stub HTTP server once and stops the previous game loop.
 * Input, commands, resizes and screenshots go through onEventThread and sync, and a Throwable
 * raised on any thread lands in errors, which check and waitUntil turn into AssertionErrors.
 * records and settings read the in-memory record stores by reflection.
 */
package com.taltavik.game;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** Runs a MIDlet in-process under MicroEmulator's headless device (system class loader, in-memory RMS). */
public final class GameHarness {
    /**
     * Holds every URL the game passes to platformRequest, via the Emulator override, and is
     * cleared on each boot; it is synchronized because game threads add to it while tests read it.
     */
    public static final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled by the ERROR-level message listener, the default uncaught handler and onEventThread;
     * check() throws on the first entry, and boot clears the list.
     */
    public static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
    /**
     * Volatile because notifyDestroyed sets it on an emulator thread; once it is true, current()
     * returns null and the input helpers stop touching the display.
     */
    public static volatile boolean destroyed;
    /**
     * Survives across boots only when keepRms is passed, so the first boot always starts with an
     * empty store.
     */
    static MemoryRecordStoreManager rms;
    static Context ctx;
    static MIDlet midlet;
    public static stubserver.StubServer server;
    /**
     * Read by the Emulator constructor, so getAppProperty sees these keys.
     */
    static final String JAD = "MIDlet-Name: Bike3D\nMIDlet-Vendor: Taltavik\nMIDlet-Version: 1.0.0\nNokia-MIDlet-App-Orientation: portrait\n";

    static {
        // An error message with no Throwable is recorded as a RuntimeException carrying its title
        // and text.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                if (level == Message.ERROR) errors.add(t != null ? t : new RuntimeException(title + ": " + text));
            }
        });
        // Catches failures on threads that set no handler of their own, such as the game loop and
        // ad threads, so tests fail instead of hanging.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread th, Throwable t) { errors.add(t); t.printStackTrace(); }
        });
    }

    static class Context implements EmulatorContext {
        NoUiDisplayComponent screen = new NoUiDisplayComponent();
        InputMethod im = new J2SEInputMethod();
        FontManager fm = new J2SEFontManager();
        DeviceDisplay dd = new J2SEDeviceDisplay(this);
        public DisplayComponent getDisplayComponent() { return screen; }
        public InputMethod getDeviceInputMethod() { return im; }
        public DeviceDisplay getDeviceDisplay() { return dd; }
        public FontManager getDeviceFontManager() { return fm; }
        /**
         * With the system class loader, resources resolve against the test classpath through the
         * MIDlet's class.
         */
        public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
        public boolean platformRequest(String url) { return false; }
    }

    static class Emulator extends Common {
        Emulator(EmulatorContext c, String jadText) throws Exception { super(c); jad.read(new ByteArrayInputStream(jadText.getBytes("UTF-8"))); }
        public boolean platformRequest(String url) { urls.add(url); return false; }
        /**
         * The flag is set before the emulator's own handling, so code polling destroyed sees it as
         * early as possible.
         */
        public void notifyDestroyed(MIDletContext c) { destroyed = true; super.notifyDestroyed(c); }
    }

    /** Destroys the running MIDlet, starts a new instance of cls on a w x h full screen; jad = the JAD's "Key: value\n" lines (getAppProperty reads them). */
    public static MIDlet boot(String cls, int w, int h, boolean keepRms, String jad) throws Exception { return boot(cls, w, h, keepRms, jad, true); }

    /** As boot, on a phone with (touch) or without pointer events (Canvas.hasPointerEvents). */
    public static MIDlet boot(String cls, int w, int h, boolean keepRms, String jad, boolean touch) throws Exception {
        // A MIDlet that already called notifyDestroyed is not destroyed a second time.
        if (midlet != null && !destroyed) MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        if (!keepRms || rms == null) rms = new MemoryRecordStoreManager();
        Common emu = new Emulator(ctx = new Context(), jad);
        emu.setRecordStoreManager(rms);
        // Clearing happens per boot, so errors and URLs from a previous game cannot fail or
        // pollute this one.
        urls.clear(); errors.clear(); destroyed = false;
        // The system class loader loads the MIDlet with the test's own classes, so static fields
        // like GameMIDlet.instance are the ones the test reads and the boot result can be cast;
        // the device is resizable to w x h.
        emu.initParams(new ArrayList<String>(Arrays.asList("--logCallLocation", "false", "--appclassloader", "system", "--resizableDevice", "" + w, "" + h, cls)),
                new DeviceEntry("Default", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        set(org.microemu.device.DeviceFactory.getDevice(), "hasPointerEvents", touch);
        // The pointer flag is set on the device before the MIDlet starts, so the canvas reports
        // the chosen value from its first call.
        emu.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        // Context.getDisplayComponent returns whatever ctx.screen holds, so later repaints and
        // screenshot() use this component.
        ctx.screen = new NoUiDisplayComponent();
        // Boot fails if any error was recorded, no MIDlet is current, or the current one has
        // another class; the first error becomes the cause.
        if (!errors.isEmpty() || midlet == null || !midlet.getClass().getName().equals(cls)) throw new AssertionError("boot failed: " + errors, errors.isEmpty() ? null : errors.get(0));
        // Waits up to 5 s for startApp to show a Displayable.
        waitUntil(new Callable<Boolean>() { public Boolean call() { return current() != null; } }, 5000);
        return midlet;
    }

    /** Starts a fresh game on a w x h screen, its HTTP going to the stand-in server; the previous game's loop is stopped first. */
    public static GameMIDlet bootGame(int w, int h, boolean keepRms) throws Exception { return bootGame(w, h, keepRms, true); }

    /** As bootGame, on a phone with (touch) or without pointer events. */
    public static GameMIDlet bootGame(int w, int h, boolean keepRms, boolean touch) throws Exception {
        if (server == null) {
            // Port 0 lets the server take a free port, and the standard http.proxyHost and
            // http.proxyPort properties send the game's HTTP through it.
            server = stubserver.StubServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.port());
        }
        // GameMIDlet.instance is static, so the old game's loop is stopped by clearing its private
        // running flag and joining its thread for at most 1 s.
        GameScreen old = GameMIDlet.instance == null ? null : GameMIDlet.instance.gameCanvas;
        if (old != null) {
            Field running = GameScreen.class.getDeclaredField("running"), thread = GameScreen.class.getDeclaredField("thread");
            running.setAccessible(true); thread.setAccessible(true);
            running.setBoolean(old, false);
            ((Thread) thread.get(old)).join(1000);
        }
        // Clearing instance makes the next startApp run full setup instead of the resume path, and
        // clearing currentCanvas keeps screen() from reporting the old game's screen.
        GameMIDlet.instance = null;
        set(Class.forName("unnamed.GameCanvas"), "currentCanvas", null);
        return (GameMIDlet) boot(GameMIDlet.class.getName(), w, h, keepRms, JAD, touch);
    }

    /** Boots a fresh portrait game, waits out the logo splash and answers the sound prompt (yes = left soft key). */
    public static GameMIDlet bootToMenu(boolean sound) throws Exception { return bootToMenu(sound, true); }

    /** As bootToMenu, on a phone with (touch) or without pointer events. */
    public static GameMIDlet bootToMenu(boolean sound, boolean touch) throws Exception {
        // A 240 x 320 screen with a fresh record store.
        GameMIDlet m = bootGame(240, 320, false, touch);
        waitForSplash();
        // As the doc says, the left soft key answers yes, so -6 turns sound on and -7 turns it
        // off.
        keyPressed(sound ? -6 : -7);
        waitForScreen("MainMenuScreen", 3000);
        return m;
    }

    /** Waits for the sound prompt, then out its 5 s logo splash (its splashDone). */
    public static void waitForSplash() throws Exception {
        waitForScreen("SoundPromptScreen", 3000);
        final Object p = screen();
        // Allows 7 s to cover the 5 s splash plus scheduling slack.
        waitUntil(new Callable<Boolean>() { public Boolean call() throws Exception { return (Boolean) get(p, "splashDone"); } }, 7000);
    }

    /** GameCanvas's current screen (unnamed.GameCanvas.currentCanvas). */
    public static Object screen() throws Exception { return get(Class.forName("unnamed.GameCanvas"), "currentCanvas"); }

    /**
     * Compares only the simple class name, so callers pass names like "MainMenuScreen" without a
     * package.
     */
    public static void waitForScreen(final String simpleName, long ms) throws Exception {
        waitUntil(new Callable<Boolean>() { public Boolean call() throws Exception { Object s = screen(); return s != null && s.getClass().getSimpleName().equals(simpleName); } }, ms);
    }

    /** Reads a field, also private or static (pass the Class for a static one). */
    public static Object get(Object o, String name) throws Exception { return field(o, name).get(o instanceof Class ? null : o); }

    public static void set(Object o, String name, Object v) throws Exception { field(o, name).set(o instanceof Class ? null : o, v); }

    /**
     * Walks the superclass chain so inherited private fields are found too; a Class argument
     * starts the search at that class for static fields.
     */
    static Field field(Object o, String name) throws Exception {
        for (Class c = o instanceof Class ? (Class) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try { Field f = c.getDeclaredField(name); f.setAccessible(true); return f; } catch (NoSuchFieldException e) { }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Input sent through this DisplayAccess reaches the game as it would from the device.
     */
    static DisplayAccess access() { return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess(); }

    /** The game's current Displayable; null once the game has called notifyDestroyed. */
    public static Displayable current() { return destroyed ? null : Display.getDisplay(midlet).getCurrent(); }

    /** Runs r on the event thread after everything queued so far, three rounds deep (setCurrent chains events). */
    public static void sync() throws Exception {
        // Each round posts an empty runnable and waits for it, so events queued by earlier rounds,
        // such as those from setCurrent, also run.
        for (int i = 0; i < 3; i++) onEventThread(new Runnable() { public void run() { } });
    }

    /**
     * Exceptions from r are recorded in errors rather than thrown on the event thread.
     */
    public static void onEventThread(final Runnable r) throws Exception {
        if (destroyed) return;
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() { try { r.run(); } catch (Throwable t) { errors.add(t); } finally { done.countDown(); } }
        });
        // Polls at most 500 x 10 ms, about 5 s, and stops early once the game is destroyed or an
        // error is recorded.
        for (int i = 0; i < 500 && !destroyed && errors.isEmpty() && !done.await(10, TimeUnit.MILLISECONDS); i++) { }
        check();
        // If r never ran and the game is still alive, the event thread is reported as stuck.
        if (done.getCount() > 0 && !destroyed) throw new AssertionError("event thread stuck");
    }

    public static void check() {
        if (!errors.isEmpty()) throw new AssertionError("game threw: " + errors.get(0), errors.get(0));
    }

    /**
     * After destroy, the key is not injected and sync returns at once, because onEventThread also
     * checks destroyed.
     */
    public static void keyPressed(int key) throws Exception { if (!destroyed) access().keyPressed(key); sync(); }

    public static void keyReleased(int key) throws Exception { if (!destroyed) access().keyReleased(key); sync(); }

    /**
     * A press and a release, each followed by sync, so the game sees them as separate events.
     */
    public static void key(int key) throws Exception { keyPressed(key); keyReleased(key); }

    public static void pointerPressed(int x, int y) throws Exception { if (!destroyed) access().pointerPressed(x, y); sync(); }

    public static void pointerReleased(int x, int y) throws Exception { if (!destroyed) access().pointerReleased(x, y); sync(); }

    public static void tap(int x, int y) throws Exception { pointerPressed(x, y); pointerReleased(x, y); }

    /** Fires the command with this label on the current Alert/TextBox/Form/Canvas as if its soft key was pressed. */
    public static void command(String label) throws Exception {
        final DisplayAccess da = access();
        final Displayable d = da.getCurrent();
        // Reads the commands the emulator shows for the current screen, not a list the game keeps.
        Vector cmds = da.getCurrentUI().getCommandsUI();
        List<String> seen = new ArrayList<String>();
        for (int i = 0; i < cmds.size(); i++) {
            final Command c = ((org.microemu.device.ui.CommandUI) cmds.elementAt(i)).getCommand();
            seen.add(c.getLabel());
            if (c.getLabel().equals(label)) {
                // Delivers the command to the listener set on d, for the game's dialogs
                // GameMIDlet.commandAction, then syncs so any screen change has happened before
                // returning.
                onEventThread(new Runnable() { public void run() { da.commandAction(c, d); } });
                sync();
                return;
            }
        }
        // Lists the labels that are present, to make a mistyped label easy to spot.
        throw new AssertionError("no command " + label + " on " + d + ", has " + seen);
    }

    /** Rotates the running device to w x h (the canvas gets sizeChanged). */
    public static void resize(int w, int h) throws Exception {
        ((J2SEDeviceDisplay) ctx.dd).setDisplayRectangle(new Rectangle(0, 0, w, h));
        ctx.screen = new NoUiDisplayComponent();
        // sizeChanged runs on the event thread, as device rotations do, after the new display
        // rectangle is set.
        onEventThread(new Runnable() { public void run() { access().sizeChanged(); } });
        sync();
    }

    public static void waitUntil(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // check() runs on each pass, so an error from the game fails the wait at once instead of
        // after the timeout; polling is every 10 ms.
        while (!Boolean.TRUE.equals(cond.call())) {
            check();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    /** The records of a store (index 0 = record id 1; null where deleted or empty), or null if no such store. */
    public static byte[][] records(String store) throws Exception {
        // The manager keeps its stores in a private Hashtable named recordStores, keyed by store
        // name.
        Field f = MemoryRecordStoreManager.class.getDeclaredField("recordStores");
        f.setAccessible(true);
        RecordStoreImpl rs = (RecordStoreImpl) ((Hashtable) f.get(rms)).get(store);
        if (rs == null) return null;
        boolean open = rs.isOpen();
        // getRecord requires an open store, so the store is opened for the read and restored to
        // its earlier state in finally.
        rs.setOpen(true);
        try {
            // Record ids start at 1, so a next id of 4 gives 3 slots for ids 1 to 3.
            byte[][] r = new byte[rs.getNextRecordID() - 1][];
            for (int i = 0; i < r.length; i++) {
                // A deleted id throws InvalidRecordIDException and leaves null in its slot.
                try { r[i] = rs.getRecord(i + 1); } catch (javax.microedition.rms.InvalidRecordIDException e) { r[i] = null; }
            }
            return r;
        } finally { rs.setOpen(open); }
    }

    /** The game's settings ("key|value" records of its store), failing on a key stored twice. */
    public static Map<String, String> settings() throws Exception {
        Map<String, String> m = new HashMap<String, String>();
        for (byte[] r : records("recordStore")) {
            if (r == null) continue;
            // Decoded with the platform default charset.
            String s = new String(r);
            // The key runs up to the first '|' and the value is the rest, so "sound|1" maps sound
            // to 1; put returning a previous value means the key was stored twice.
            if (m.put(s.substring(0, s.indexOf('|')), s.substring(s.indexOf('|') + 1)) != null) throw new AssertionError("twice: " + s);
        }
        return m;
    }

    /** Paints the current screen now (on the event thread) and returns the full-screen frame. */
    public static BufferedImage screenshot() throws Exception {
        final DeviceDisplay d = ctx.dd;
        // The repaint runs on the event thread and paints into the component's display image,
        // which is returned once that repaint is done.
        onEventThread(new Runnable() { public void run() { ctx.screen.repaintRequest(0, 0, d.getFullWidth(), d.getFullHeight()); } });
        return (BufferedImage) ((J2SEMutableImage) ctx.screen.getDisplayImage()).getImage();
    }
}
