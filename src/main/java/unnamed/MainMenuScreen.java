/*
 * Runs the main menu, which draws a background with About and Help overlays, a muted marker and,
 * on devices without touch, a selector over the chosen item. Touch input is hit-tested against
 * fixed screen regions, while keys move selectedIndex around eight items and activate the current
 * one, and both paths lead to the same actions. The menu music lives in a static player that is
 * reused across menu instances. Toggling music sets GameCanvas.volume to 0 or 100, and dispose
 * saves it. Setting exiting when a game or the high scores start stops all further painting and
 * input on this screen.
 */
package unnamed;

import com.taltavik.game.GameImage;
import com.taltavik.game.GameMIDlet;
import com.taltavik.game.PlatformService;
import com.taltavik.game.SaveStore;
import com.taltavik.game.SoundPlayer;

import javax.microedition.lcdui.Graphics;

final class MainMenuScreen extends Screen {
   private GameCanvas parent;
   private GameImage backgroundImage;
   private GameImage aboutImage;
   private GameImage backButtonImage;
   private GameImage helpImage;
   private GameImage deactivateImage;
   private GameImage selectorImage;
   private boolean exiting;
   private boolean showingAbout;
   private boolean musicOn;
   private boolean showingHelp;
   /**
    * Static, so a later menu restarts the existing player instead of creating a new one.
    */
   private static SoundPlayer menuMusic;
   /**
    * Item numbering matches activateSelected; starting at 2 puts the selector on the start-game
    * item.
    */
   private int selectedIndex = 2;

   public MainMenuScreen(GameCanvas parent) {
      this.parent = parent;
      this.exiting = false;
      if (GameCanvas.volume != 0) {
         this.musicOn = true;
      } else {
         this.musicOn = false;
      }

      this.backgroundImage = new GameImage("/menu.png");
      this.aboutImage = new GameImage("/about.png");
      if (GameCanvas.accelerometerAvailable) {
         this.helpImage = new GameImage("/help.png");
      } else {
         this.helpImage = new GameImage("/help_keys.png");
      }

      this.backButtonImage = new GameImage("/back_button.png");
      this.deactivateImage = new GameImage("/deactivate.png");
      this.selectorImage = new GameImage("/selector.png");
      // Music starts only when the stored volume is non-zero, matching musicOn.
      if (GameCanvas.volume != 0) {
         if (menuMusic != null) {
            menuMusic.restart();
         } else {
            menuMusic = new SoundPlayer("/audio/menu", -1);
         }

         menuMusic.play();
      }

   }

   public final void update() {
   }

   public final void paint(Graphics graphics) {
      // Once exiting is set nothing is drawn, so the next screen's paint takes over.
      if (!this.exiting) {
         GameImage.draw(graphics, this.backgroundImage, 0, 0);
         if (!this.musicOn) {
            GameImage.draw(graphics, this.deactivateImage, 83, 284);
         }

         // The About and Help images are drawn at 0,0 over the background and the muted marker,
         // and the back button is anchored to the bottom edge.
         if (this.showingAbout) {
            GameImage.draw(graphics, this.aboutImage, 0, 0);
            GameImage.draw(graphics, this.backButtonImage, 0, GameCanvas.screenHeight - this.backButtonImage.image.getHeight());
         } else if (this.showingHelp) {
            GameImage.draw(graphics, this.helpImage, 0, 0);
            GameImage.draw(graphics, this.backButtonImage, 0, GameCanvas.screenHeight - this.backButtonImage.image.getHeight());
         }

         // Without touch input the selected item is marked with the selector
         if (!GameMIDlet.instance.isTouchSupported() && !this.showingAbout && !this.showingHelp) {
            Graphics target = graphics;
            MainMenuScreen menu = this;
            switch(this.selectedIndex) {
            case 1:
               GameImage.draw(target, menu.selectorImage, 180, 7);
               return;
            case 2:
               GameImage.draw(target, menu.selectorImage, 60, 140);
               return;
            case 3:
               GameImage.draw(target, menu.selectorImage, 0, 300);
               return;
            case 4:
               GameImage.draw(target, menu.selectorImage, 34, 300);
               return;
            case 5:
               GameImage.draw(target, menu.selectorImage, 70, 300);
               return;
            case 6:
               GameImage.draw(target, menu.selectorImage, 105, 300);
               return;
            case 7:
               GameImage.draw(target, menu.selectorImage, 144, 300);
               return;
            case 8:
               GameImage.draw(target, menu.selectorImage, 182, 300);
               return;
            default:
               return;
            }
         }
      }

   }

   public final void keyPressed(int key) {
      if (!this.exiting) {
         // Keys 101 and 102 activate the selection, but only on devices without touch.
         if (key != 101) {
            if (key != 102) {
               // Keys 115 and 117 move forward and 114 and 116 move back; the index wraps, so
               // moving forward from 8 gives 1 and moving back from 1 gives 8.
               if (key != 115 && key != 117) {
                  if (key == 114 || key == 116) {
                     --this.selectedIndex;
                     if (this.selectedIndex <= 0) {
                        this.selectedIndex = 8;
                     }
                  }
               } else {
                  ++this.selectedIndex;
                  if (this.selectedIndex > 8) {
                     this.selectedIndex = 1;
                     return;
                  }
               }
            } else if (!GameMIDlet.instance.isTouchSupported()) {
               this.activateSelected();
            }
         } else if (!GameMIDlet.instance.isTouchSupported()) {
            this.activateSelected();
         }

      }
   }

   public final void keyReleased(int key) {
   }

