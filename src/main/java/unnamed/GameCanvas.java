/*
 * Routes the game loop, input and lifecycle calls to whichever Screen is current. It also switches
 * that screen as the player moves between the sound prompt, main menu, race, high scores and exit
 * screens. currentCanvas is static shared state: every routed method reads it, and each transition
 * sets it before or after disposing the screen it leaves; while it is null, calls are logged
 * instead of forwarded. initialize must run before routing starts, because it loads the saved
 * settings and creates the first screen. Settings and the top score are stored in SaveStore under
 * five keys, and checkFrameRate can switch the race into a stored slow mode.
 */
package unnamed;

import com.taltavik.game.AdScreen2;
import com.taltavik.game.GameImage;
import com.taltavik.game.GameMIDlet;
import com.taltavik.game.PlatformService;
import com.taltavik.game.SaveStore;
import com.taltavik.game.SoundPlayer;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas
{

  /**
   * Null between screens and after slow-device detection; the routed methods then only print a log
   * line.
   */
  private static Screen currentCanvas;
  /**
   * Kept so each transition can dispose the screen it leaves; each field is set to null after its
   * dispose.
   */
  private Screen startScreen, mainMenu, gameScreen, highScores, exitScreen;
  
  static int volume;
  private static int unlockedLevels;
  static int topScore;
  public static String topName;
  static double tiltRange = 20;
  static double tiltInput;
  static int screenWidth, screenHeight;
  public static boolean accelerometerAvailable = false;
  private static boolean accelerometerStarted = false;
  /**
   * Set by the constructor and passed to every Screen constructor, so screens can call back into
   * this object.
   */
  private static GameCanvas instance;
  public boolean loading;
  public boolean slowDevice;
  /**
   * slowFrames is a net count of slow frames minus other frames; fastFrames counts faster frames
   * and latches at -1, as checkFrameRate shows.
   */
  private int slowFrames, fastFrames;
  int maxPlayers = 3;
  boolean supportsMixing = false;
  GameImage helpImage;
  private SoundPlayer clickSound;

  /**
   * These defaults are what save() writes on a first run, before initialize reads them back.
   */
  public GameCanvas()
  {
    instance = this;
    volume = 100;
    unlockedLevels = 1;
    topScore = 0;
    topName = "Player";
    loading = false;
    tiltInput = 0.0;
    slowFrames = fastFrames = 0;
  }


  public final void initialize()
  {
    if (GameMIDlet.instance.overlay != null)
    {
      GameMIDlet.instance.overlay.marginX=25;
    }
    if (GameMIDlet.instance.overlay != null)
    {
      GameMIDlet.instance.overlay.marginY=25;
    }
    screenWidth = GameMIDlet.getWidth();
    screenHeight = GameMIDlet.getHeight();
    
    // A missing volume record marks a first run: save() writes the constructor's defaults so that
    // the four reads below find values.
    if (SaveStore.instance.getValue("volume") == null)
    {
      save();
    }
    
    // Integer.parseInt throws NumberFormatException if a stored value is not a decimal number.
    unlockedLevels = Integer.parseInt(SaveStore.instance.getValue("unlockedLevels"));
      topName = SaveStore.instance.getValue("topName");
      topScore = Integer.parseInt(SaveStore.instance.getValue("topScore"));
      slowDevice = SaveStore.instance.getValue("slowDevice").equals("true");

    maxPlayers = SoundPlayer.countAvailablePlayers();
    // The property is trimmed and lower-cased, so " True " counts as true; a missing property
    // means false.
    String supportsMixingStr = System.getProperty("supports.mixing");
    if (supportsMixingStr != null)
    {
      supportsMixing = supportsMixingStr.trim().toLowerCase().equals("true");
    }
    else
    {
      supportsMixing = false;
    }

    // Without at least six players and mixing support, clickSound stays null and playClickSound
    // does nothing.
    if(maxPlayers>=6 && supportsMixing)
      clickSound =  new SoundPlayer("/audio/click",1);

    // created for their side effects only
    new TextRenderer();
    new BitmapFont();

    startScreen = new SoundPromptScreen(instance);
    currentCanvas = startScreen;
    // paint uses this flag to pick the help image, and the race starters use it to decide whether
    // to start the sensor.
    accelerometerAvailable=GameMIDlet.instance.isAccelerometerAvailable();

  }

  public static void update()
  {
    if (currentCanvas != null)
      currentCanvas.update();
    else
      System.out.println((new StringBuffer()).append("Game.update:->").append("currentCanvas null").toString());
  }

  /**
   * While loading is set, the help image and a centred "Loading" label replace the current screen;
   * the image is created on the first such frame and reused after that.
   */
  public final void paint(Graphics g)
  {
    if(loading)
    {
      if(helpImage==null)
      {
        if(accelerometerAvailable)
          helpImage = new GameImage("help");
        else
          helpImage = new GameImage("help_keys");

      }
      GameImage.draw(g,helpImage,0,0);
      // The label is centred by half its width and sits one glyph height, measured on "0", above
      // the bottom edge; on a 240-wide screen a 60-pixel label starts at x 90.
      BitmapFont.drawText("Loading",g,screenWidth/2-BitmapFont.measureWidth("Loading")/2,screenHeight-(((GameImage)BitmapFont.glyphs.get("0")).image.getHeight()));
      return;
    }
    if (currentCanvas != null)
      currentCanvas.paint(g);
    else
      System.out.println((new StringBuffer()).append("Game.paint:->").append("currentCanvas null").toString());
  }

  public static void pointerPressed(int x, int y)
  {
    if (currentCanvas != null)
      currentCanvas.pointerPressed(x, y);
    else
      System.out.println((new StringBuffer()).append("Game.pointerPressed:->").append("currentCanvas null").toString());
  }


  public static void pointerReleased()
  {
    if (currentCanvas != null)
      currentCanvas.pointerReleased();
    else
      System.out.println((new StringBuffer()).append("Game.pointerReleased:->").append("currentCanvas null").toString());
  }


  /**
   * Unlike the other routes it forwards nothing to the screen; it only logs when no screen is set.
   */
  public static void pointerDragged()
  {
    if (currentCanvas == null)
      System.out.println((new StringBuffer()).append("Game.pointerDragged:->").append("currentCanvas null").toString());
  }


  public static void keyDown(int keyCode)
  {
    if (currentCanvas != null)
      currentCanvas.keyPressed(keyCode);
    else
      System.out.println((new StringBuffer()).append("Game.keyPressed:->").append("currentCanvas null").toString());
  }


  public static void keyUp(int keyCode)
  {
    if (currentCanvas != null)
      currentCanvas.keyReleased(keyCode);
    else
      System.out.println((new StringBuffer()).append("Game.keyReleased:->").append("currentCanvas null").toString());
  }


  /**
   * Like pointerDragged, it only logs and forwards no key repeat.
   */
  public static void repeatKey()
  {
    if (currentCanvas == null)
      System.out.println((new StringBuffer()).append("Game.keyRepeated:->").append("currentCanvas null").toString());
  }


  public static void pause()
  {
    if (currentCanvas != null)
      currentCanvas.pause();
    else
      System.out.println((new StringBuffer()).append("Game.pause:->").append("currentCanvas null").toString());
  }


  public static void resume()
  {
    if (currentCanvas != null)
      currentCanvas.resume();
    else
      System.out.println((new StringBuffer()).append("Game.resume:->").append("currentCanvas null").toString());
  }


  public static void onBackKey()
  {
    if (currentCanvas != null)
      currentCanvas.onBackKey();
    else
      System.out.println((new StringBuffer()).append("Game.onBackKey:->").append("currentCanvas null").toString());
  }

  /**
   * A blank or all-space name saves nothing. '|' becomes a space before trimming, so " A|B " is
   * stored as "A B", and the stored score is the race score truncated to int.
   */
  public static void saveTopScore(String name)
  {
    if(name.trim().equals(""))
      return;
    topName=name;
    topName=name.replace('|',' ');
    topName=topName.trim();
    SaveStore.saveRecords("topName", topName);
    topScore = (int)BikeScene.score;
    SaveStore.saveRecords("topScore", String.valueOf(topScore));
  }

  /**
   * Builds a score-feed request that carries the score as a query value and opens it through
   * PlatformService.
   */
  public static void postScore(int mScore)
  {
    String mURL = "http://scores.example/fbPost/bike3d_score_feed.php?id=YOUR_FEED_ID&value=" + mScore + "&user=" + "YOUR_FEED_USER";
    PlatformService.openURL(mURL);
  }

  // Writes the five settings from their current values: on a first run, and before the exit screen
  // leaves.
  final void save()
  {
    // Each value is turned to text with StringBuffer, so slowDevice is stored as "true" or
    // "false", the form that initialize compares against.
    SaveStore.saveRecords("volume", new StringBuffer().append(volume).toString());
    SaveStore.saveRecords("unlockedLevels", new StringBuffer().append(unlockedLevels).toString());
    SaveStore.saveRecords("topName", new StringBuffer().append(topName).toString());
    SaveStore.saveRecords("topScore", new StringBuffer().append(topScore).toString());
    SaveStore.saveRecords("slowDevice", new StringBuffer().append(slowDevice).toString());
  }

  public final void exitGame()
  {
    // The exit screen is only shown when a house ad is loaded and its link is not "noAd";
    // otherwise the MIDlet exits at once. The menu or the race it leaves is disposed.
    if(AdScreen2.houseAdLoaded && !AdScreen2.houseAdLink.equals("noAd"))
    {
      exitScreen = new ExitScreen(instance);
      currentCanvas = exitScreen;
      // When no menu is open the race must exist, because its dispose is called in that case.
      if(mainMenu!=null) mainMenu.dispose(); else gameScreen.dispose();
      mainMenu=null;
    }
    else
    {
    GameMIDlet.instance.exit();
  }
  }

  /**
   * Stays silent when volume is 0 or when the click player was never created.
   */
  public final void playClickSound()
  {
    if(volume != 0 && clickSound!=null)
      clickSound.play();
  }

  /**
   * ratePercent is the last frame's rate as a percentage of GameScreen's target rate, so 100 is
   * on time.
   */
  public final void checkFrameRate(int ratePercent)
  {
    // Frames are counted only on a device not yet marked slow, while the race is the current
    // screen and its state is 401. For example, 30 frames at 50% followed by 40 at 70% leave
    // slowFrames at -10 and fastFrames at 40.
    if(slowDevice)
      return;
    if(currentCanvas!=gameScreen || gameScreen==null)
      return;
    if(((RaceScreen)gameScreen).state!=401)
      return;
    // Below 60% counts toward slow mode. Exactly the 75th net slow frame nulls currentCanvas,
    // which halts update and paint routing, and shows the message.
    if(ratePercent<60)
    {
      slowFrames++;
      if(slowFrames==75)
      {
        currentCanvas = null;
        GameMIDlet.instance.showMessageBox("Slow device detected","This game is running slow on your device. Some features will be "
                                                               +"disabled to boost performance. Game will restart.");
      }
    }
    else if(fastFrames!=-1 && ratePercent<90)
    {
      // From 60% to 89%, until latched, each frame undoes one slow frame and counts a fast one.
      // 75 fast frames latch fastFrames at -1 and zero the race's renderHints once.
      slowFrames--;
      fastFrames++;
      if(fastFrames==75)
      {
        fastFrames = -1;
        ((RaceScreen)gameScreen).renderHints = 0;
      }
    }
    else
    {
      // At 90% and above, or once latched, slowFrames keeps dropping with no floor. 100 such
      // frames put it at -100, so 175 slow frames are then needed to reach 75.
      slowFrames--;
      if(fastFrames!=-1)
        fastFrames--;
    }
  }

  /**
   * Stores the slow flag first, then rebuilds the race. currentCanvas stays null while the old
   * race is disposed and the new one is built, so no routed call reaches the disposed race.
   */
  public final void restartInSlowMode()
  {
    slowDevice = true;
    SaveStore.saveRecords("slowDevice", "true");

    currentCanvas = null;
    gameScreen.dispose();
    gameScreen=null;
    gameScreen = new RaceScreen(instance);
    // accelerometerStarted stops the sensor from being started a second time across races.
    if(accelerometerAvailable && accelerometerStarted==false)
    {
      GameMIDlet.instance.startAccelerometer();
      accelerometerStarted = true;
    }
    currentCanvas = gameScreen;        
  }

  /**
   * soundOn is the prompt's answer; declining stores volume 0 at once. The prompt screen is
   * disposed only after the menu has become current.
   */
  public final void openMainMenu(boolean soundOn)
  {
    if(!soundOn)
    {
      volume=0;
      SaveStore.saveRecords("volume", new StringBuffer().append(volume).toString());
    }
    mainMenu = new MainMenuScreen(instance);
    currentCanvas = mainMenu;
    startScreen.dispose();
    startScreen = null;
  }

  public final void startGame()
  {
    gameScreen = new RaceScreen(instance);
    if(accelerometerAvailable && accelerometerStarted==false)
    {
      GameMIDlet.instance.startAccelerometer();
      accelerometerStarted = true;
    }
    // The platform is told the game has started before the race becomes the current screen.
    GameMIDlet.instance.onGameStarted();
    currentCanvas = gameScreen;
    // mainMenu must be non-null here, as in showHighScores.
    mainMenu.dispose();
    mainMenu=null;
  }

  public final void showHighScores()    //start high scores page
  {
    highScores = new HiScoresScreen(instance);
    currentCanvas = highScores;
    mainMenu.dispose();
          mainMenu=null;
  }

  final void returnToMainMenu()    //back to main menu from the race
  {
    // Nulling the screen first keeps update and paint away from the race while it is disposed; the
    // new menu becomes current before the ad is shown.
    currentCanvas = null;
    gameScreen.dispose();
    gameScreen=null;
    GameMIDlet.instance.onGameEnded();
    mainMenu = new MainMenuScreen(instance);
    currentCanvas = mainMenu;
    GameMIDlet.instance.showAd();
    
  }

  final void closeHighScores()      //back to the race if one is running, else to the main menu
  {
    if(gameScreen!=null)
     currentCanvas=gameScreen;
    else
    {
      mainMenu = new MainMenuScreen(instance);
      currentCanvas = mainMenu;
    }
    // highScores must be non-null here, because its dispose is called unconditionally.
    highScores.dispose();
    highScores=null;
  }

  /**
   * The race is left alive and undisposed, so closeHighScores can return to it.
   */
  final void showHighScoresInGame()
  {
      highScores = new HiScoresScreen(instance);
      currentCanvas = highScores;
  }
}
