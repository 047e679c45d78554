/*
 * Draws text using bitmap glyphs, one per character, held in a single static map. The constructor
 * fills the map, and getTextWidth, getTextHeight and drawText read it statically, so an instance
 * must be created before any of them runs. Text is lowercased before lookup, and characters
 * without a glyph fall back to the space glyph. Measuring and drawing both advance by glyph width
 * plus one pixel, so text centred with getTextWidth lines up with what drawText paints.
 */
package unnamed;

import com.taltavik.game.GameImage;
import com.taltavik.game.GameObjectMap;
import com.taltavik.game.PlatformService;
import javax.microedition.lcdui.Graphics;

final class TextRenderer {

    /**
     * Keys are one-character strings and values are the glyphs, which are read back as GameImage;
     * each constructor call replaces the whole map.
     */
    private static GameObjectMap fontMap;

    // loads one glyph image per supported character into the shared map
    TextRenderer() {
        // Only lowercase letters get glyphs, which is why every reader lowercases its input first.
        try {
            TextRenderer.fontMap = new GameObjectMap();
            TextRenderer.fontMap.put("a", PlatformService.loadImage("/fonts/a.png"));
            TextRenderer.fontMap.put("b", PlatformService.loadImage("/fonts/b.png"));
            TextRenderer.fontMap.put("c", PlatformService.loadImage("/fonts/c.png"));
            TextRenderer.fontMap.put("d", PlatformService.loadImage("/fonts/d.png"));
            TextRenderer.fontMap.put("e", PlatformService.loadImage("/fonts/e.png"));
            TextRenderer.fontMap.put("f", PlatformService.loadImage("/fonts/f.png"));
            TextRenderer.fontMap.put("g", PlatformService.loadImage("/fonts/g.png"));
            TextRenderer.fontMap.put("h", PlatformService.loadImage("/fonts/h.png"));
            TextRenderer.fontMap.put("i", PlatformService.loadImage("/fonts/i.png"));
            TextRenderer.fontMap.put("j", PlatformService.loadImage("/fonts/j.png"));
            TextRenderer.fontMap.put("k", PlatformService.loadImage("/fonts/k.png"));
            TextRenderer.fontMap.put("l", PlatformService.loadImage("/fonts/l.png"));
            TextRenderer.fontMap.put("m", PlatformService.loadImage("/fonts/m.png"));
            TextRenderer.fontMap.put("n", PlatformService.loadImage("/fonts/n.png"));
            TextRenderer.fontMap.put("o", PlatformService.loadImage("/fonts/o.png"));
            TextRenderer.fontMap.put("p", PlatformService.loadImage("/fonts/p.png"));
            TextRenderer.fontMap.put("q", PlatformService.loadImage("/fonts/q.png"));
            TextRenderer.fontMap.put("r", PlatformService.loadImage("/fonts/r.png"));
            TextRenderer.fontMap.put("s", PlatformService.loadImage("/fonts/s.png"));
            TextRenderer.fontMap.put("t", PlatformService.loadImage("/fonts/t.png"));
            TextRenderer.fontMap.put("u", PlatformService.loadImage("/fonts/u.png"));
            TextRenderer.fontMap.put("v", PlatformService.loadImage("/fonts/v.png"));
            TextRenderer.fontMap.put("w", PlatformService.loadImage("/fonts/w.png"));
            TextRenderer.fontMap.put("x", PlatformService.loadImage("/fonts/x.png"));
            TextRenderer.fontMap.put("y", PlatformService.loadImage("/fonts/y.png"));
            TextRenderer.fontMap.put("z", PlatformService.loadImage("/fonts/z.png"));
            TextRenderer.fontMap.put("1", PlatformService.loadImage("/fonts/1.png"));
            TextRenderer.fontMap.put("2", PlatformService.loadImage("/fonts/2.png"));
            TextRenderer.fontMap.put("3", PlatformService.loadImage("/fonts/3.png"));
            TextRenderer.fontMap.put("4", PlatformService.loadImage("/fonts/4.png"));
            TextRenderer.fontMap.put("5", PlatformService.loadImage("/fonts/5.png"));
            TextRenderer.fontMap.put("6", PlatformService.loadImage("/fonts/6.png"));
            TextRenderer.fontMap.put("7", PlatformService.loadImage("/fonts/7.png"));
            TextRenderer.fontMap.put("8", PlatformService.loadImage("/fonts/8.png"));
            TextRenderer.fontMap.put("9", PlatformService.loadImage("/fonts/9.png"));
            TextRenderer.fontMap.put("0", PlatformService.loadImage("/fonts/0.png"));
            TextRenderer.fontMap.put("!", PlatformService.loadImage("/fonts/!.png"));
            TextRenderer.fontMap.put("#", PlatformService.loadImage("/fonts/#.png"));
            TextRenderer.fontMap.put("$", PlatformService.loadImage("/fonts/$.png"));
            TextRenderer.fontMap.put("%", PlatformService.loadImage("/fonts/%.png"));
            TextRenderer.fontMap.put("&", PlatformService.loadImage("/fonts/&.png"));
            TextRenderer.fontMap.put("(", PlatformService.loadImage("/fonts/(.png"));
            TextRenderer.fontMap.put(")", PlatformService.loadImage("/fonts/).png"));
            TextRenderer.fontMap.put("-", PlatformService.loadImage("/fonts/-.png"));
            TextRenderer.fontMap.put(";", PlatformService.loadImage("/fonts/;.png"));
            TextRenderer.fontMap.put("@", PlatformService.loadImage("/fonts/@.png"));
            TextRenderer.fontMap.put("_", PlatformService.loadImage("/fonts/_.png"));
            TextRenderer.fontMap.put("`", PlatformService.loadImage("/fonts/`.png"));
            TextRenderer.fontMap.put("~", PlatformService.loadImage("/fonts/~.png"));
            TextRenderer.fontMap.put("+", PlatformService.loadImage("/fonts/+.png"));
            TextRenderer.fontMap.put("=", PlatformService.loadImage("/fonts/=.png"));
            TextRenderer.fontMap.put("\\", PlatformService.loadImage("/fonts/backslash.png"));
            TextRenderer.fontMap.put("^", PlatformService.loadImage("/fonts/carrot.png"));
            TextRenderer.fontMap.put(":", PlatformService.loadImage("/fonts/colon.png"));
            TextRenderer.fontMap.put(".", PlatformService.loadImage("/fonts/dot.png"));
            TextRenderer.fontMap.put("\"", PlatformService.loadImage("/fonts/doublequotes.png"));
            TextRenderer.fontMap.put(">", PlatformService.loadImage("/fonts/greaterthan.png"));
            TextRenderer.fontMap.put("<", PlatformService.loadImage("/fonts/lessthan.png"));
            TextRenderer.fontMap.put("|", PlatformService.loadImage("/fonts/pipe.png"));
            TextRenderer.fontMap.put("?", PlatformService.loadImage("/fonts/qu.png"));
            TextRenderer.fontMap.put("'", PlatformService.loadImage("/fonts/singlequote.png"));
            TextRenderer.fontMap.put("/", PlatformService.loadImage("/fonts/slash.png"));
            TextRenderer.fontMap.put("*", PlatformService.loadImage("/fonts/star.png"));
            TextRenderer.fontMap.put(" ", PlatformService.loadImage("/fonts/space.png"));
            TextRenderer.fontMap.put(",", PlatformService.loadImage("/fonts/,.png"));
            TextRenderer.fontMap.put("[", PlatformService.loadImage("/fonts/[.png"));
            TextRenderer.fontMap.put("]", PlatformService.loadImage("/fonts/].png"));
            TextRenderer.fontMap.put("{", PlatformService.loadImage("/fonts/{.png"));
            TextRenderer.fontMap.put("}", PlatformService.loadImage("/fonts/}.png"));
        }
        catch (Exception e) {
            // Loading stops at the failing glyph, and glyphs already put stay in the new map.
            // Characters left out take the space fallback, which itself needs the space glyph to
            // have loaded.
            System.out.println("Error:asd834" + e);
        }
    }
    