   public final void pointerPressed(int x, int y) {
      if (!this.exiting) {
         // Scales y onto a 400-high layout with truncation; for example, a touch at y 280 becomes
         // 350, the top of the bottom bar, while 279 becomes 348.
         y = y * 400 / 320;
         // The top-right corner exits from any state, including while an overlay is shown.
         if (x >= 200 && y <= 40) {
            this.parent.playClickSound();
            this.parent.exitGame();
         } else if (!this.showingAbout && !this.showingHelp || x > 50 || y < 350) {
            // The bottom-bar regions share their edges, and the first test wins, so x = 43 opens
            // About rather than Help.
            if (x <= 43 && y >= 350) {
               this.parent.playClickSound();
               this.showingAbout = true;
            } else if (x >= 43 && x <= 81 && y >= 350) {
               this.parent.playClickSound();
               this.showingHelp = true;
            } else if (x >= 81 && x <= 118 && y >= 350) {
               // Muting stops and unloads the player without a click, while unmuting plays the
               // click before restarting or creating the player.
               if (this.musicOn) {
                  this.musicOn = false;
                  menuMusic.stop();
                  menuMusic.unload();
                  GameCanvas.volume = 0;
               } else {
                  this.parent.playClickSound();
                  this.musicOn = true;
                  if (menuMusic != null) {
                     menuMusic.restart();
                  } else {
                     menuMusic = new SoundPlayer("/audio/menu", -1);
                  }

                  menuMusic.play();
                  // Volume is only ever set to 0 or 100 on this screen, and dispose saves
                  // it.
                  GameCanvas.volume = 100;
               }
            } else if (x >= 118 && x <= 156 && y >= 350) {
               this.parent.playClickSound();
               PlatformService.openURL("http://gamestudio.example/fb/facebook.php");
            } else if (x >= 156 && x <= 194 && y >= 350) {
               this.parent.playClickSound();
               GameMIDlet.instance.showFeedbackForm();
            } else if (x >= 194 && y >= 350) {
               this.parent.playClickSound();
               this.exiting = true;
               this.parent.showHighScores();
            } else if (x >= 70 && x <= 170 && y >= 130 && y <= 230) {
               this.parent.playClickSound();
               this.exiting = true;
               this.parent.startGame();
            }
         } else if (this.showingAbout) {
            this.parent.playClickSound();
            this.showingAbout = false;
         } else if (this.showingHelp) {
            this.parent.playClickSound();
            this.showingHelp = false;
         }

      }
   }

   public final void pointerReleased() {
   }

   public final void pause() {
      // Both pause and resume check the volume, so a muted menu does not start playing again on
      // resume.
      if (menuMusic != null && GameCanvas.volume != 0) {
         menuMusic.stop();
      }

   }

   public final void resume() {
      if (menuMusic != null && GameCanvas.volume != 0) {
         menuMusic.play();
      }

   }

   /**
    * Closing an overlay with the back key plays no click, unlike closing it by touch or
    * activation.
    */
   public final void onBackKey() {
      if (!this.showingAbout && !this.showingHelp) {
         this.parent.playClickSound();
         this.parent.exitGame();
      } else {
         this.showingHelp = false;
         this.showingAbout = false;
      }
   }

   /**
    * Sets the volume from musicOn before saving it, then stores it as a decimal string under
    * "volume"; for example, music on saves "100".
    */
   public final void dispose() {
      if (this.musicOn) {
         GameCanvas.volume = 100;
      } else {
         GameCanvas.volume = 0;
      }

      if (menuMusic != null) {
         menuMusic.stop();
         menuMusic.unload();
      }

      this.deactivateImage = null;
      this.backButtonImage = null;
      this.helpImage = null;
      this.aboutImage = null;
      this.backgroundImage = null;
      SaveStore.saveRecords("volume", new StringBuffer().append(GameCanvas.volume).toString());
   }

   /**
    * The cases mirror the touch regions in pointerPressed; while an overlay is shown, any
    * activation only closes it.
    */
   private void activateSelected() {
      if (!this.showingAbout && !this.showingHelp) {
         switch(this.selectedIndex) {
         case 1:
            this.parent.playClickSound();
            this.parent.exitGame();
            break;
         case 2:
            this.parent.playClickSound();
            this.exiting = true;
            this.parent.startGame();
            break;
         case 3:
            this.showingAbout = true;
            this.parent.playClickSound();
            break;
         case 4:
            this.showingHelp = true;
            this.parent.playClickSound();
            break;
         case 5:
            // Same toggle as the touch handler: mute unloads the player, and unmute reuses or
            // creates it and sets volume to 100.
            if (this.musicOn) {
               this.musicOn = false;
               menuMusic.stop();
               menuMusic.unload();
               GameCanvas.volume = 0;
            } else {
               this.parent.playClickSound();
               this.musicOn = true;
               if (menuMusic != null) {
                  menuMusic.restart();
               } else {
                  menuMusic = new SoundPlayer("/audio/menu", -1);
               }

               menuMusic.play();
               GameCanvas.volume = 100;
            }
            break;
         case 6:
            this.parent.playClickSound();
            PlatformService.openURL("http://gamestudio.example/fb/facebook.php");
            break;
         case 7:
            this.parent.playClickSound();
            GameMIDlet.instance.showFeedbackForm();
            break;
         case 8:
            this.parent.playClickSound();
            this.exiting = true;
            this.parent.showHighScores();
         }
      } else {
         this.showingHelp = false;
         this.showingAbout = false;
         this.parent.playClickSound();
      }

   }
}
