// Stand-in for the M3G renderer (JSR 184): keeps the light's mode, colour and intensity.
package javax.microedition.m3g;

public class Light extends Node {
    public static final int AMBIENT = 128;

    int mode = 129, color = 0x00FFFFFF;
    float intensity = 1;

    public void setMode(int mode) { this.mode = mode; }

    public void setColor(int rgb) { color = rgb; }

    public void setIntensity(float intensity) { this.intensity = intensity; }
}
