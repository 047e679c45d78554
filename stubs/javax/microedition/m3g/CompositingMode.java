// Stand-in for the M3G renderer (JSR 184): keeps the blending mode and alpha threshold.
package javax.microedition.m3g;

public class CompositingMode {
    int blending = 68;
    float alphaThreshold;

    public void setBlending(int mode) { blending = mode; }

    /**
     * No range check here; M3G throws IllegalArgumentException outside 0 to 1.
     */
    public void setAlphaThreshold(float threshold) { alphaThreshold = threshold; }
}
