// Stand-in for the M3G renderer (JSR 184): an image that keeps its pixels (R,G,B[,A] bytes) so set() can patch them.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D {
    public static final int RGB = 99;

    final int format, width, height, bpp;
    final byte[] pixels;
    Image image;

    public Image2D(int format, int width, int height) {
        this.format = format;
        this.width = width;
        this.height = height;
        bpp = format == 99 ? 3 : format == 100 ? 4 : format == 98 ? 2 : 1;
        pixels = new byte[width * height * bpp];
    }

    public Image2D(int format, Object image) {
        this(format, ((Image) image).getWidth(), ((Image) image).getHeight());
        this.image = (Image) image;
        int[] argb = new int[width * height];
        this.image.getRGB(argb, 0, width, 0, 0, width, height);
        for (int i = 0; i < argb.length; i++)
            for (int k = 0; k < bpp; k++)
                pixels[i * bpp + k] = (byte) (argb[i] >> new int[]{16, 8, 0, 24}[k]);
    }

    /**
     * There is no immutability check: M3G throws IllegalStateException for an image built from an
     * Image, while here the pixels change.
     */
    public void set(int x, int y, int w, int h, byte[] image) {
        for (int row = 0; row < h; row++)
            System.arraycopy(image, row * w * bpp, pixels, ((y + row) * width + x) * bpp, w * bpp);
    }
}
