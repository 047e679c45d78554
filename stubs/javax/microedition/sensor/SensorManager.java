// Stand-in for the sensor API (JSR 256): the phone has one sensor, a user-context accelerometer
// (channels x, y, z in m/s^2) opened through com.sun.cdc.io.j2me.sensor.Protocol.
package javax.microedition.sensor;

public class SensorManager {
    // A null quantity or contextType matches any.
    public static SensorInfo[] findSensors(String quantity, String contextType) {
        if (quantity != null && !quantity.equals("acceleration") || contextType != null && !contextType.equals("user"))
            return new SensorInfo[0];
        return new SensorInfo[]{new SensorInfo() {
            public String getUrl() { return "sensor:acceleration;contextType=user"; }
        }};
    }
}
