/*
 * Shows the global hi-score table by posting the stored top name and score from a background
 * thread, then reading the reply into name and score arrays. The loading, loadFailed and
 * showingScores flags choose what paint draws. startFetch sets loading, and run clears it and sets
 * either loadFailed or showingScores once the request ends. Key, pointer and back input either
 * retries or calls game.closeHighScores, depending on those flags. dispose drops the arrays and
 * images, and run checks the names array for null before parsing.
 */
package unnamed;

import com.taltavik.game.GameImage;
import com.taltavik.game.PlatformService;
import javax.microedition.lcdui.Graphics;

final class HiScoresScreen extends Screen implements Runnable
{
    private GameCanvas game;
    private GameImage backButtonImage;
    private GameImage retryTextImage;
    private GameImage yesImage;
    private GameImage noImage;
    /**
     * startFetch, each failure branch of run and its success branch all write the three flags
     * together, and each of those sets leaves exactly one flag true.
     */
    private boolean loadFailed;
    private boolean loading;
    private boolean showingScores;
    /**
     * Sized 50, but parseScores fills indices 0 to 29 and paint reads only 0 to 11.
     */
    private String[] scores;
    private String[] names;
    /**
     * Stays "NA" until a reply is parsed; parseScores sets "---" when the stored top name is
     * "Player".
     */
    private String playerRank;
    
    HiScoresScreen(final GameCanvas game) {
        this.backButtonImage = new GameImage("/back_button.png");
        this.retryTextImage = new GameImage("/retryText.png");
        this.yesImage = new GameImage("/yes.png");
        this.noImage = new GameImage("/no.png");
        this.game = game;
        this.loadFailed = false;
        this.loading = true;
        this.showingScores = false;
        this.names = new String[50];
        this.scores = new String[50];
        this.playerRank = "NA";
        // The thread starts at once and reads names and the flags, so those must be assigned
        // before this call.
        this.startFetch();
    }
    
