/*
 * Builds a textured, alpha-blended mesh from bundled resource files. Positions, normals, texture
 * coordinates and a triangle-strip index list go into one vertex buffer, and one appearance is
 * made for each texture path given. The measured size of the positions is stored with the model.
 */
package unnamed;

import com.taltavik.game.ResourceLoader;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class BikeShadowModel extends ModelBase {
    public BikeShadowModel(String[] texturePaths) {
        this.textures = texturePaths;

        try {
            // The vertex data is loaded twice: one copy is measured into size, the other
            // is handed to the VertexArray.
            this.size = FloatingText.computeSize(createVertices());
            short[] positions = createVertices();
            // Each position is three shorts (component size 2), so the vertex count is the length
            // over 3: 243 values would give 81 vertices.
            VertexArray positionArray = new VertexArray(positions.length / 3, 3, 2);
            positionArray.set(0, positions.length / 3, positions);
            byte[] normals = ResourceLoader.loadByteArray("/models/bikeshadow/normals.dat", 243);
            // Normals use one byte per component.
            VertexArray normalArray = new VertexArray(normals.length / 3, 3, 1);
            normalArray.set(0, normals.length / 3, normals);
            short[] texCoords = createTextureCoords();
            VertexArray texCoordArray = new VertexArray(texCoords.length / 2, 2, 2);
            texCoordArray.set(0, texCoords.length / 2, texCoords);
            this.vertexBuffer = new VertexBuffer();
            float[] bias = new float[]{0.003921569F, 0.003921569F, 0.003921569F};
            // Positions are scaled by 2/255 and shifted by 1/255 on each axis, so a stored 255
            // ends up at about 2.004.
            this.vertexBuffer.setPositions(positionArray, 0.007843138F, bias);
            this.vertexBuffer.setNormals(normalArray);
            this.vertexBuffer.setTexCoords(0, texCoordArray, 0.003921569F, (float[])null);
            this.indexBuffer = new TriangleStripArray(0, ResourceLoader.loadIntArray("/models/bikeshadow/strip.dat", 27));
            // There is one appearance per texture path, so an object's appearanceIndex must be
            // less than textures.length.
            this.appearances = new Appearance[this.textures.length];

            // Any failure here is swallowed by the catch below. That can leave vertexBuffer,
            // indexBuffer or appearances null, or only partly filled.
            for(int i = 0; i < this.textures.length; ++i) {
                Appearance[] appearanceArray = this.appearances;
                Image image = Image.createImage(this.textures[i]);
                // Format 99 is Image2D.RGB.
                Image2D image2D = new Image2D(99, image);
                Texture2D texture = new Texture2D(image2D);
                // Base-level nearest filtering, clamped wrapping on both axes and replace blending
                // show each texel as it is, with no mipmaps and no repeats.
                texture.setFiltering(208, 210);
                texture.setWrapping(240, 240);
                texture.setBlending(228);
                Appearance appearance = new Appearance();
                appearance.setTexture(0, texture);
                Material material = new Material();
                // Ambient and emissive colors are black; diffuse and specular get packed colors.
                material.setColor(1024, 0);
                material.setColor(4096, 0);
                material.setColor(2048, -5987164);
                material.setColor(8192, 8421504);
                material.setShininess(96.07843F);
                appearance.setMaterial(material);
                CompositingMode compositingMode = new CompositingMode();
                // Alpha blending with a 0.1 alpha threshold drops nearly transparent fragments,
                // and back faces are culled.
                compositingMode.setBlending(64);
                compositingMode.setAlphaThreshold(0.1F);
                appearance.setCompositingMode(compositingMode);
                PolygonMode polygonMode = new PolygonMode();
                polygonMode.setCulling(160);
                appearance.setPolygonMode(polygonMode);
                appearanceArray[i] = appearance;
            }
        } catch (Exception e) {
        }

    }

    private static short[] createTextureCoords() {
        short[] coords = ResourceLoader.loadShortArray("/models/bikeshadow/texture.dat", 162);

        // Flip the V coordinate of every texture coordinate pair.
        for(int i = 1; i < coords.length; i += 2) {
            // For example, a stored 0 becomes 255 and 200 becomes 55, so the values stay within 0
            // to 255 for the 1/255 scale.
            coords[i] = (short)(255 - coords[i]);
        }

        return coords;
    }

    private static short[] createVertices() {
        return ResourceLoader.loadShortArray("/models/bikeshadow/vertices.dat", 243);
    }
}
