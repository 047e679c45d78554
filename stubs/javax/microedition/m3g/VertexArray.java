// Stand-in for the M3G renderer (JSR 184): per-vertex components stored as set.
package javax.microedition.m3g;

public class VertexArray {
    final int numComponents, componentSize;
    final short[] values;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        this.numComponents = numComponents;
        this.componentSize = componentSize;
        values = new short[numVertices * numComponents];
    }

    /**
     * There is no componentSize check; M3G requires size 2 here and size 1 for bytes.
     */
    public void set(int firstVertex, int numVertices, short[] values) {
        System.arraycopy(values, 0, this.values, firstVertex * numComponents, numVertices * numComponents);
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
        for (int i = 0; i < numVertices * numComponents; i++) this.values[firstVertex * numComponents + i] = values[i];
    }
}
