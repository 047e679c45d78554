// Stand-in for the M3G renderer (JSR 184): a texture that keeps its image and settings.
package javax.microedition.m3g;

public class Texture2D {
    public static final int FILTER_BASE_LEVEL = 208;
    public static final int FILTER_NEAREST = 210;
    public static final int FUNC_REPLACE = 228;
    public static final int WRAP_CLAMP = 240;

    final Image2D image;
    int levelFilter, imageFilter, wrapS, wrapT, blending;

    /**
     * There is no size check here; M3G throws IllegalArgumentException unless width and height are
     * powers of two.
     */
    public Texture2D(Image2D image) { this.image = image; }

    public Image2D getImage() { return image; }

    public void setFiltering(int levelFilter, int imageFilter) {
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }

    public void setWrapping(int wrapS, int wrapT) {
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    public void setBlending(int func) { blending = func; }
}
