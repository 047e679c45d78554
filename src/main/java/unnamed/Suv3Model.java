/*
 * Builds one M3G model from packed resources. Short positions, byte normals and flipped short
 * texture coordinates form a vertex buffer, and strip lengths form the index buffer. Each texture
 * path gets its own lit, textured appearance.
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

public final class Suv3Model extends ModelBase
{

    public Suv3Model(String textures[])
    {
        this.textures = textures;
        try
        {
            // The vertex resource is read twice, once for size and once for the buffer; its 1584
            // shorts hold 528 xyz positions.
            size = FloatingText.computeSize(loadVertices());
            short vertices[] = loadVertices();
            VertexArray vertexArray = new VertexArray(vertices.length / 3, 3, 2);
            vertexArray.set(0, vertices.length / 3, vertices);
            // The 1584 normal bytes and 1056 texture shorts also give 528 vertices each, so the
            // three arrays line up.
            byte normals[] = ResourceLoader.loadByteArray("/models/suv3/normals.dat", 1584);
            VertexArray normalsArray = new VertexArray(normals.length / 3, 3, 1);
            normalsArray.set(0, normals.length / 3, normals);
            short texCoords[] = loadTexCoords();
            VertexArray uvArray = new VertexArray(texCoords.length / 2, 2, 2);
            uvArray.set(0, texCoords.length / 2, texCoords);
            vertexBuffer = new VertexBuffer();
            float scaleBias[] = {
                0.003921569F, 0.003921569F, 0.003921569F
            };
            // Each stored position becomes value * 0.007843138 + 0.003921569, so 255 maps to about
            // 2.004 and 0 maps to about 0.0039.
            vertexBuffer.setPositions(vertexArray, 0.007843138F, scaleBias);
            vertexBuffer.setNormals(normalsArray);
            vertexBuffer.setTexCoords(0, uvArray, 0.003921569F, null);
            // This TriangleStripArray(int, int[]) form reads the 176 ints as strip lengths over
            // consecutive indices starting at 0, so their total must not exceed 528.
            int indices[] = ResourceLoader.loadIntArray("/models/suv3/strip.dat", 176);
            indexBuffer = new TriangleStripArray(0, indices);
            appearances = new Appearance[this.textures.length];
            for(int i = 0; i < this.textures.length; i++)
            {
                Appearance appearance;
                Texture2D texture;
                Image2D texImage;
                GameImage g;
                Material material;
                PolygonMode polygonMode;
                (appearance = new Appearance()).setTexture(0, texture = new Texture2D(texImage = new Image2D(99, (g = new GameImage(this.textures[i])).image.getWidth(), g.image.getHeight())));
                texImage.set(0, 0, g.image.getWidth(), g.image.getHeight(), GameImage.getRGBBytes(g));
                texture.setFiltering(208, 210);
                texture.setWrapping(240, 240);
                texture.setBlending(228);
                (material = new Material()).setColor(1024, -1);
                material.setColor(4096, 0);
                material.setColor(2048, -5987164);
                material.setColor(8192, 0);
                material.setShininess(1.0F);

                appearance.setMaterial(material);
                (polygonMode = new PolygonMode()).setCulling(160);

                appearance.setPolygonMode(polygonMode);
                appearances[i] = appearance;
            }

        }
        catch(Exception error)
        {
            return;
        }
        return;
    }

    private static short[] loadTexCoords()
    {
        // Every second value, the v coordinate of each pair, becomes 255 - v, so after the
        // 0.003921569 scale a stored 0 gives 1.0 and a stored 255 gives 0.0.
        short[] texCoords = ResourceLoader.loadShortArray("/models/suv3/texture.dat",1056);
        for (int i = 1; i < texCoords.length; i+=2)
        {
            texCoords[i] = (short)(255-texCoords[i]);
        }
        return texCoords;
    }

    private static short[] loadVertices()
    {
        return ResourceLoader.loadShortArray("/models/suv3/vertices.dat",1584);
    }
}
