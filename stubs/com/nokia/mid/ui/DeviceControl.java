// Stand-in for Nokia's com.nokia.mid.ui.DeviceControl: remembers the backlight level last set.
package com.nokia.mid.ui;

public class DeviceControl {
    private static int lightLevel;

    /**
     * Lights other than 0 are ignored, and out-of-range levels are stored without the
     * IllegalArgumentException Nokia throws.
     */
    public static void setLights(int num, int level) {
        if (num == 0) lightLevel = level;
    }

    // Read-back for tests and runs (not part of the Nokia API).
    public static int getLightLevel() { return lightLevel; }
}
