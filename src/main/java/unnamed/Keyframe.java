/*
 * Holds one GIF frame's Image and delay, as Timeline builds them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class Keyframe
{
    Image image;
    int delay;
    
    Keyframe(final Image image, final int delay) {
        this.image = image;
        this.delay = delay;
    }
}
