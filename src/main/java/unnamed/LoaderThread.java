/*
 * Loads an ad for one AppLoader on a separate thread. If loading throws, the thread marks the
 * loader failed and wakes the MainCanvas fetch that is waiting on it.
 */
package unnamed;

final class LoaderThread extends Thread {
  private final AppLoader loader;
  
  LoaderThread(AppLoader loader) { this.loader = loader; }
  
  public final void run() {
    try {
      AppLoader.markImageAd(loader);
      AppLoader.loadAd(loader);
    } catch (Exception e) {
      AppLoader.markFailed(loader);
      MainCanvas.getInstance();
      MainCanvas.notifyLoaded();
    }
  }
}
