/*
 * Draws and measures text with a bitmap font made of one image per character, loaded from
 * /fonts_big. Constructing a BitmapFont fills the static glyphs map, keyed by one-character
 * strings. The static measureWidth and drawText read that map, so a BitmapFont must be built
 * before either is called. Both lower-case the text first and map any character without a glyph to
 * the space glyph. Both advance by glyph width plus one pixel, so a width from measureWidth
 * matches what drawText covers.
 */
package unnamed;

import com.taltavik.game.GameImage;
import com.taltavik.game.PlatformService;
import com.taltavik.game.GameObjectMap;

import javax.microedition.lcdui.Graphics;

final class BitmapFont {
   /**
    * Shared by every instance; each construction replaces it with a freshly loaded map, and it is
    * null until the first one.
    */
   static GameObjectMap glyphs;

   /**
    * All loads sit in one try block, so the first image that fails stops the rest: earlier glyphs
    * stay in the map, later ones are absent and fall back to the space glyph when looked up.
    */
   BitmapFont() {
      try {
         glyphs = new GameObjectMap();
         String fontDir = "/fonts_big";
         // Keys are lower-case only; both readers lower-case their text, so 'A' is drawn with the
         // a glyph.
         glyphs.put("a", PlatformService.loadImage(fontDir + "/a.png"));
         glyphs.put("b", PlatformService.loadImage(fontDir + "/b.png"));
         glyphs.put("c", PlatformService.loadImage(fontDir + "/c.png"));
         glyphs.put("d", PlatformService.loadImage(fontDir + "/d.png"));
         glyphs.put("e", PlatformService.loadImage(fontDir + "/e.png"));
         glyphs.put("f", PlatformService.loadImage(fontDir + "/f.png"));
         glyphs.put("g", PlatformService.loadImage(fontDir + "/g.png"));
         glyphs.put("h", PlatformService.loadImage(fontDir + "/h.png"));
         glyphs.put("i", PlatformService.loadImage(fontDir + "/i.png"));
         glyphs.put("j", PlatformService.loadImage(fontDir + "/j.png"));
         glyphs.put("k", PlatformService.loadImage(fontDir + "/k.png"));
         glyphs.put("l", PlatformService.loadImage(fontDir + "/l.png"));
         glyphs.put("m", PlatformService.loadImage(fontDir + "/m.png"));
         glyphs.put("n", PlatformService.loadImage(fontDir + "/n.png"));
         glyphs.put("o", PlatformService.loadImage(fontDir + "/o.png"));
         glyphs.put("p", PlatformService.loadImage(fontDir + "/p.png"));
         glyphs.put("q", PlatformService.loadImage(fontDir + "/q.png"));
         glyphs.put("r", PlatformService.loadImage(fontDir + "/r.png"));
         glyphs.put("s", PlatformService.loadImage(fontDir + "/s.png"));
         glyphs.put("t", PlatformService.loadImage(fontDir + "/t.png"));
         glyphs.put("u", PlatformService.loadImage(fontDir + "/u.png"));
         glyphs.put("v", PlatformService.loadImage(fontDir + "/v.png"));
         glyphs.put("w", PlatformService.loadImage(fontDir + "/w.png"));
         glyphs.put("x", PlatformService.loadImage(fontDir + "/x.png"));
         glyphs.put("y", PlatformService.loadImage(fontDir + "/y.png"));
         glyphs.put("z", PlatformService.loadImage(fontDir + "/z.png"));
         glyphs.put("1", PlatformService.loadImage(fontDir + "/1.png"));
         glyphs.put("2", PlatformService.loadImage(fontDir + "/2.png"));
         glyphs.put("3", PlatformService.loadImage(fontDir + "/3.png"));
         glyphs.put("4", PlatformService.loadImage(fontDir + "/4.png"));
         glyphs.put("5", PlatformService.loadImage(fontDir + "/5.png"));
         glyphs.put("6", PlatformService.loadImage(fontDir + "/6.png"));
         glyphs.put("7", PlatformService.loadImage(fontDir + "/7.png"));
         glyphs.put("8", PlatformService.loadImage(fontDir + "/8.png"));
         glyphs.put("9", PlatformService.loadImage(fontDir + "/9.png"));
         glyphs.put("0", PlatformService.loadImage(fontDir + "/0.png"));
         glyphs.put("!", PlatformService.loadImage(fontDir + "/!.png"));
         glyphs.put("#", PlatformService.loadImage(fontDir + "/#.png"));
         glyphs.put("$", PlatformService.loadImage(fontDir + "/$.png"));
         glyphs.put("%", PlatformService.loadImage(fontDir + "/%.png"));
         glyphs.put("&", PlatformService.loadImage(fontDir + "/&.png"));
         glyphs.put("(", PlatformService.loadImage(fontDir + "/(.png"));
         glyphs.put(")", PlatformService.loadImage(fontDir + "/).png"));
         glyphs.put("-", PlatformService.loadImage(fontDir + "/-.png"));
         glyphs.put(";", PlatformService.loadImage(fontDir + "/;.png"));
         glyphs.put("@", PlatformService.loadImage(fontDir + "/@.png"));
         glyphs.put("_", PlatformService.loadImage(fontDir + "/_.png"));
         glyphs.put("`", PlatformService.loadImage(fontDir + "/`.png"));
         glyphs.put("~", PlatformService.loadImage(fontDir + "/~.png"));
         glyphs.put("+", PlatformService.loadImage(fontDir + "/+.png"));
         glyphs.put("=", PlatformService.loadImage(fontDir + "/=.png"));
         // From here on the file names are words rather than the character itself, while the map
         // key stays the character.
         glyphs.put("\\", PlatformService.loadImage(fontDir + "/backslash.png"));
         glyphs.put("^", PlatformService.loadImage(fontDir + "/carrot.png"));
         glyphs.put(":", PlatformService.loadImage(fontDir + "/colon.png"));
         glyphs.put(".", PlatformService.loadImage(fontDir + "/dot.png"));
         glyphs.put("\"", PlatformService.loadImage(fontDir + "/doublequotes.png"));
         glyphs.put(">", PlatformService.loadImage(fontDir + "/greaterthan.png"));
         glyphs.put("<", PlatformService.loadImage(fontDir + "/lessthan.png"));
         glyphs.put("|", PlatformService.loadImage(fontDir + "/pipe.png"));
         glyphs.put("?", PlatformService.loadImage(fontDir + "/qu.png"));
         glyphs.put("'", PlatformService.loadImage(fontDir + "/singlequote.png"));
         glyphs.put("/", PlatformService.loadImage(fontDir + "/slash.png"));
         glyphs.put("*", PlatformService.loadImage(fontDir + "/star.png"));
         // The space glyph is the fallback for every unknown character in measureWidth and
         // drawText, so those lookups depend on this entry being present.
         glyphs.put(" ", PlatformService.loadImage(fontDir + "/space.png"));
         glyphs.put(",", PlatformService.loadImage(fontDir + "/,.png"));
      } catch (Exception e) {
         String message = "Error:asd834" + e;
         System.out.println(message);
      }
   }

