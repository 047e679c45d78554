// Stand-in for the M3G renderer (JSR 184): keeps the perspective settings.
package javax.microedition.m3g;

public class Camera extends Node {
    float fovy, aspectRatio, near, far;

    /**
     * Unchecked here; M3G throws IllegalArgumentException for invalid perspective values.
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }
}
