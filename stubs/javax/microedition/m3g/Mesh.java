// Stand-in for the M3G renderer (JSR 184): one vertex buffer, one submesh and its appearance.
package javax.microedition.m3g;

public class Mesh extends Node {
    final VertexBuffer vertices;
    final IndexBuffer submesh;
    final Appearance appearance;

    /**
     * Nulls are kept here; M3G throws NullPointerException for a null vertex or index buffer.
     */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this.vertices = vertices;
        this.submesh = submesh;
        this.appearance = appearance;
    }

    public Appearance getAppearance(int index) {
        if (index != 0) throw new IndexOutOfBoundsException();
        return appearance;
    }
}
