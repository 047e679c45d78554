// Stand-in for the M3G renderer (JSR 184): keeps the colours (per target bit) and shininess.
package javax.microedition.m3g;

public class Material {
    public static final int AMBIENT = 1024;
    public static final int DIFFUSE = 2048;
    public static final int EMISSIVE = 4096;
    public static final int SPECULAR = 8192;

    final int[] colors = {0x00333333, 0xFFCCCCCC, 0, 0};
    float shininess;

    // target is an OR of AMBIENT, DIFFUSE, EMISSIVE, SPECULAR.
    public void setColor(int target, int argb) {
        for (int i = 0; i < 4; i++) if ((target & (AMBIENT << i)) != 0) colors[i] = argb;
    }

    public void setShininess(float shininess) { this.shininess = shininess; }
}
