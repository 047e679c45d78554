/*
 * Static helpers that tie game code to the MIDlet: opening a URL through the platform, posting a
 * score as an HTTP form, sleeping, drawing numbers from the MIDlet's shared Random, and loading
 * images.
 */
package com.taltavik.game;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class PlatformService {

    public static void openURL(String url_) {
        try {
            // platformRequest returns true when the MIDlet must exit before the device can handle
            // the request, so the game exits in that case. Otherwise the game canvas is told it
            // was hidden.
            if (GameMIDlet.instance.platformRequest(url_)) {
                GameMIDlet.instance.exit();
            } else {
                GameMIDlet.instance.gameCanvas.hideNotify();
            }
        }
        catch (Exception ex) {
            System.out.println("error:PlatformService.openURL->" + ex);
        }
    }

    /**
     * Returns the response body, or null when any step fails; every exception is printed and
     * swallowed.
     */
    public static String postScore(String url, String name, String score) {
        HttpConnection connection = null;
        InputStream inputstream = null;
        OutputStream os = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod("POST");
            if (connection.getRequestProperty("User-Agent") == null) {
                connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
            }

            connection.setRequestProperty("Accept_Language", "en-US");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuffer sb = new StringBuffer();

            os = connection.openOutputStream();
            // An empty name is replaced by "Player" before sending.
            if (name.equals("")) {
                name = "Player";
            }
            // The name is URL-encoded, so a name holding '&' or '=' stays one field.
            os.write(("fname=" + GameMIDlet.encode(name) + "&score=" + score).getBytes());

            // The body is read byte by byte and each byte becomes one char, so multibyte
            // characters are not decoded.
            inputstream = connection.openDataInputStream();
            int chr;

            while ((chr = inputstream.read()) != -1) {
                sb.append((char) chr);
            }
            return new String(sb);
        } catch (Exception e) {
            System.out.println("error in conn:" + e);
        } finally {
            try {
                // The streams are closed before the connection, and close errors are ignored.
                if (os != null) os.close();
                if (inputstream != null) inputstream.close();
                if (connection != null) connection.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static void sleep(int ms) {
        try {
            // An interrupted sleep simply ends early.
            Thread.sleep(ms);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns a value from 0 to max - 1; max must be positive, since Random.nextInt throws
     * otherwise.
     */
    public static int randomInt(int max) {
        return (GameMIDlet.instance.random.nextInt(max));
    }

    public static GameImage loadImage(String path) {
        return new GameImage(path);
    }
}