   /**
    * Sums glyph widths plus one pixel after every character, including the last. Example: "Ab"
    * with a 5-pixel a and a 6-pixel b gives 5 + 1 + 6 + 1 = 13; an empty string gives 0.
    */
   public static int measureWidth(String text) {
      String lower;
      GameImage glyph = null;
      lower = text.toLowerCase();
      int width = 0;

      for(int i = 0; i < lower.length(); ++i) {
         // Each character is looked up as a one-character string, matching the keys put in the
         // constructor.
         glyph = (GameImage)glyphs.get(String.valueOf(lower.charAt(i)));
         if(glyph == null) {
            glyph = (GameImage)glyphs.get(" ");
         }

         width += glyph.image.getWidth();
         ++width;
      }

      return width;
   }

   /**
    * Resolves every glyph first, then draws them left to right from x on the same y, each starting
    * one pixel after the previous glyph's right edge.
    */
   public static void drawText(String text, Graphics graphics, int x, int y) {
      int offset = 0;
      String lower = text.toLowerCase();
      GameImage[] lookedUp;
      lookedUp = new GameImage[lower.length()];

      for(int i = 0; i < lower.length(); ++i) {
         lookedUp[i] = (GameImage)glyphs.get(String.valueOf(lower.charAt(i)));
         if(lookedUp[i] == null) {
            lookedUp[i] = (GameImage)glyphs.get(" ");
         }
      }

      GameImage[] line = lookedUp;

      for(int i = 0; i < line.length; ++i) {
         // offset is relative to x; after a 5-pixel glyph the next one is drawn at x + 6.
         GameImage.draw(graphics, line[i], x + offset, y);
         offset += line[i].image.getWidth();
         ++offset;
      }

   }
}
