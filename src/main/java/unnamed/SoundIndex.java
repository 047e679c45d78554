/*
 * The keys are Integer objects because Hashtable keys must be objects; since matching is by value,
 * new Integer(3) also finds CRASH's entry.
 */
package unnamed;

/**
 * Keys of the race sounds in SoundManager.cache.
 */
public final class SoundIndex {
  public static final Integer RUN = new Integer(0);
  public static final Integer SKID = new Integer(1);
  public static final Integer SPEEDUP = new Integer(2);
  public static final Integer CRASH = new Integer(3);
  public static final Integer IDLE = new Integer(4);
  public static final Integer SCORE = new Integer(5);
}
