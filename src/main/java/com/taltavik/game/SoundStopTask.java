package com.taltavik.game;

/**
 * Stops a SoundPlayer's player; run on its own thread by SoundPlayer.stop().
 */
final class SoundStopTask implements Runnable {

    private SoundPlayer sound;

    SoundStopTask(SoundPlayer sound) {
        this.sound = sound;
    }

    public void run() {
        try {
            // Reads s_player at run time, so a player already unloaded by restart is skipped.
            if (sound.s_player != null) {
                sound.s_player.stop();
            }
        } catch (Exception ex) {
            System.out.println("errorSoundStop->Sound:" + ex);
        }
    }
}
