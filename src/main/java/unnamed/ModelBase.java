package unnamed;

import com.taltavik.game.GameImage;
import com.taltavik.game.ResourceLoader;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * What every model builds: its texture paths, the box size of its positions (from
 * FloatingText.computeSize), the vertex buffer and strips, and one Appearance per texture.
 */
public abstract class ModelBase
{
    public String[] textures;
    public float[] size;
    public VertexBuffer vertexBuffer;
    public TriangleStripArray indexBuffer;
    public Appearance[] appearances;

    /**
     * Builds a model from /models/<name>/: count position shorts and count normal
     * bytes, count * 2 / 3 texture shorts and count / 9 strips of 3.
     */
    protected final void load(String name, int count)
    {
        try
        {
            // computeSize gets its own read of vertices.dat; the array below is a second read.
            size = FloatingText.computeSize(loadVertices(name, count));
            short vertices[] = loadVertices(name, count);
            // 3 components of 2 bytes (short) each; count must be a multiple of 3.
            VertexArray vertexArray = new VertexArray(vertices.length / 3, 3, 2);
            vertexArray.set(0, vertices.length / 3, vertices);
            byte normals[] = ResourceLoader.loadByteArray("/models/" + name + "/normals.dat", count);
            // Byte normals use 1 byte per component; M3G maps them onto about -1..1.
            VertexArray normalsArray = new VertexArray(normals.length / 3, 3, 1);
            normalsArray.set(0, normals.length / 3, normals);
            // count * 2 / 3 shorts hold one U, V pair per vertex: 108 gives 72.
            short texCoords[] = loadTexCoords(name, count);
            VertexArray uvArray = new VertexArray(texCoords.length / 2, 2, 2);
            uvArray.set(0, texCoords.length / 2, texCoords);
            vertexBuffer = new VertexBuffer();
            // Positions decode as value * 2/255 + 1/255 on each axis (0.007843138 and
            // 0.003921569), so 255 becomes about 2.0039.
            float scaleBias[] = {
                0.003921569F, 0.003921569F, 0.003921569F
            };
            vertexBuffer.setPositions(vertexArray, 0.007843138F, scaleBias);
            vertexBuffer.setNormals(normalsArray);
            // Texture coordinates are scaled by 1/255, so 0..255 maps to 0.0..1.0.
            vertexBuffer.setTexCoords(0, uvArray, 0.003921569F, null);
            // The count / 9 ints are strip lengths, and the strips use implicit indices starting
            // at vertex 0.
            int indices[] = ResourceLoader.loadIntArray("/models/" + name + "/strip.dat", count / 9);
            // Strip lengths must sum to the vertex count, e.g. 12 strips of 3 for 36 vertices; a
            // strip of 3 is one triangle.
            indexBuffer = new TriangleStripArray(0, indices);
            // Subclasses set textures before calling load.
            appearances = new Appearance[this.textures.length];
            for(int i = 0; i < this.textures.length; i++)
            {
                Appearance appearance = new Appearance();
                GameImage g = new GameImage(this.textures[i]);
                // The textures carry no alpha.
                Image2D texImage = new Image2D(Image2D.RGB, g.image.getWidth(), g.image.getHeight());
                texImage.set(0, 0, g.image.getWidth(), g.image.getHeight(), GameImage.getRGBBytes(g));
                // M3G needs power-of-two texture sizes; any other size throws here and ends the
                // loop through the catch.
                Texture2D texture = new Texture2D(texImage);
                appearance.setTexture(0, texture);
                // Base level only, no mipmaps; nearest texel, no filtering.
                texture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
                texture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
                // REPLACE takes the fragment color from the texture alone.
                texture.setBlending(Texture2D.FUNC_REPLACE);
                Material material = new Material();
                // Ambient is opaque white. Emissive and specular are zero, so shininess has no
                // visible effect.
                material.setColor(Material.AMBIENT, -1);
                material.setColor(Material.EMISSIVE, 0);
                // As ARGB 0xFFA4A4A4: opaque grey, 164 per channel.
                material.setColor(Material.DIFFUSE, -5987164);
                material.setColor(Material.SPECULAR, 0);
                material.setShininess(1.0F);

                appearance.setMaterial(material);
                PolygonMode polygonMode = new PolygonMode();
                // Back faces are culled, so strip winding decides which side of each triangle
                // shows.
                polygonMode.setCulling(PolygonMode.CULL_BACK);

                appearance.setPolygonMode(polygonMode);
                appearances[i] = appearance;
            }

        }
        catch(Exception error)
        {
            // Any exception leaves the model with only the fields set before it, and the
            // method still returns normally.
        }
    }

    private static short[] loadTexCoords(String name, int count)
    {
        short[] texCoords=ResourceLoader.loadShortArray("/models/" + name + "/texture.dat", count * 2 / 3);
        for (int i = 1; i < texCoords.length; i+=2) 
        {
            // Every second value is V. 255 - v flips it vertically, so 0 becomes 255, which is 1.0
            // after scaling.
            texCoords[i]=(short)(255-texCoords[i]);
        }
        return texCoords;
    }

    private static short[] loadVertices(String name, int count)
    {
        return ResourceLoader.loadShortArray("/models/" + name + "/vertices.dat", count);
    }
}
