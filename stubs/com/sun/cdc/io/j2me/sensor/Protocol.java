// Stand-in for the JSR 256 "sensor:" connection that MicroEmulator's Connector.open looks up as
// com.sun.cdc.io.j2me.<scheme>.Protocol. Tests and runs drive it: feed(x, y, z) hands one
// accelerometer sample to the open connection's listener; refuseOpen makes opening throw
// SecurityException, as when the user denies access.
package com.sun.cdc.io.j2me.sensor;

import com.sun.cdc.io.ConnectionBaseInterface;
import javax.microedition.io.Connection;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

public class Protocol implements ConnectionBaseInterface, SensorConnection {
    public static volatile boolean refuseOpen;
    private static volatile Protocol open;
    private volatile DataListener listener;

    public Connection openPrim(String name, int mode, boolean timeouts) {
        if (refuseOpen) throw new SecurityException("access to the sensor denied");
        if (!name.startsWith("acceleration")) throw new IllegalArgumentException("no sensor " + name);
        return open = this;
    }

    /**
     * bufferSize is ignored: feed delivers one value per channel, whereas JSR 256 buffers
     * bufferSize values per call.
     */
    public void setDataListener(DataListener listener, int bufferSize) { this.listener = listener; }

    public void close() {
        listener = null;
        if (open == this) open = null;
    }

    // Delivers one sample (m/s^2 on each axis); false when no connection is open with a listener.
    public static boolean feed(double x, double y, double z) {
        Protocol p = open;
        DataListener l = p == null ? null : p.listener;
        if (l == null) return false;
        l.dataReceived(p, new Data[]{channel(x), channel(y), channel(z)}, false);
        return true;
    }

    private static Data channel(final double value) {
        return new Data() {
            public double[] getDoubleValues() { return new double[]{value}; }
        };
    }
}
