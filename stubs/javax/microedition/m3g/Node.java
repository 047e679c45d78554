// Stand-in for the M3G renderer (JSR 184): the scene-graph node settings the game sets.
package javax.microedition.m3g;

public abstract class Node {
    float alphaFactor = 1;
    boolean picking = true;

    /**
     * No range check here; M3G throws IllegalArgumentException outside 0 to 1.
     */
    public void setAlphaFactor(float alphaFactor) { this.alphaFactor = alphaFactor; }

    public void setPickingEnable(boolean enable) { picking = enable; }
}
