/*
 * On the first startApp it sets the static instance, measures the full-screen size with a
 * throwaway canvas, creates and shows the GameScreen, and starts an AdScreen2 thread; a later
 * startApp only shows that screen again. onGameStarted and onGameEnded bracket a race: the first
 * starts a 5-second timer that ticks a DeviceApi, and the second cancels that timer and releases
 * the device. Each dialog method installs this object as its command listener, and commandAction
 * acts on OK according to the kind of Displayable shown, then returns to the game screen.
 */
package com.taltavik.game;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.DeviceApi;
import unnamed.GameCanvas;
import unnamed.SensorProvider;

/**
 * The MIDlet: starts the game screen, and shows the ads, alerts and text entry the game asks for.
 */
public class GameMIDlet extends MIDlet implements CommandListener {

    public static GameMIDlet instance;
    public Display display;
    public Random random;
    public GameScreen gameCanvas;
    public boolean reloadPending;
    public Overlay overlay;
    private static int width, height;
    private SensorProvider sensor;
    private DeviceApi deviceApi;
    private Timer lightTimer;

    public void startApp() {
        // MIDP calls startApp again when a paused MIDlet resumes, so a set instance means setup
        // has already run and the existing canvas is reused.
        if (instance != null) {
            display.setCurrent(gameCanvas);
            return;
        }
        instance = this;
        display = Display.getDisplay(this);
        random = new Random();
        new SaveStore();
        // GameScreen's thread reads the sizes before gameCanvas is assigned, so a throwaway
        // full-screen canvas measures them first.
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        canvas.setFullScreenMode(true);
        // The sizes are static, so GameMIDlet.getWidth() and getHeight() return them without
        // needing an instance.
        width = canvas.getWidth();
        height = canvas.getHeight();
        gameCanvas = new GameScreen(this);
        display.setCurrent(gameCanvas);
        // The thread lets startApp return without waiting on AdScreen2's work.
        new Thread(new AdScreen2(2)).start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // Any destroy, including exit(), stops the backlight timer and releases the DeviceApi.
        onGameEnded();
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public boolean isTouchSupported() {
        return gameCanvas.hasPointerEvents();
    }

    /**
     * Besides reporting availability, this stores the sensor that startAccelerometer uses, so it
     * must succeed before startAccelerometer is called or sensor is still null.
     */
    public boolean isAccelerometerAvailable() {
        try {
            sensor = SensorProvider.loadPlatformInstance();
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void startAccelerometer() {
        sensor.start();
    }

    /**
     * Keeps the backlight on during the race where the phone lets us, and fetches the ad shown
     * after it.
     */
    public void onGameStarted() {
        try {
            // If create throws ClassNotFoundException, neither deviceApi nor lightTimer is
            // assigned and the race runs without the backlight ticks.
            final DeviceApi api = deviceApi = DeviceApi.create();
            lightTimer = new Timer();
            lightTimer.schedule(new TimerTask() {
                public void run() {
                    // The first tick runs at once (delay 0) and then every 5000 ms until
                    // onGameEnded cancels the timer.
                    api.tick();
                }
            }, 0, 5000);
        } catch (ClassNotFoundException e) {
        }
        new Thread(new AdScreen2(1)).start();
    }

    public void onGameEnded() {
        // Each field is checked and nulled, so calling this again, or before any race has started,
        // does nothing.
        if (lightTimer != null) {
            lightTimer.cancel();
            lightTimer = null;
        }
        if (deviceApi != null) {
            deviceApi.release();
            deviceApi = null;
        }
    }

    public void showAd() {
        // Until AdScreen2 reports an ad as loaded, the current screen stays as it is.
        if (AdScreen2.adLoaded) {
            display.setCurrent(new AdScreen());
        }
    }

    public void backFromAd() {
        display.setCurrent(gameCanvas);
    }

    public void exit() {
        // MIDP's notifyDestroyed does not call destroyApp, so exit calls it first to release the
        // timer and device.
        destroyApp(true);
        notifyDestroyed();
    }

    public void showMessageBox(String title, String text) {
        Alert alert = new Alert(title, text, null, AlertType.INFO);
        // The alert stays up until its OK command reaches commandAction.
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(new Command("OK", Command.OK, 1));
        alert.setCommandListener(this);
        display.setCurrent(alert);
    }

    public void getUserInput() {
        // The initial text must fit within the 20-character limit, or the TextBox constructor
        // throws IllegalArgumentException.
        TextBox box = new TextBox("Your name", GameCanvas.topName, 20, TextField.ANY);
        box.addCommand(new Command("OK", Command.OK, 1));
        box.addCommand(new Command("Cancel", Command.CANCEL, 1));
        box.setCommandListener(this);
        display.setCurrent(box);
    }

    public void showFeedbackForm() {
        Form form = new Form("Feedback");
        form.append(new TextField("Your feedback", "", 500, TextField.ANY));
        form.addCommand(new Command("Send", Command.OK, 1));
        form.addCommand(new Command("Back", Command.BACK, 1));
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * EXIT is the Close of the accelerometer alert; OK confirms the message box, the name or the
     * feedback. Everything else returns to the game.
     */
    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.EXIT) {
            exit();
            return;
        }
        if (c.getCommandType() == Command.OK) {
            if (d instanceof Alert) {
                // This fires for OK on any Alert, including the showMessageBox alert;
                // reloadPending is only set here and is read by other code.
                reloadPending = true;
            } else if (d instanceof TextBox) {
                // Cancel skips this branch, so the name is saved only on OK.
                GameCanvas.saveTopScore(((TextBox) d).getString());
            } else if (d instanceof Form) {
                // Item 0 is the TextField that showFeedbackForm appended, and its text is
                // URL-encoded into the query.
                PlatformService.openURL("http://gamestudio.example/feedback/feedback.php?text=" + encode(((TextField) ((Form) d).get(0)).getString()));
            }
        }
        // Every command except EXIT, whether OK, Cancel or Back, ends here.
        display.setCurrent(gameCanvas);
    }

    /**
     * The text's UTF-8 bytes for a URL query: letters and digits as they are, the rest as %XX.
     */
    static String encode(String text) {
        StringBuffer sb = new StringBuffer();
        try {
            byte[] bytes = text.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF makes the byte unsigned: é encodes as UTF-8 bytes -61, -87,
                // which become 195 and 169 and produce "%c3%a9".
                int ch = bytes[i] & 0xFF;
                if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
                    sb.append((char) ch);
                } else {
                    // OR-ing with 0x100 forces three hex digits, and dropping the first digit
                    // leaves exactly two; a space (32) gives "120", then "20", then "%20". Hex
                    // digits come out lower case.
                    sb.append('%').append(Integer.toHexString(0x100 | ch).substring(1));
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
        // If UTF-8 is unsupported, getBytes throws before the loop runs and the result is an empty
        // string.
        return sb.toString();
    }
}
