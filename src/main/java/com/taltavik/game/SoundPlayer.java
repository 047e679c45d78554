/*
 * Wraps one MMAPI Player for a sound resource named without its extension. The format is chosen
 * from the name: click, score and skid sounds load as WAV, and any other sound loads as the first
 * of the WMA, M4A or AAC types the device reports supporting. The constructor loads and prefetches
 * the sound at volume 50. play and stop each hand this object to SoundPlayTask or SoundStopTask on
 * a new thread, and restart stops, unloads and loads the same file again. countAvailablePlayers
 * separately probes how many players the device can hold at once.
 */
package com.taltavik.game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {

    /**
     * Set to null by unload.
     */
    Player s_player;
    private int vol = 50;
    private String file;
    private int loop;
    boolean loaded;
    private static Class callerClass;

    /**
     * Creates up to 20 players of the score sound and prefetches each one, counting the successes.
     * A failure whose message contains "maximum", in any case, ends the probe early; any other
     * failure just skips that slot, so the result is between 0 and 20.
     */
    public static int countAvailablePlayers() {
        int maxPlayers = 0;

        Player s_p[] = new Player[20];

        for (int i = 0; i < s_p.length; i++) {
            try {
                s_p[i] = Manager.createPlayer((callerClass==null?(callerClass=classForName("com.taltavik.game.SoundPlayer")):callerClass).getResourceAsStream("/audio/score.wav"), "audio/x-wav");
                s_p[i].realize();
                s_p[i].prefetch();
                maxPlayers++;
            } catch (Exception ex) {
                String el = ex.toString().toLowerCase();
                int what = el.indexOf("maximum");

                if (what != -1) {
                    break;
                }
            }
        }
        // Every slot that holds a player is released, also one whose realize or prefetch failed.
        for (int k = 0; k < s_p.length; k++) {
            if (s_p[k] == null) continue;
            s_p[k].deallocate();
            s_p[k].close();
            s_p[k] = null;
        }
        return maxPlayers;
    }

    public SoundPlayer(String file, int loop) {
        this.file = file;
        this.loop = loop;
        loaded = false;
        loadSound(50, file, loop);
    }

    /**
     * On any exception the error is printed and false is returned; false is also returned when no
     * format matches.
     */
    private boolean loadSound(int level, String file, int loop) {
        try {
            String ext;
            String type;
            // endsWith tests the end of the whole path, so "/audio/score" loads
            // "/audio/score.wav". A music file "/audio/theme" on a device listing audio/m4a but
            // not audio/x-ms-wma loads "/audio/theme.aac" as audio/m4a.
            if (file.endsWith("click") || file.endsWith("score") || file.endsWith("skid")) {
                ext = ".wav";
                type = "audio/x-wav";
            }
            else {

                if (isContentTypeSupported("audio/x-ms-wma")) {
                    ext = ".wma";
                    type = "audio/x-ms-wma";
                } else if (isContentTypeSupported("audio/m4a")) {
                    ext = ".aac";
                    type = "audio/m4a";
                } else if (isContentTypeSupported("audio/aac")) {
                    ext = ".aac";
                    type = "audio/aac";
                } else {
                    return false;
                }
            }
            InputStream is = (callerClass==null?(callerClass=classForName("com.taltavik.game.SoundPlayer")):callerClass).getResourceAsStream(file + ext);
            s_player = Manager.createPlayer(is, type);
            // Under MMAPI a loop count of -1 repeats forever and 0 is rejected.
            s_player.setLoopCount(loop);
            s_player.realize();


            // The volume control is fetched after realize, since MMAPI refuses controls on an
            // unrealized player. The control may be absent, in which case the default level stays.
            VolumeControl vol = (VolumeControl) s_player.getControl("VolumeControl");
            if (vol != null) {
                vol.setLevel(level);
            }

            s_player.prefetch();
            return true;

        } catch (Exception ex) {
            System.out.println("errorSoundLoad->Sound:" + ex);
            return false;
        }
    }

    public final void restart() {
        stop();
        unload();
        // Reloads at the vol field, which stays 50 in this class.
        loadSound(vol, file, loop);
    }

    public final boolean unload() {
        try {

            if (s_player != null) {

                // A started player is stopped before its resources are released.
                if (s_player.getState() == Player.STARTED) {
                    s_player.stop();
                }
                s_player.deallocate();
                s_player.close();
                s_player = null;
                // Asks the collector to reclaim the freed player.
                System.gc();
            }

            return true;
        } catch (Exception ex) {
            System.out.println("errorSoundUnload->Sound:" + ex);
            return false;
        }
    }

    /**
     * Returns at once; playback is started from the new thread.
     */
    public final void play() {
        SoundPlayTask st = new SoundPlayTask(this);
        Thread t_st = new Thread(st);
        t_st.start();
    }

    public final void stop() {
        SoundStopTask stst = new SoundStopTask(this);
        Thread t_stst = new Thread(stst);
        t_stst.start();
    }

    private static boolean isContentTypeSupported(String contentType) {
        // Get the list of supported content types from Manager.
        String[] ct = Manager.getSupportedContentTypes(null);
        // Go through the list, return true if it is supported by this device.
        for (int i = 0; i < ct.length; i++) {
            // Compares, ignoring case and surrounding spaces, against every type the device lists
            // for any protocol.
            if (contentType.trim().equalsIgnoreCase(ct[i].trim()) == true) {
                return true;
            }
        }
        return false;
    }

    private static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
