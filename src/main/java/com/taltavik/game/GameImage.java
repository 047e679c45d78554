package com.taltavik.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A PNG resource loaded as an lcdui Image, and the drawing helpers the screens share.
 */
public class GameImage {

    public Image image;

    /**
     * The name may leave out the leading "/" and the ".png"; on failure image stays null.
     */
    public GameImage(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.endsWith(".png")) {
            path = path + ".png";
        }
        try {
            image = Image.createImage(path);
        } catch (Exception ex) {
            System.out.println("errorImageLoad->GameImage:" + path + " " + ex);
        }
    }

    public static void draw(Graphics g, GameImage img, int x, int y) {
        g.drawImage(img.image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int r, int gr, int b) {
        g.setColor(r, gr, b);
        g.fillRect(x, y, w, h);
    }

    /**
     * Breaks the text at spaces into lines no wider than width; a longer word keeps a line of its own.
     */
    public static Vector wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        // The <= lets the text after the last space, even an empty one, be taken as a word; empty
        // text then adds nothing and yields an empty Vector.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            start = end + 1;
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        return lines;
    }

    public static void drawWrappedText(Graphics g, String text, int x, int y, int width) {
        Font font = Font.getDefaultFont();
        g.setFont(font);
        g.setColor(255, 255, 255);
        Vector lines = wrapText(text, font, width);
        for (int i = 0; i < lines.size(); i++) {
            // Lines step down by the font height, e.g. 16 px gives y, y + 16, y + 32.
            g.drawString((String) lines.elementAt(i), x, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public static int getWrappedTextHeight(String text, int width) {
        Font font = Font.getDefaultFont();
        // Uses the same font and wrapping as drawWrappedText, so it matches the drawn height: 3
        // lines at 16 px give 48.
        return wrapText(text, font, width).size() * font.getHeight();
    }

    /**
     * The pixels as R, G, B bytes row by row, the layout Image2D.RGB takes.
     */
    public static byte[] getRGBBytes(GameImage img) {
        int w = img.image.getWidth();
        int h = img.image.getHeight();
        int[] argb = new int[w * h];
        img.image.getRGB(argb, 0, w, 0, 0, w, h);
        byte[] rgb = new byte[w * h * 3];
        for (int i = 0; i < argb.length; i++) {
            // Alpha is dropped; each cast keeps the low 8 bits, so 0xFF336699 gives 0x33, 0x66,
            // 0x99.
            rgb[i * 3] = (byte) (argb[i] >> 16);
            rgb[i * 3 + 1] = (byte) (argb[i] >> 8);
            rgb[i * 3 + 2] = (byte) argb[i];
        }
        return rgb;
    }
}
