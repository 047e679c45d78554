// Stand-in for the M3G renderer (JSR 184): keeps the culling and perspective-correction settings.
package javax.microedition.m3g;

public class PolygonMode {
    public static final int CULL_BACK = 160;

    int culling = CULL_BACK;
    boolean perspectiveCorrection;

    public void setCulling(int mode) { culling = mode; }

    public void setPerspectiveCorrectionEnable(boolean enable) { perspectiveCorrection = enable; }
}
