// Stand-in for the M3G renderer (JSR 184): holds textures, material, polygon and compositing modes.
package javax.microedition.m3g;

public class Appearance {
    /**
     * Fixed at two texture units; real M3G devices report their own count.
     */
    final Texture2D[] textures = new Texture2D[2];
    Material material;
    PolygonMode polygonMode;
    CompositingMode compositingMode;

    public void setTexture(int index, Texture2D texture) { textures[index] = texture; }

    public Texture2D getTexture(int index) { return textures[index]; }

    public void setMaterial(Material material) { this.material = material; }

    public void setPolygonMode(PolygonMode polygonMode) { this.polygonMode = polygonMode; }

    public PolygonMode getPolygonMode() { return polygonMode; }

    public void setCompositingMode(CompositingMode compositingMode) { this.compositingMode = compositingMode; }
}
