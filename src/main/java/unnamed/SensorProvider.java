package unnamed;

public abstract class SensorProvider {
    public abstract void start();

    /**
     * Returns an AccelerometerProvider only when the sensor API (JSR 256) exists. Any failure is
     * reported as ClassNotFoundException.
     */
    public static SensorProvider loadPlatformInstance() throws ClassNotFoundException {
        try {
            Class.forName("javax.microedition.sensor.SensorManager");
            return (SensorProvider) Class.forName("unnamed.AccelerometerProvider").newInstance();
        } catch (Exception e) {
            throw new ClassNotFoundException("No API");
        }
    }
}
