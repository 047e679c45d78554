package unnamed;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.madgag.gif.fmsware.GifDecoder;

/**
 * The GIF decoder of the ad library: GifDecoder reads the frames, each becomes a Keyframe holding
 * an lcdui Image and its delay in milliseconds.
 */
final class Timeline
{
    int frameCount;
    Vector keyframes = new Vector();
    int delay;
    InputStream input;
    
    //Returns 0 on success
    final int decode(final InputStream input) {
        this.input = input;
        final GifDecoder decoder = new GifDecoder();
        final int status = decoder.read(input);
        // Frames are converted whatever status read returns, and decoding again appends to
        // keyframes without clearing the earlier ones.
        this.frameCount = decoder.getFrameCount();
        for (int i = 0; i < this.frameCount; ++i) {
            final BufferedImage frame = decoder.getFrame(i);
            final int width = frame.getWidth();
            final int height = frame.getHeight();
            // The scan length equals the width, so argb is row by row with no padding; the true
            // below keeps the alpha channel.
            final int[] argb = frame.getRGB(0, 0, width, height, null, 0, width);
            this.keyframes.addElement(new Keyframe(Image.createRGBImage(argb, width, height, true), decoder.getDelay(i)));
        }
        return status;
    }
    
    //The first frame
    final Image getImage() {
        return this.frameCount > 0 ? this.getKeyframe(0).image : null;
    }
    
    final Keyframe getKeyframe(final int i) {
        // An index outside 0..frameCount-1 throws ArrayIndexOutOfBoundsException.
        return (Keyframe)this.keyframes.elementAt(i);
    }
}
