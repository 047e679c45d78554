// Stand-in for the sensor API (JSR 256): an open sensor that hands its samples to a listener.
package javax.microedition.sensor;

import javax.microedition.io.Connection;

public interface SensorConnection extends Connection {
    void setDataListener(DataListener listener, int bufferSize);
}
