package unnamed;

import com.taltavik.game.Bitmap;
import com.taltavik.game.ImageLoader;
import com.taltavik.game.KeyValueMap;

import javax.microedition.lcdui.Graphics;

/**
 * Glyph images are kept in a static map keyed by one-character lowercase strings. Constructing the
 * class reloads every glyph and replaces the shared map.
 */
final class BitmapFont {
   static KeyValueMap glyphs;

   BitmapFont() {
      try {
         glyphs = new KeyValueMap();
         String fontDir = "/fonts_big";
         glyphs.put("a", ImageLoader.loadImage(fontDir + "/a.png"));
         glyphs.put("b", ImageLoader.loadImage(fontDir + "/b.png"));
         glyphs.put("c", ImageLoader.loadImage(fontDir + "/c.png"));
         glyphs.put("d", ImageLoader.loadImage(fontDir + "/d.png"));
         glyphs.put("e", ImageLoader.loadImage(fontDir + "/e.png"));
         glyphs.put("f", ImageLoader.loadImage(fontDir + "/f.png"));
         glyphs.put("g", ImageLoader.loadImage(fontDir + "/g.png"));
         glyphs.put("h", ImageLoader.loadImage(fontDir + "/h.png"));
         glyphs.put("i", ImageLoader.loadImage(fontDir + "/i.png"));
         glyphs.put("j", ImageLoader.loadImage(fontDir + "/j.png"));
         glyphs.put("k", ImageLoader.loadImage(fontDir + "/k.png"));
         glyphs.put("l", ImageLoader.loadImage(fontDir + "/l.png"));
         glyphs.put("m", ImageLoader.loadImage(fontDir + "/m.png"));
         glyphs.put("n", ImageLoader.loadImage(fontDir + "/n.png"));
         glyphs.put("o", ImageLoader.loadImage(fontDir + "/o.png"));
         glyphs.put("p", ImageLoader.loadImage(fontDir + "/p.png"));
         glyphs.put("q", ImageLoader.loadImage(fontDir + "/q.png"));
         glyphs.put("r", ImageLoader.loadImage(fontDir + "/r.png"));
         glyphs.put("s", ImageLoader.loadImage(fontDir + "/s.png"));
         glyphs.put("t", ImageLoader.loadImage(fontDir + "/t.png"));
         glyphs.put("u", ImageLoader.loadImage(fontDir + "/u.png"));
         glyphs.put("v", ImageLoader.loadImage(fontDir + "/v.png"));
         glyphs.put("w", ImageLoader.loadImage(fontDir + "/w.png"));
         glyphs.put("x", ImageLoader.loadImage(fontDir + "/x.png"));
         glyphs.put("y", ImageLoader.loadImage(fontDir + "/y.png"));
         glyphs.put("z", ImageLoader.loadImage(fontDir + "/z.png"));
         glyphs.put("1", ImageLoader.loadImage(fontDir + "/1.png"));
         glyphs.put("2", ImageLoader.loadImage(fontDir + "/2.png"));
         glyphs.put("3", ImageLoader.loadImage(fontDir + "/3.png"));
         glyphs.put("4", ImageLoader.loadImage(fontDir + "/4.png"));
         glyphs.put("5", ImageLoader.loadImage(fontDir + "/5.png"));
         glyphs.put("6", ImageLoader.loadImage(fontDir + "/6.png"));
         glyphs.put("7", ImageLoader.loadImage(fontDir + "/7.png"));
         glyphs.put("8", ImageLoader.loadImage(fontDir + "/8.png"));
         glyphs.put("9", ImageLoader.loadImage(fontDir + "/9.png"));
         glyphs.put("0", ImageLoader.loadImage(fontDir + "/0.png"));
         glyphs.put("!", ImageLoader.loadImage(fontDir + "/!.png"));
         glyphs.put("#", ImageLoader.loadImage(fontDir + "/#.png"));
         glyphs.put("$", ImageLoader.loadImage(fontDir + "/$.png"));
         glyphs.put("%", ImageLoader.loadImage(fontDir + "/%.png"));
         glyphs.put("&", ImageLoader.loadImage(fontDir + "/&.png"));
         glyphs.put("(", ImageLoader.loadImage(fontDir + "/(.png"));
         glyphs.put(")", ImageLoader.loadImage(fontDir + "/).png"));
         glyphs.put("-", ImageLoader.loadImage(fontDir + "/-.png"));
         glyphs.put(";", ImageLoader.loadImage(fontDir + "/;.png"));
         glyphs.put("@", ImageLoader.loadImage(fontDir + "/@.png"));
         glyphs.put("_", ImageLoader.loadImage(fontDir + "/_.png"));
         glyphs.put("`", ImageLoader.loadImage(fontDir + "/`.png"));
         glyphs.put("~", ImageLoader.loadImage(fontDir + "/~.png"));
         glyphs.put("+", ImageLoader.loadImage(fontDir + "/+.png"));
         glyphs.put("=", ImageLoader.loadImage(fontDir + "/=.png"));
         // Characters that are awkward in file names are stored under spelled-out names, for
         // example "\\" in backslash.png.
         glyphs.put("\\", ImageLoader.loadImage(fontDir + "/backslash.png"));
         glyphs.put("^", ImageLoader.loadImage(fontDir + "/carrot.png"));
         glyphs.put(":", ImageLoader.loadImage(fontDir + "/colon.png"));
         glyphs.put(".", ImageLoader.loadImage(fontDir + "/dot.png"));
         glyphs.put("\"", ImageLoader.loadImage(fontDir + "/doublequotes.png"));
         glyphs.put(">", ImageLoader.loadImage(fontDir + "/greaterthan.png"));
         glyphs.put("<", ImageLoader.loadImage(fontDir + "/lessthan.png"));
         glyphs.put("|", ImageLoader.loadImage(fontDir + "/pipe.png"));
         glyphs.put("?", ImageLoader.loadImage(fontDir + "/qu.png"));
         glyphs.put("'", ImageLoader.loadImage(fontDir + "/singlequote.png"));
         glyphs.put("/", ImageLoader.loadImage(fontDir + "/slash.png"));
         glyphs.put("*", ImageLoader.loadImage(fontDir + "/star.png"));
         glyphs.put(" ", ImageLoader.loadImage(fontDir + "/space.png"));
         glyphs.put(",", ImageLoader.loadImage(fontDir + "/,.png"));
      } catch (Exception e) {
         String message = "Error:asd834" + e;
         System.out.println(message);
      }
   }

