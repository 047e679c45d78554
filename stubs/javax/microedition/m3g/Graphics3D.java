// Stand-in for the M3G renderer (JSR 184): clear() fills the bound lcdui target with the background
// (colour, then its image at the top left); render() draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    public static final int ANTIALIAS = 2;
    public static final int DITHER = 4;
    public static final int TRUE_COLOR = 8;

    private static Graphics3D instance;
    private Graphics target;
    private int lightCount;
    Camera camera;
    Transform cameraTransform;

    public static synchronized Graphics3D getInstance() {
        if (instance == null) instance = new Graphics3D();
        return instance;
    }

    /**
     * depthBuffer and hints are ignored here, while M3G uses them to set up rendering.
     */
    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        if (this.target != null) throw new IllegalStateException("target already bound");
        this.target = (Graphics) target;
    }

    public void releaseTarget() { target = null; }

    public void clear(Background background) {
        if (target == null) throw new IllegalStateException("no target bound");
        Graphics g = target;
        g.setColor(background == null ? 0 : background.color & 0xFFFFFF);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        if (background != null && background.image != null && background.image.image != null)
            g.drawImage(background.image.image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public int addLight(Light light, Transform transform) {
        return lightCount++;
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        cameraTransform = transform;
    }

    /**
     * Both render overloads only check the binding and draw nothing, unlike M3G, which draws the
     * geometry.
     */
    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
        if (target == null) throw new IllegalStateException("no target bound");
    }

    public void render(Node node, Transform transform) {
        if (target == null) throw new IllegalStateException("no target bound");
    }
}
