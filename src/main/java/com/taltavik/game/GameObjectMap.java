package com.taltavik.game;

import java.util.Hashtable;

/**
 * Named game objects (glyph images, sounds) kept in one Hashtable.
 */
public class GameObjectMap {

    /**
     * Hashtable throws NullPointerException for a null key or value.
     */
    public Hashtable table = new Hashtable();

    public void put(Object key, Object value) {
        table.put(key, value);
    }

    public Object get(Object key) {
        return table.get(key);
    }
}