   /**
    * Text is lower-cased first, so only lowercase keys are needed. Width is the sum of the glyph
    * widths plus one pixel of spacing per character, trailing one included. For example, two
    * glyphs of widths 5 and 7 give 14.
    */
   public static int measureWidth(String text) {
      String lower;
      Bitmap glyph = null;
      lower = text.toLowerCase();
      int width = 0;

      for(int i = 0; i < lower.length(); ++i) {
         glyph = (Bitmap)glyphs.get(String.valueOf(lower.charAt(i)));
         // Unknown characters measure as a space. If the space glyph itself is missing, this
         // throws NullPointerException.
         if(glyph == null) {
            glyph = (Bitmap)glyphs.get(" ");
         }

         width += glyph.image.getWidth();
         ++width;
      }

      return width;
   }

   /**
    * Glyphs are looked up in a first pass and drawn in a second, using the same one-pixel spacing
    * as measureWidth so that measured and drawn widths match.
    */
   public static void drawText(String text, Graphics graphics, int x, int y) {
      int offset = 0;
      String lower = text.toLowerCase();
      Bitmap[] lookedUp;
      lookedUp = new Bitmap[lower.length()];

      for(int i = 0; i < lower.length(); ++i) {
         lookedUp[i] = (Bitmap)glyphs.get(String.valueOf(lower.charAt(i)));
         if(lookedUp[i] == null) {
            lookedUp[i] = (Bitmap)glyphs.get(" ");
         }
      }

      Bitmap[] line = lookedUp;

      for(int i = 0; i < line.length; ++i) {
         Bitmap.draw(graphics, line[i], x + offset, y);
         offset += line[i].image.getWidth();
         ++offset;
      }

   }
}
