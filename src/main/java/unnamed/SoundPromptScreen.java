/*
 * Shows a white logo splash for about five seconds, then a black screen asking whether to enable
 * sound, with yes and no images in the bottom corners. The constructor starts a background thread
 * that only waits out the delay and sets splashDone. paint, key and pointer handlers read that
 * flag to decide what to draw and whether to react. Key codes 101 and 102 choose yes and no, taps
 * near the images are turned into those codes, and chosen stops a second choice from opening the
 * main menu again.
 */
package unnamed;

import com.taltavik.game.GameImage;
import com.taltavik.game.GameMIDlet;
import com.taltavik.game.PlatformService;

import javax.microedition.lcdui.Graphics;

final class SoundPromptScreen extends Screen implements Runnable {
    /**
     * Set by the first choice; after that paint draws nothing and all input except back is
     * ignored.
     */
    private boolean chosen = false;
    private volatile boolean splashDone = false;
    private GameImage musicImage;
    private GameImage yesImage;
    private GameImage noImage;
    private GameImage logoImage;
    private GameCanvas callback;

    SoundPromptScreen(GameCanvas callback) {
        this.callback = callback;
        this.musicImage = PlatformService.loadImage("/music.png");
        this.yesImage = PlatformService.loadImage("/yes.png");
        this.noImage = PlatformService.loadImage("/no.png");
        this.logoImage = PlatformService.loadImage("/company_logo.png");
        (new Thread(this)).start();
    }

    public final void run() {
        long startTime = System.currentTimeMillis();

        // Keep the logo splash on screen for five seconds before asking about sound.
        while(System.currentTimeMillis() - startTime < 5000L) {
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }

        // This flag is set on the timer thread and read by paint and input handlers on other
        // threads, so it is volatile.
        this.splashDone = true;
    }

    public final void pointerReleased() {
    }

    public final void paint(Graphics graphics) {
        if (chosen) return;
        if (!this.splashDone) {
            GameImage.fillRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 255, 255, 255);
            GameImage.draw(graphics, logoImage, GameCanvas.screenWidth / 2 - logoImage.image.getWidth() / 2, GameCanvas.screenHeight / 2 - logoImage.image.getHeight() / 2);
        } else {
            GameImage.fillRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, 0, 0);
            GameImage.draw(graphics, musicImage, GameCanvas.screenWidth / 2 - musicImage.image.getWidth() / 2, GameCanvas.screenHeight / 2 - musicImage.image.getHeight() / 2 - GameCanvas.screenHeight / 5);
            TextRenderer.drawText("Enable sounds?", graphics, GameCanvas.screenWidth / 2 - TextRenderer.getTextWidth("Enable Sounds?") / 2, GameCanvas.screenHeight / 2);
            // Yes sits flush in the bottom-left corner and no in the bottom-right, matching the
            // touch areas in pointerPressed.
            GameImage.draw(graphics, yesImage, 0, GameCanvas.screenHeight - yesImage.image.getHeight());
            GameImage.draw(graphics, noImage, GameCanvas.screenWidth - noImage.image.getWidth(), GameCanvas.screenHeight - yesImage.image.getHeight());
        }

    }

    public final void keyPressed(int keyCode) {
        if (!this.splashDone) return;
        if (chosen) return;
        // 101 enables sound and 102 disables it; any other key does nothing.
        if (keyCode == 101) {
            chosen = true;
            callback.openMainMenu(true);
            System.out.println("sound enabled");
        } else if (keyCode == 102) {
            chosen = true;
            callback.openMainMenu(false);
            System.out.println("sound disabled");
        }

    }

    public final void keyReleased(int keyCode) {
    }

    public final void pointerPressed(int x, int y) {
        if (chosen) return;
        if (!this.splashDone) return;
        // Touch areas are one and a half times the size of the yes/no images in the bottom corners.
        if (x <= this.yesImage.image.getWidth() * 3 / 2 && y >= GameCanvas.screenHeight - this.yesImage.image.getHeight() * 3 / 2) {
            this.keyPressed(101);
        } else if (x >= GameCanvas.screenWidth - this.noImage.image.getWidth() * 3 / 2 && y >= GameCanvas.screenHeight - this.noImage.image.getHeight() * 3 / 2) {
            this.keyPressed(102);
        }

    }

    public final void pause() {
    }

    public final void update() {
    }

    public final void resume() {
    }

    /**
     * Back exits at any time, even during the splash or after a choice.
     */
    public final void onBackKey() {
        GameMIDlet.instance.exit();
    }

    /**
     * Drops the image references that paint draws, so paint must not run after this.
     */
    public final void dispose() {
        this.logoImage = null;
        this.noImage = null;
        this.yesImage = null;
        this.musicImage = null;
    }
}
