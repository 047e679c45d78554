package unnamed;

public abstract class SensorProvider {
    public abstract void start2();

    /**
     * Returns an instance of class b only when the probed platform class exists. Any failure is
     * reported as ClassNotFoundException.
     */
    public static SensorProvider loadPlatformInstance() throws ClassNotFoundException {
        try {
            Class.forName("javax.microedition.zip");
            return (SensorProvider) Class.forName("b").newInstance();
        } catch (Exception e) {
            throw new ClassNotFoundException("No API");
        }
    }
}
