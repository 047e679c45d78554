package com.taltavik.game;

/**
 * Screen margins of an overlay the game can be shown in.
 */
public class Overlay {

    /**
     * Both start at 0 until set.
     */
    public int marginX, marginY;
}
