// Stand-in for the sensor API (JSR 256): what the game reads of a found sensor.
package javax.microedition.sensor;

public interface SensorInfo {
    String getUrl();
}
