/*
 * Feeds tilt input to the game from the device accelerometer through the JSR 256 sensor API. start
 * spawns a thread whose run opens the first acceleration sensor and registers this object as its
 * listener. After that, each delivered sample becomes a clamped tilt angle in degrees, written to
 * the shared static GameCanvas.tiltInput. If the sensor cannot be found or opened, a blocking
 * error alert replaces the current screen.
 */
package unnamed;

import com.taltavik.game.GameMIDlet;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

public class AccelerometerProvider extends SensorProvider implements Runnable, DataListener {
    private SensorConnection connection;

    /**
     * Package-private; SensorProvider.loadPlatformInstance creates instances through reflection
     * from the same package.
     */
    AccelerometerProvider() {
    }

    public void run() {
        try {
            this.connection = openAccelerometer();
            if(this.connection != null) {
                // A buffer size of 1 asks for one value per channel in each dataReceived call.
                this.connection.setDataListener(this, 1);
            }
        } catch(Exception e) {
            System.out.println("Error:39nd:" + e);
            // Any failure shows a modal alert that stays until it is closed. The Close
            // command (EXIT) is routed to the MIDlet's command listener.
            Alert alert = new Alert("Error", "This game requires access to Accelerometer Sensor to work. Please restart this game and allow access to sensor.", null, AlertType.ERROR);
            Command exitCommand = new Command("Close", Command.EXIT, 1);
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(exitCommand);
            alert.setCommandListener(GameMIDlet.instance);
            GameMIDlet.instance.display.setCurrent(alert);
        }

    }


    /**
     * The x axis (m/s^2) as the tilt in degrees, x / 9.81 standing for the angle in radians (CLDC
     * has no asin; near enough within 20 degrees), held within tiltRange.
     */
    public void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost) {
        // Only the first value of the first channel is read. Example: x = -3.0 gives -3.0 / 9.81 =
        // -0.306 rad, about -17.5 degrees, which the next line raises to -tiltRange whenever
        // tiltRange is below 17.5.
        double angle = Math.toDegrees(data[0].getDoubleValues()[0] / 9.81);
        GameCanvas.tiltInput = Math.max(-GameCanvas.tiltRange, Math.min(GameCanvas.tiltRange, angle));
    }

    /**
     * The caller returns at once while the new thread opens the connection.
     */
    public final void start() {
        Thread t = new Thread(this);
        t.start();
    }

    private static SensorConnection openAccelerometer() throws IOException {
        SensorInfo[] sensors;
        // Only the first matching sensor is used; an empty result fails at once.
        if((sensors = SensorManager.findSensors("acceleration", null)).length > 0) {
            try {
                // Security, I/O and bad-URL failures all become one IOException, so run shows the
                // same alert for each.
                return (SensorConnection) Connector.open(sensors[0].getUrl());
            } catch(SecurityException e) {
                throw new IOException("could not open sensor");
            } catch(IOException e) {
                throw new IOException("could not open sensor");
            } catch(IllegalArgumentException e) {
                throw new IOException("could not open sensor");
            }
        } else {
            throw new IOException("acceleration sensor not found");
        }
    }
}