    @Override
    public final void update() {
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        // The state checks below return early, so loading takes priority over loadFailed, which
        // takes priority over showingScores.
        GameImage.fillRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0, 0, 0);
        TextRenderer.drawText("Global hi-scores", graphics, GameCanvas.screenWidth / 2 - TextRenderer.getTextWidth("Global hi-scores") / 2, GameCanvas.screenHeight / 30);
        if (this.loading) {
            TextRenderer.drawText("Loading", graphics, GameCanvas.screenWidth / 2 - TextRenderer.getTextWidth("Loading") / 2, GameCanvas.screenHeight / 2 - TextRenderer.getTextHeight() / 2);
            // While loading, only the back button is offered; pointerPressed accepts taps on it in
            // this state.
            GameImage.draw(graphics, this.backButtonImage, 0, GameCanvas.screenHeight - this.backButtonImage.image.getHeight());
            return;
        }
        if (this.loadFailed) {
            GameImage.draw(graphics, this.retryTextImage, GameCanvas.screenWidth / 2 - this.retryTextImage.image.getWidth() / 2, GameCanvas.screenHeight / 2 - this.retryTextImage.image.getHeight() / 2);
            // pointerPressed forwards taps near yes as key code 101 and taps near no as 102.
            GameImage.draw(graphics, this.yesImage, 0, GameCanvas.screenHeight - this.yesImage.image.getHeight());
            GameImage.draw(graphics, this.noImage, GameCanvas.screenWidth - this.noImage.image.getWidth(), GameCanvas.screenHeight - this.noImage.image.getHeight());
            return;
        }
        if (this.showingScores) {
            GameImage.draw(graphics, this.backButtonImage, 0, GameCanvas.screenHeight - this.backButtonImage.image.getHeight());
            // Only the first 12 of the 30 parsed rows are drawn, 20 pixels apart from y 45, so the
            // last row sits at y 265; the columns are at x 10, 45 and 160.
            for (int i = 0; i < 12; ++i) {
                TextRenderer.drawText(new StringBuffer().append(i + 1).append(".").toString(), graphics, 10, 45 + i * 20);
                TextRenderer.drawText(this.names[i], graphics, 45, 45 + i * 20);
                TextRenderer.drawText(this.scores[i], graphics, 160, 45 + i * 20);
            }
            // Centred like the title, at the screen height minus twice the text height.
            TextRenderer.drawText(new StringBuffer("Your rank: ").append(this.playerRank).toString(), graphics, GameCanvas.screenWidth / 2 - TextRenderer.getTextWidth(new StringBuffer("Your rank: ").append(this.playerRank).toString()) / 2, GameCanvas.screenHeight - (TextRenderer.getTextHeight() << 1));
        }
    }
    
    @Override
    public final void keyPressed(final int keyCode) {
        // Code 101 retries after a failed request and closes the screen in the other states; 102
        // closes only in the failed state, and other codes are ignored.
        if (keyCode == 101) {
            if (this.loadFailed) {
                this.game.playClickSound();
                this.startFetch();
                return;
            }
            this.game.playClickSound();
            this.game.closeHighScores();
        }
        else if (keyCode == 102 && this.loadFailed) {
            this.game.playClickSound();
            this.game.closeHighScores();
        }
    }
    
    @Override
    public final void keyReleased(final int keyCode) {
    }
    
    @Override
    public final void pointerPressed(final int x, final int y) {
        if (this.loading || this.showingScores) {
            // The hit area is larger than the image: x up to 65 and y within twice the back image
            // height of the bottom edge. For example, a height of 320 and an image 30 high accept
            // y of 260 and below.
            if (x <= 65 && y >= GameCanvas.screenHeight - (this.backButtonImage.image.getHeight() << 1)) {
                this.game.playClickSound();
                this.game.closeHighScores();
            }
        }
        else if (this.loadFailed) {
            // Taps within 1.5 times the image size of each corner are forwarded as key codes, so
            // keyPressed holds the logic. For example, a 40 by 20 yes image on a 320-high screen
            // accepts x up to 60 and y from 290.
            if (x <= this.yesImage.image.getWidth() * 3 / 2 && y >= GameCanvas.screenHeight - this.yesImage.image.getHeight() * 3 / 2) {
                this.keyPressed(101);
            }
            else if (x >= GameCanvas.screenWidth - this.noImage.image.getWidth() * 3 / 2 && y >= GameCanvas.screenHeight - this.noImage.image.getHeight() * 3 / 2) {
                this.keyPressed(102);
            }
        }
    }
    
    @Override
    public final void pointerReleased() {
    }
    
    @Override
    public final void pause() {
    }
    
    @Override
    public final void resume() {
    }
    
    @Override
    public final void onBackKey() {
        // Closes in every state, even while the request thread is still running.
        this.game.playClickSound();
        this.game.closeHighScores();
    }
    
    @Override
    public final void dispose() {
        // run tests names for null after its request returns, so nulling it here makes a late
        // reply skip parsing.
        this.names = null;
        this.scores = null;
        this.noImage = null;
        this.yesImage = null;
        this.retryTextImage = null;
        this.backButtonImage = null;
    }
    
    private void startFetch() {
        this.loadFailed = false;
        this.showingScores = false;
        this.loading = true;
        // Each call starts a new thread on this screen; the flags are reset first so paint shows
        // the loading state until run finishes.
        new Thread(this).start();
    }
    
    @Override
    public final void run() {
        String postScore;
        // The endpoint depends on whether an accelerometer was reported. The returned string is
        // the reply parsed below, and a null return is treated as failure.
        if (GameCanvas.accelerometerAvailable) {
            postScore = PlatformService.postScore("http://highscores.example/scores/MotoRacing3D.php", GameCanvas.topName, new StringBuffer().append(GameCanvas.topScore).toString());
        }
        else {
            postScore = PlatformService.postScore("http://highscores.example/scores/MotoRacing3D_NoSensor.php", GameCanvas.topName, new StringBuffer().append(GameCanvas.topScore).toString());
        }
        // the screen may have been released while the request was running
        if (this.names != null) {
            try {
                if (postScore != null) {
                    this.parseScores(postScore);
                }
                else {
                    this.loadFailed = true;
                    this.loading = false;
                    this.showingScores = false;
                }
            }
            catch (Exception ex) {
                // Any exception from parseScores, such as a reply with too few separators, ends
                // here and brings up the retry prompt.
                this.loadFailed = true;
                this.loading = false;
                this.showingScores = false;
            }
        }
        // Also reached when names was null, because startFetch had already cleared loadFailed.
        if (!this.loadFailed) {
            this.showingScores = true;
            this.loading = false;
            this.loadFailed = false;
        }
    }
    
    // response is "name|score|" repeated 30 times, followed by "rank|"
    private void parseScores(final String s) {
        // n marks where the next name starts and beginIndex where its score starts. For
        // "amy|120|...", the first pass takes "amy" from 0 to 3 and "120" from 4 to 7, then moves
        // n to 8.
        int i = 0;
        int n = 0;
        int beginIndex = 0;
        while (i < 30) {
            // A missing separator makes indexOf return -1 and substring throw, which run turns
            // into the failed state; entries filled so far keep their values.
            this.names[i] = s.substring(n, s.indexOf("|", n));
            beginIndex = s.indexOf("|", n) + 1;
            this.scores[i] = s.substring(beginIndex, s.indexOf("|", beginIndex));
            n = s.indexOf("|", beginIndex) + 1;
            ++i;
        }
        // For the name "Player", the rank field at the end of the reply is not read at all.
        if (GameCanvas.topName.equals("Player")) {
            this.playerRank = "---";
            return;
        }
        this.playerRank = s.substring(n, s.indexOf("|", n));
    }
}
