/*
 * Shows a black exit screen with a centred house-ad image and wrapped ad text, then leaves the
 * game through one of several paths. Every path first calls controller.save() and then
 * GameMIDlet.instance.exit(). The paths that open AdScreen2.houseAdLink wait one second between
 * opening the link and exiting. Touch devices get a close icon in the top-right corner. Other
 * devices get two text labels along the bottom edge, and input comes through keyPressed codes 101
 * and 102.
 */
package unnamed;

import com.taltavik.game.AdScreen2;
import com.taltavik.game.GameImage;
import com.taltavik.game.GameMIDlet;
import com.taltavik.game.PlatformService;

import javax.microedition.lcdui.Graphics;

final class ExitScreen extends Screen {
  private GameImage closeIcon;
  private GameCanvas controller;
  
  
  public final void pointerReleased() {}
  
  public final void pause() {}
  
  public final void resume() {}
  
  public final void dispose() {}
  
  ExitScreen(GameCanvas controller) {
    this.controller = controller;
    closeIcon = new GameImage("/close");
  }
  
  public final void update() {}
  
  public final void paint(Graphics g) {
    GameImage.fillRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, 0, 0);
    // The image is centred on both axes: x = screenWidth/2 - width/2, so a 100 px wide image on a
    // 240 px screen starts at x = 70.
    if (AdScreen2.houseAdImage != null) {
      GameImage.drawImage(g, AdScreen2.houseAdImage, GameCanvas.screenWidth / 2 - AdScreen2.houseAdImage.getWidth() / 2, GameCanvas.screenHeight / 2 - AdScreen2.houseAdImage.getHeight() / 2);
    }
    // Text that is blank after trim() is neither drawn nor hit-tested. houseAdText must not be
    // null here.
    if (!AdScreen2.houseAdText.trim().equals("")) {
      if (AdScreen2.houseAdImage != null) {
        // The text starts right under the image's bottom edge, in a column 8/10 of the screen wide
        // with a 1/10 left margin (on a 240 px screen, x = 24 and width = 192).
        GameImage.drawWrappedText(g, AdScreen2.houseAdText, GameCanvas.screenWidth / 10, GameCanvas.screenHeight / 2 + AdScreen2.houseAdImage.getHeight() / 2, GameCanvas.screenWidth * 8 / 10); } else {
        // With no image, the text block is centred vertically, using half of its wrapped height at
        // the same column width.
        GameImage.drawWrappedText(g, AdScreen2.houseAdText, GameCanvas.screenWidth / 10, GameCanvas.screenHeight / 2 - GameImage.getWrappedTextHeight(AdScreen2.houseAdText, GameCanvas.screenWidth * 8 / 10) / 2, GameCanvas.screenWidth * 8 / 10);
      }
    }
    if (GameMIDlet.instance.isTouchSupported()) {
      // The icon sits flush with the top-right corner, and pointerPressed tests exactly this box.
      GameImage.draw(g, closeIcon, GameCanvas.screenWidth - closeIcon.image.getWidth(), 0);
    } else {
      TextRenderer.drawText(" Go", g, 0, GameCanvas.screenHeight - TextRenderer.getTextHeight());
      TextRenderer.drawText("Exit", g, GameCanvas.screenWidth - TextRenderer.getTextWidth("Exit "), GameCanvas.screenHeight - TextRenderer.getTextHeight());
    }
  }
  
  public final void keyPressed(int key) {
    // Key 101 saves, opens the ad link and exits after the pause. Key 102 saves and exits without
    // opening the link. Any other key does nothing.
    if (key == 101) {
      controller.save();
      PlatformService.openURL(AdScreen2.houseAdLink);
      try {
        // Pauses one second after openURL and before exit. An interrupt or other exception is
        // ignored, and exit still runs.
        Thread.sleep(1000L);
      }
      catch (Exception e) {}
      
      GameMIDlet.instance.exit(); return;
    }
    if (key == 102) {
      controller.save();
      GameMIDlet.instance.exit(); return;
    }
  }
  
  public final void keyReleased(int key) {}
  
  /**
   * Hit areas match the layout in paint. The close icon is checked first and returns at once.
   */
  public final void pointerPressed(int x, int y) {
    // The test has no right or top bound, because the icon touches both screen edges.
    if ((x >= GameCanvas.screenWidth - closeIcon.image.getWidth()) && (y <= closeIcon.image.getHeight())) {
      controller.save();
      GameMIDlet.instance.exit();
      return;
    }
    // Uses the same centred rectangle as paint, with both edges counted as hits.
    if ((AdScreen2.houseAdImage != null) && (x >= GameCanvas.screenWidth / 2 - AdScreen2.houseAdImage.getWidth() / 2) && (x <= GameCanvas.screenWidth / 2 - AdScreen2.houseAdImage.getWidth() / 2 + AdScreen2.houseAdImage.getWidth()) && (y >= GameCanvas.screenHeight / 2 - AdScreen2.houseAdImage.getHeight() / 2) && (y <= GameCanvas.screenHeight / 2 - AdScreen2.houseAdImage.getHeight() / 2 + AdScreen2.houseAdImage.getHeight())) {
      controller.save();
      PlatformService.openURL(AdScreen2.houseAdLink);
      try {
        Thread.sleep(1000L);
      }
      catch (Exception e) {}
      
      GameMIDlet.instance.exit();
    }
    if (!AdScreen2.houseAdText.trim().equals("")) {
      if (AdScreen2.houseAdImage != null) {
        // Only y is tested, so a tap anywhere across the row band covered by the text below the
        // image counts.
        if ((y >= GameCanvas.screenHeight / 2 + AdScreen2.houseAdImage.getHeight() / 2) && (y <= GameCanvas.screenHeight / 2 + AdScreen2.houseAdImage.getHeight() / 2 + GameImage.getWrappedTextHeight(AdScreen2.houseAdText, GameCanvas.screenWidth * 8 / 10))) {
          controller.save();
          PlatformService.openURL(AdScreen2.houseAdLink);
          try {
            Thread.sleep(1000L);
          }
          catch (Exception e) {}
          
          GameMIDlet.instance.exit();
        }
      } else if ((y >= GameCanvas.screenHeight / 2 - GameImage.getWrappedTextHeight(AdScreen2.houseAdText, GameCanvas.screenWidth * 8 / 10) / 2) && (y <= GameCanvas.screenHeight / 2 + GameImage.getWrappedTextHeight(AdScreen2.houseAdText, GameCanvas.screenWidth * 8 / 10) / 2)) {
        controller.save();
        PlatformService.openURL(AdScreen2.houseAdLink);
        try {
          Thread.sleep(1000L);
        }
      catch (Exception e) {}
      GameMIDlet.instance.exit();
      }
    }
  }
  

  
  /**
   * The back key saves and exits but never opens the ad link.
   */
  public final void onBackKey() {
    controller.save();
    GameMIDlet.instance.exit();
  }
}
