/*
 * Shows a full-screen advertisement whose image, text and link come from static fields of
 * AdScreen2, with a yes button in the bottom-left corner and a no button in the bottom-right. Key
 * presses and taps either open the ad link through PlatformService.openURL and then return to the
 * game through GameMIDlet.instance.backFromAd, or return without opening it. The dismissed flag is
 * set by the first choice made through keys or taps. After that, paint draws nothing and further
 * keys and taps are ignored, so those inputs open the link at most once.
 */
package com.taltavik.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class AdScreen extends Canvas implements CommandListener {

    private boolean dismissed = false;
    GameImage yesImage;
    GameImage noImage;

    /**
     * Image load failures are only printed, which leaves the button fields null.
     */
    AdScreen() {
        try {
            yesImage = new GameImage("/yes.png");
            noImage = new GameImage("/no.png");
        } catch (Exception e) {
            System.out.println("gover error:093n" + e);
        }
        setFullScreenMode(true);
        // A Back command is added only on touch devices, and its handler returns to the game.
        if (hasPointerEvents()) {

            addCommand(new Command("Back", Command.BACK, 1));
            setCommandListener(this);
        }
    }

    @Override
    public final void paint(Graphics g) {
        if (dismissed) {
            return;
        }
        GameImage.fillRect(g, 0, 0, getWidth(), getHeight(), 0, 0, 0);
        if (AdScreen2.adImage != null) {
            // The ad image is centred: on a 240 by 320 screen a 100 by 80 image lands at x = 120 -
            // 50 = 70 and y = 160 - 40 = 120.
            GameImage.drawImage(g, AdScreen2.adImage, getWidth() / 2 - AdScreen2.adImage.getWidth() / 2, getHeight() / 2 - AdScreen2.adImage.getHeight() / 2);
        }
        if (!AdScreen2.adText.trim().equals("")) {
            if (AdScreen2.adImage != null) {

                // With an image, the text starts right under the image's bottom edge. The margin
                // is a tenth of the width and the wrap width is eight tenths, so a 240-pixel-wide
                // screen gives x = 24 and width 1920 / 10 = 192.
                GameImage.drawWrappedText(g, AdScreen2.adText, (getWidth() / 10), getHeight() / 2 + AdScreen2.adImage.getHeight() / 2, ((getWidth() << 3) / 10));
            } else {

                // Without an image, the text block is centred vertically by subtracting half its
                // wrapped height from the screen middle.
                GameImage.drawWrappedText(g, AdScreen2.adText, (getWidth() / 10), getHeight() / 2 - GameImage.getWrappedTextHeight(AdScreen2.adText, ((getWidth() << 3) / 10)) / 2, ((getWidth() << 3) / 10));
            }
        }
        g.setColor(255, 255, 255);
        g.drawString("Advt", getWidth() / 2 - Font.getDefaultFont().stringWidth("Advt") / 2, (getHeight() / 10), 0);
        // The buttons sit flush with the bottom corners, placed by their image sizes.
        GameImage.draw(g, yesImage, 0, getHeight() - yesImage.image.getHeight());
        GameImage.draw(g, noImage, getWidth() - noImage.image.getWidth(), getHeight() - yesImage.image.getHeight());
    }

    @Override
    public final void keyPressed(int ke) {
        if (dismissed) {
            return;
        }
        // 5, centre and left soft keys open the ad; right soft key and 1 skip it
        if (ke == KEY_NUM5 || ke == -5 || ke == -6 || ke == -10) {
            // dismissed is set before openURL and backFromAd, so any later key or tap returns at
            // once.
            dismissed = true;
            PlatformService.openURL(AdScreen2.adLink);
            GameMIDlet.instance.backFromAd();
        } else if (ke == -7 || ke == KEY_NUM1) {
            dismissed = true;
            GameMIDlet.instance.backFromAd();
        }
    }

    @Override
    public final void keyRepeated(int i) {
    }

    @Override
    public final void pointerDragged(int i, int j) {
    }

    @Override
    public final void hideNotify() {
    }

    @Override
    public final void showNotify() {
    }

    @Override
    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) {
            GameMIDlet.instance.backFromAd();
        }
    }

    public final void pointerPressed(int x, int y) {
        if (dismissed) {
            return;
        }
        // Each button's hit zone is one and a half times its image in width and height, measured
        // from its corner. A 40 by 40 yes image accepts taps with x up to 60 and y within 60
        // pixels of the bottom. The checks run in the order yes, no, image, text, so a tap on a
        // button never reaches the ad areas.
        if (x <= yesImage.image.getWidth() * 3 / 2 && y >= getHeight() - yesImage.image.getHeight() * 3 / 2) {
            // Button taps are routed through keyPressed so they share its open-and-return
            // handling.
            keyPressed(Canvas.KEY_NUM5);
            return;
        }
        if (x >= getWidth() - noImage.image.getWidth() * 3 / 2 && y >= getHeight() - noImage.image.getHeight() * 3 / 2) {
            keyPressed(-7);
            return;
        }
        if (AdScreen2.adImage != null) {
            // This is the same rectangle that paint uses for the centred image.
            if (x >= getWidth() / 2 - AdScreen2.adImage.getWidth() / 2 && x <= getWidth() / 2 - AdScreen2.adImage.getWidth() / 2 + AdScreen2.adImage.getWidth() && y >= getHeight() / 2 - AdScreen2.adImage.getHeight() / 2 && y <= getHeight() / 2 - AdScreen2.adImage.getHeight() / 2 + AdScreen2.adImage.getHeight()) {
                dismissed = true;
                PlatformService.openURL(AdScreen2.adLink);
                GameMIDlet.instance.backFromAd();
                return;
            }
        }
        if (!AdScreen2.adText.trim().equals("")) {
            if (AdScreen2.adImage != null) {
                // Only y is tested for the text, so a tap anywhere across the width of the text
                // band opens the link. With an image, the band runs from the image's bottom edge
                // down by the wrapped text height.
                if (y >= getHeight() / 2 + AdScreen2.adImage.getHeight() / 2 && y <= getHeight() / 2 + AdScreen2.adImage.getHeight() / 2 + GameImage.getWrappedTextHeight(AdScreen2.adText, ((getWidth() << 3) / 10))) {
                    dismissed = true;
                    PlatformService.openURL(AdScreen2.adLink);
                    GameMIDlet.instance.backFromAd();
                    return;
                }
            } else {
                if (y >= getHeight() / 2 - GameImage.getWrappedTextHeight(AdScreen2.adText, ((getWidth() << 3) / 10)) / 2 && y <= getHeight() / 2 + GameImage.getWrappedTextHeight(AdScreen2.adText, ((getWidth() << 3) / 10)) / 2) {
                    dismissed = true;
                    PlatformService.openURL(AdScreen2.adLink);
                    GameMIDlet.instance.backFromAd();
                    return;
                }
            }
        }
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void keyReleased(int i) {
    }
}
