// Stand-in for the M3G renderer (JSR 184): the clear colour (black by default) and image.
package javax.microedition.m3g;

public class Background {
    int color;
    Image2D image;

    /**
     * No format check here; M3G throws IllegalArgumentException for images that are not RGB or
     * RGBA.
     */
    public void setImage(Image2D image) { this.image = image; }
}
