// Stand-in for the sensor API (JSR 256): the buffered values of one channel.
package javax.microedition.sensor;

public interface Data {
    double[] getDoubleValues();
}