    /**
     * Adds each glyph's width plus one pixel, including after the last glyph. For glyphs 5 and 6
     * wide, "ab" gives 5 + 1 + 6 + 1 = 13; an empty string gives 0.
     */
    public static int getTextWidth(final String s) {
        final String lowerCase = s.toLowerCase();
        int n = 0;
        for (int i = 0; i < lowerCase.length(); ++i) {
            GameImage gameImage;
            if ((gameImage = (GameImage)TextRenderer.fontMap.get(String.valueOf(lowerCase.charAt(i)))) == null) {
                // Unknown characters, such as punctuation without a glyph, are measured as a
                // space.
                gameImage = (GameImage)TextRenderer.fontMap.get(" ");
            }
            n += gameImage.image.getWidth();
            ++n;
        }
        return n;
    }
    
    public static int getTextHeight() {
        // The "0" glyph's height serves as the line height that screens use to centre and place
        // text.
        return ((GameImage)TextRenderer.fontMap.get("0")).image.getHeight();
    }
    
    /**
     * Resolves every glyph first, then draws them left to right starting at x n and y n2.
     */
    public static void drawText(final String s, final Graphics graphics, final int n, final int n2) {
        final String lowerCase = s.toLowerCase();
        final GameImage[] array = new GameImage[lowerCase.length()];
        for (int i = 0; i < lowerCase.length(); ++i) {
            if ((array[i] = (GameImage)TextRenderer.fontMap.get(String.valueOf(lowerCase.charAt(i)))) == null) {
                array[i] = (GameImage)TextRenderer.fontMap.get(" ");
            }
        }
        final GameImage[] array2 = array;
        int n3 = 0;
        for (int j = 0; j < array2.length; ++j) {
            GameImage.draw(graphics, array2[j], n + n3, n2);
            // This step must stay equal to getTextWidth's step per glyph, or centred text drifts.
            n3 += array2[j].image.getWidth();
            ++n3;
        }
    }
}
