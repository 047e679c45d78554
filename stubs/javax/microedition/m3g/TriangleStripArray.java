// Stand-in for the M3G renderer (JSR 184): implicit strip indices from firstIndex, strip lengths as given.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    final int firstIndex;
    final int[] stripLengths;

    /**
     * Strip lengths are not checked here; M3G rejects lengths below 3.
     */
    public TriangleStripArray(int firstIndex, int[] stripLengths) {
        this.firstIndex = firstIndex;
        this.stripLengths = (int[]) stripLengths.clone();
    }
}
