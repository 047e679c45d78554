package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * What every model builds: its texture paths, the box size of its positions (from
 * FloatingText.computeSize), the vertex buffer and strips, and one Appearance per texture.
 */
public abstract class ModelBase
{
    public String[] textures;
    public float[] vertexCoords;
    public VertexBuffer vertexBuffer;
    public TriangleStripArray indexBuffer;
    public Appearance[] appearances;
}
