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
 * Builds the suv1 mesh like CarModel: 108 position shorts and 108 normal bytes give 36
 * vertices, matching 72 texture shorts / 2 and 12 strips of 3.
 */
public final class Suv1Model extends ModelBase
{

    public Suv1Model(String textures[])
    {
        this.textures = textures;
        try
        {
            vertexCoords = FloatingText.computeSize(Suv1Model.loadVertices());
            short vertices[] = Suv1Model.loadVertices();
            VertexArray vertexArray = new VertexArray(vertices.length / 3, 3, 2);
            vertexArray.set(0, vertices.length / 3, vertices);
            byte normals[] = ResourceLoader.loadByteArray("/models/suv1/normals.dat", 108);
            VertexArray normalsArray = new VertexArray(normals.length / 3, 3, 1);
            normalsArray.set(0, normals.length / 3, normals);
            short texCoords[] = Suv1Model.loadTexCoords();
            VertexArray uvArray = new VertexArray(texCoords.length / 2, 2, 2);
            uvArray.set(0, texCoords.length / 2, texCoords);
            vertexBuffer = new VertexBuffer();
            float scaleBias[] = {
                0.003921569F, 0.003921569F, 0.003921569F
            };
            vertexBuffer.setPositions(vertexArray, 0.007843138F, scaleBias);
            vertexBuffer.setNormals(normalsArray);
            vertexBuffer.setTexCoords(0, uvArray, 0.003921569F, null);
            int indices[] = ResourceLoader.loadIntArray("/models/suv1/strip.dat", 12);
            indexBuffer = new TriangleStripArray(0, indices);
            appearances = new Appearance[this.textures.length];
            for(int i = 0; i < this.textures.length; i++)
            {
                Appearance appearance = new Appearance();
                GameImage g = new GameImage(this.textures[i]);
                Image2D texImage = new Image2D(99, g.image.getWidth(), g.image.getHeight());
                texImage.set(0, 0, g.image.getWidth(), g.image.getHeight(), GameImage.getRGBBytes(g));
                Texture2D texture = new Texture2D(texImage);
                appearance.setTexture(0, texture);
                texture.setFiltering(208, 210);
                texture.setWrapping(240, 240);
                texture.setBlending(228);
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
        catch(Exception error)
        {
            return;
        }
        return;
    }

    private static short[] loadTexCoords()
    {
        short[] texCoords=ResourceLoader.loadShortArray("/models/suv1/texture.dat",72);
        for (int i = 1; i < texCoords.length; i+=2) 
        {
            texCoords[i]=(short)(255-texCoords[i]);
        }
        return texCoords;
    }

    private static short[] loadVertices()
    {
        return ResourceLoader.loadShortArray("/models/suv1/vertices.dat",108);
    }
}
