// Stand-in for the sensor API (JSR 256): receives the samples, one Data per channel.
package javax.microedition.sensor;

public interface DataListener {
    void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
