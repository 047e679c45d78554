/*
 * Builds M3G mesh data for the tunnel-gate model from resources under /models/tunnelgate, using
 * the same vertex format and ModelBase fields as Suv4Model. Textures are loaded as lcdui Images
 * and passed directly to Image2D, without copying RGB bytes through GameImage. Each Appearance
 * gets a material with a grey specular colour. Any exception is swallowed, so the fields that were
 * not yet assigned stay unset.
 */
package unnamed;

import com.taltavik.game.ResourceLoader;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class TunnelGateModel extends ModelBase
{
    /**
     * Same layout as Suv4Model, but with tunnelgate resources and a shinier, specular material.
     */
    public TunnelGateModel(String[] textures)
    {
        this.textures = textures;
        
        try
        { size = FloatingText.computeSize(loadVertices());
            short[] vertices_v = loadVertices();
            // Three 16-bit components per position, so the vertex count is the array length / 3;
            // 738 values would give 246 vertices.
            VertexArray vertices = new VertexArray(vertices_v.length / 3, 3, 2);
            vertices.set(0, vertices_v.length / 3, vertices_v);
            byte[] normals_v = ResourceLoader.loadByteArray("/models/tunnelgate/normals.dat", 738);
            // One byte per normal component, three per vertex, matching the position count.
            VertexArray normals = new VertexArray(normals_v.length / 3, 3, 1);
            normals.set(0, normals_v.length / 3, normals_v);
            short[] texCoords_v = loadTexCoords();
            VertexArray texCoords = new VertexArray(texCoords_v.length / 2, 2, 2);
            texCoords.set(0, texCoords_v.length / 2, texCoords_v);
            vertexBuffer = new VertexBuffer();
            float scale = 0.003921569F;
            float bias[] = { 0.003921569F, 0.003921569F, 0.003921569F };
            // The position scale of about 2/255 and bias of about 1/255 match Suv4Model, so the
            // stored integers map into the same range.
            vertexBuffer.setPositions(vertices, 0.007843138F, bias);
            vertexBuffer.setNormals(normals);
            vertexBuffer.setTexCoords(0, texCoords, scale, null);
            // Strips start at vertex 0, and their lengths come from this model's strip.dat.
            indexBuffer = new TriangleStripArray(0, ResourceLoader.loadIntArray("/models/tunnelgate/strip.dat", 82));
            
            appearances = new Appearance[textures.length];
            for (int i = 0; i < textures.length; i++)
            {
                // textures[i] is used as a resource path for Image.createImage. A missing image
                // throws, which ends the whole constructor early through the catch.
                Image textureImage = Image.createImage(textures[i]);
                Image2D image = new Image2D(99, textureImage);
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
                // Sets a grey specular colour with shininess near 96, unlike the Suv4Model
                // material.
                material.setColor(8192, 8421504);
                material.setShininess(96.07843F);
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
            ResourceLoader.loadShortArray(
                    "/models/tunnelgate/texture.dat", 492);
        // Flip the V coordinate of every texture coordinate pair
        for (int i = 1; i < texCoords.length; i += 2)
            texCoords[i] = (short) (255 - texCoords[i]);

        // Example: a stored v of 0 becomes 255, and u values at even indices are left unchanged.
        return texCoords;
    }

    private static short[] loadVertices()
    {
        return ResourceLoader.loadShortArray(
                "/models/tunnelgate/vertices.dat", 738);
    }
}
