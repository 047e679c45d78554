/*
 * Builds M3G mesh data for the suv4 model from resources under /models/suv4. It fills the
 * ModelBase fields size, vertexBuffer and indexBuffer, plus one Appearance per texture path.
 * Positions and normals share a vertex count, texture coordinates come in (u, v) pairs with v
 * flipped, and a triangle-strip array indexes them. Any exception is swallowed, so the fields that
 * were not yet assigned stay unset.
 */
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

public final class Suv4Model extends ModelBase
{
    public Suv4Model(String[] textures)
    {
        this.textures = textures;
        
        try
        { size = FloatingText.computeSize(loadVertices());
            short[] vertices_v = loadVertices();
            // Three 16-bit components per position, so the vertex count is the array length / 3;
            // 1530 values would give 510 vertices.
            VertexArray vertices = new VertexArray(vertices_v.length / 3, 3, 2);
            vertices.set(0, vertices_v.length / 3, vertices_v);
            byte[] normals_v = ResourceLoader.loadByteArray("/models/suv4/normals.dat", 1530);
            // Normals use one byte per component, three per vertex.
            VertexArray normals = new VertexArray(normals_v.length / 3, 3, 1);
            normals.set(0, normals_v.length / 3, normals_v);
            short[] texCoords_v = loadTexCoords();
            VertexArray texCoords = new VertexArray(texCoords_v.length / 2, 2, 2);
            texCoords.set(0, texCoords_v.length / 2, texCoords_v);
            vertexBuffer = new VertexBuffer();
            // scale is about 1/255, so a stored texture coordinate of 255 becomes about 1.0.
            float scale = 0.003921569F;
            float bias[] = { 0.003921569F, 0.003921569F, 0.003921569F };
            // Positions use a scale of about 2/255 and a bias of about 1/255 on each axis.
            vertexBuffer.setPositions(vertices, 0.007843138F, bias);
            vertexBuffer.setNormals(normals);
            vertexBuffer.setTexCoords(0, texCoords, scale, null);
            // Strips start at vertex 0, and their lengths are read from strip.dat.
            indexBuffer = new TriangleStripArray(0, ResourceLoader.loadIntArray("/models/suv4/strip.dat", 170));
            
            appearances = new Appearance[textures.length];
            // appearances[i] is built from textures[i], so both arrays have the same length and
            // order.
            for (int i = 0; i < textures.length; i++)
            {
                GameImage texture = new GameImage(textures[i]);
                // The GameImage pixels are copied as RGB bytes into an Image2D of the same width
                // and height.
                Image2D image = new Image2D(99, texture.image.getWidth(), texture.image.getHeight());
                image.set(0, 0, texture.image.getWidth(), texture.image.getHeight(), GameImage.getRGBBytes(texture));
                Texture2D texture2d = new Texture2D(image);
                texture2d.setFiltering(208, 210);
                texture2d.setWrapping(240, 240);
                texture2d.setBlending(228);
                Appearance appearance = new Appearance();
                appearance.setTexture(0, texture2d);
                Material material = new Material();
                material.setColor(1024, -1);
                material.setColor(4096, 0);
                material.setColor(2048, -5987164);
                material.setColor(8192, 0);
                material.setShininess(1.0F);
                appearance.setMaterial(material);
                PolygonMode polygonMode = new PolygonMode();
                polygonMode.setCulling(160);
                appearance.setPolygonMode(polygonMode);
                appearances[i] = appearance;
            }
        }
        catch (Exception e)
        {}
    }
    
    private static short[] loadTexCoords()
    {
        short texCoords[] =
            ResourceLoader.loadShortArray("/models/suv4/texture.dat", 1020);
        // Flip the V coordinate of every texture coordinate pair
        for (int i = 1; i < texCoords.length; i += 2)
            texCoords[i] = (short) (255 - texCoords[i]);

        // Example: a stored v of 200 becomes 55, and u values at even indices are left unchanged.
        return texCoords;
    }

    private static short[] loadVertices()
    {
        return ResourceLoader.loadShortArray("/models/suv4/vertices.dat", 1530);
    }
}
