/*
 * Builds an M3G mesh for the truck from resource files, following the same steps as the road mesh.
 * It differs in two ways: texture coordinates are read from a file, and each texture is copied
 * byte by byte into an Image2D. Positions, normals and texture coordinates feed one VertexBuffer,
 * strip lengths feed a TriangleStripArray, and one Appearance is made per texture path. Exceptions
 * during construction are swallowed.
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

public final class TruckModel extends ModelBase
{
    public TruckModel(final String[] textures) {
        this.textures = textures;
        try {
            this.size = FloatingText.computeSize(loadVertices());
            final short[] vertices = loadVertices();
            final VertexArray vertexArray = new VertexArray(vertices.length / 3, 3, 2);
            vertexArray.set(0, vertices.length / 3, vertices);
            final byte[] normals = ResourceLoader.loadByteArray("/models/truck/normals.dat", 2772);
            final VertexArray vertexArray2 = new VertexArray(normals.length / 3, 3, 1);
            vertexArray2.set(0, normals.length / 3, normals);
            // Two shorts per vertex. After the flip below, a stored v of 40 becomes 215, and
            // setTexCoords then applies the 1/255 scale.
            final short[] texCoords = ResourceLoader.loadShortArray("/models/truck/texture.dat", 1848);
            // flip the V coordinate of each (u, v) pair
            for (int i = 1; i < texCoords.length; i += 2) {
                texCoords[i] = (short)(255 - texCoords[i]);
            }
            final VertexArray vertexArray3 = new VertexArray(texCoords.length / 2, 2, 2);
            vertexArray3.set(0, texCoords.length / 2, texCoords);
            (this.vertexBuffer = new VertexBuffer()).setPositions(vertexArray, 0.0078431377f, new float[] { 0.003921569f, 0.003921569f, 0.003921569f });
            this.vertexBuffer.setNormals(vertexArray2);
            this.vertexBuffer.setTexCoords(0, vertexArray3, 0.003921569f, null);
            this.indexBuffer = new TriangleStripArray(0, ResourceLoader.loadIntArray("/models/truck/strip.dat", 308));
            this.appearances = new Appearance[this.textures.length];
            for (int j = 0; j < this.textures.length; ++j) {
                final Appearance[] appearances = this.appearances;
                final int n = j;
                final String s = this.textures[j];
                final GameImage gameImage = new GameImage(s);
                // Sized from the loaded image and filled from getRGBBytes; for the RGB format 99,
                // M3G expects three bytes per pixel, width times height times three in all.
                final Image2D image2D = new Image2D(99, gameImage.image.getWidth(), gameImage.image.getHeight());
                image2D.set(0, 0, gameImage.image.getWidth(), gameImage.image.getHeight(), GameImage.getRGBBytes(gameImage));
                final Texture2D tex2D = new Texture2D(image2D);
                tex2D.setFiltering(208, 210);
                tex2D.setWrapping(240, 240);
                tex2D.setBlending(228);
                final Appearance app = new Appearance();
                app.setTexture(0, tex2D);
                final Material mat = new Material();
                mat.setColor(1024, -1);
                mat.setColor(4096, 0);
                // Diffuse 0xFF7B7B7B and specular 0xE6E6E6 with shininess 1.0: a darker diffuse
                // and a broader highlight than the road material.
                mat.setColor(2048, -8684677);
                mat.setColor(8192, 15132390);
                mat.setShininess(1.0f);
                app.setMaterial(mat);
                final PolygonMode polyMode = new PolygonMode();
                polyMode.setCulling(160);
                app.setPolygonMode(polyMode);
                appearances[n] = app;
            }
        }
        catch (Exception ex) {}
    }
    
    private static short[] loadVertices() {
        return ResourceLoader.loadShortArray("/models/truck/vertices.dat", 2772);
    }
}
