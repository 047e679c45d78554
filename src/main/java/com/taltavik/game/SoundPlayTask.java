package com.taltavik.game;

/**
 * Starts a SoundPlayer's player; run on its own thread by SoundPlayer.play().
 */
final class SoundPlayTask implements Runnable {

    private SoundPlayer sound;

    SoundPlayTask(SoundPlayer sound) {
        this.sound = sound;
    }

    public void run() {
        try {
            // s_player is read when the thread runs, so a player unloaded since play() was called
            // is skipped.
            if (sound.s_player != null) {
                sound.s_player.start();
            }
        } catch (Exception ex) {
            System.out.println("errorSoundPlay->Sound:" + ex);
        }
    }
}
