/*
 * Keeps SoundPlayer objects in the shared GameObjectMap cache, keyed by Integer, and creates,
 * unloads, plays or stops them by key. A key with no entry is ignored.
 */
package unnamed;

import com.taltavik.game.GameObjectMap;
import com.taltavik.game.SoundPlayer;

public final class SoundManager {
  public static GameObjectMap cache;
  
  
  /**
   * Does nothing while GameCanvas.volume is 0 or before cache is set; the same guard applies to
   * every method here.
   */
  public static void addEntry(Integer key, String resourceName, int type) {
    if ((GameCanvas.volume == 0) || (cache == null)) { return; }
    cache.put(key, new SoundPlayer(resourceName, type));
  }

  public static void removeEntry(Integer key) {
    if ((GameCanvas.volume == 0)
        || (cache == null)) {
      return;
    }
    SoundPlayer s;
    // Removes the entry straight from the map's table and unloads the player, so startEntry finds
    // nothing for this key until addEntry runs again.
    if ((s = (SoundPlayer) cache.table.remove(key)) != null) {
      s.unload();
    }
  }
  
  public static void startEntry(Integer key) {
    if ((GameCanvas.volume == 0) || (cache == null))
      return;
    SoundPlayer s;
    if ((s = (SoundPlayer)cache.get(key)) != null)
      s.play();
  }
  
  public static void stopEntry(Integer key) {
    if ((GameCanvas.volume == 0) || (cache == null))
      return;
    SoundPlayer s;
    if ((s = (SoundPlayer)cache.get(key)) != null)
      s.stop();
  }
}
