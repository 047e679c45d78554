package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game; GameCanvas routes updates, painting and input to the current one.
 */
abstract class Screen
{
  public abstract void update();
  public abstract void paint(Graphics g);
  public abstract void keyPressed(int keyCode);
  public abstract void keyReleased(int keyCode);
  public abstract void pointerPressed(int x, int y);
  /**
   * Gets no coordinates, so the position is only known from pointerPressed.
   */
  public abstract void pointerReleased();
  public abstract void pause();
  public abstract void resume();
  public abstract void onBackKey();
  public abstract void dispose();
}
