/*
 * Builds an M3G mesh for the road from bundled resources. Positions and normals come from data
 * files, texture coordinates from a built-in table, and strip lengths from a strip file. One
 * Appearance is made per texture path, each with the same sampling, material and culling, so the
 * one geometry can be drawn with any of the given textures. The results go into the inherited
 * vertexBuffer, indexBuffer, appearances and size fields. Any exception during construction is
 * caught and discarded, so fields assigned before the failure keep their values and later ones
 * stay unset.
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

public final class RoadModel extends ModelBase
{
    public RoadModel(final String[] textures) {
        this.textures = textures;
        try {
            // Vertices are loaded twice: one copy goes to size and a separate one to the
            // vertex array.
            this.size = FloatingText.computeSize(loadVertices());
            // Three shorts per vertex, hence component size 2 bytes. The count of length / 3 has
            // to match the normal and texture-coordinate counts below.
            final short[] vertices = loadVertices();
            final VertexArray vertexArray = new VertexArray(vertices.length / 3, 3, 2);
            vertexArray.set(0, vertices.length / 3, vertices);
            // Normals are signed bytes, three per vertex, hence component size 1.
            final byte[] normals = ResourceLoader.loadByteArray("/models/road/normals.dat", 540);
            final VertexArray vertexArray2 = new VertexArray(normals.length / 3, 3, 1);
            vertexArray2.set(0, normals.length / 3, normals);
            // A freshly built table of 360 values, which is 180 (u, v) pairs.
            final short[] texCoords = buildTexCoords();
            final VertexArray vertexArray3 = new VertexArray(texCoords.length / 2, 2, 2);
            vertexArray3.set(0, texCoords.length / 2, texCoords);
            (this.vertexBuffer = new VertexBuffer()).setPositions(vertexArray, 0.0078431377f, new float[] { 0.003921569f, 0.003921569f, 0.003921569f });
            // setPositions scales by 2/255 with a bias of 1/255 on each axis, so a stored 127
            // becomes 1.0 and -128 becomes -1.0.
            this.vertexBuffer.setNormals(vertexArray2);
            // Scale 1/255 with a null bias, which M3G treats as zero, so stored values 0 to 255
            // map to 0.0 to 1.0.
            this.vertexBuffer.setTexCoords(0, vertexArray3, 0.003921569f, null);
            // With first index 0, the strips use consecutive implicit indices. Each loaded int is
            // the length of one strip, and together the lengths must not exceed the vertex count.
            this.indexBuffer = new TriangleStripArray(0, ResourceLoader.loadIntArray("/models/road/strip.dat", 60));
            // Each Appearance sits at the same index as its path in textures.
            this.appearances = new Appearance[this.textures.length];
            for (int j = 0; j < this.textures.length; ++j) {
                final Appearance[] appearances = this.appearances;
                final int n = j;
                // The MIDP Image goes straight into an Image2D of format 99, which is RGB, so any
                // alpha in the file is dropped.
                final Image image = Image.createImage(this.textures[j]);
                final Image2D image2D = new Image2D(99, image);
                final Texture2D tex2D = new Texture2D(image2D);
                // 208 and 210 select base-level-only, nearest-neighbour sampling; 240 clamps both
                // axes, so coordinates outside 0 to 1 repeat the edge texels.
                tex2D.setFiltering(208, 210);
                tex2D.setWrapping(240, 240);
                // Replace blending, as in every other model: the texture is drawn as it is, unlit.
                tex2D.setBlending(228);
                final Appearance app = new Appearance();
                app.setTexture(0, tex2D);
                final Material mat = new Material();
                // Colours are ARGB: ambient 0xFFFFFFFF, emissive 0, diffuse 0xFFA4A4A4 and
                // specular 0x808080. Shininess is 96.08 on M3G's 0 to 128 scale.
                mat.setColor(1024, -1);
                mat.setColor(4096, 0);
                mat.setColor(2048, -5987164);
                mat.setColor(8192, 8421504);
                mat.setShininess(96.07843f);
                app.setMaterial(mat);
                final PolygonMode polyMode = new PolygonMode();
                // 160 is back-face culling, so only front faces are drawn.
                polyMode.setCulling(160);
                app.setPolygonMode(polyMode);
                appearances[n] = app;
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Each call returns a new array, so a caller can modify the result without affecting later
     * calls.
     */
    private static short[] buildTexCoords() {
        final short[] array = {
            64,
            168,
            76,
            211,
            76,
            168,
            64,
            168,
            64,
            211,
            76,
            211,
            64,
            124,
            76,
            168,
            76,
            124,
            64,
            124,
            64,
            168,
            76,
            168,
            64,
            81,
            76,
            124,
            76,
            81,
            64,
            81,
            64,
            124,
            76,
            124,
            197,
            123,
            195,
            80,
            195,
            123,
            197,
            123,
            197,
            80,
            195,
            80,
            197,
            168,
            195,
            123,
            195,
            168,
            197,
            168,
            197,
            123,
            195,
            123,
            197,
            212,
            195,
            168,
            195,
            212,
            197,
            212,
            197,
            168,
            195,
            168,
            197,
            255,
            195,
            212,
            195,
            255,
            197,
            255,
            197,
            212,
            195,
            212,
            59,
            168,
            62,
            211,
            62,
            168,
            59,
            168,
            59,
            211,
            62,
            211,
            59,
            124,
            62,
            168,
            62,
            124,
            59,
            124,
            59,
            168,
            62,
            168,
            59,
            81,
            62,
            124,
            62,
            81,
            59,
            81,
            59,
            124,
            62,
            124,
            200,
            124,
            255,
            80,
            255,
            124,
            200,
            124,
            200,
            80,
            255,
            80,
            200,
            168,
            255,
            124,
            255,
            168,
            200,
            168,
            200,
            124,
            255,
            124,
            200,
            212,
            255,
            168,
            255,
            212,
            200,
            212,
            200,
            168,
            255,
            168,
            200,
            255,
            255,
            212,
            255,
            255,
            200,
            255,
            200,
            212,
            255,
            212,
            58,
            168,
            0,
            212,
            0,
            168,
            58,
            168,
            58,
            212,
            0,
            212,
            58,
            124,
            0,
            168,
            0,
            124,
            58,
            124,
            58,
            168,
            0,
            168,
            58,
            81,
            0,
            124,
            0,
            81,
            58,
            81,
            58,
            124,
            0,
            124,
            183,
            124,
            191,
            80,
            191,
            124,
            183,
            124,
            183,
            80,
            191,
            80,
            183,
            168,
            191,
            124,
            191,
            168,
            183,
            168,
            183,
            124,
            191,
            124,
            183,
            212,
            191,
            168,
            191,
            212,
            183,
            212,
            183,
            168,
            191,
            168,
            183,
            255,
            191,
            212,
            191,
            255,
            183,
            255,
            183,
            212,
            191,
            212,
            77,
            167,
            179,
            211,
            77,
            211,
            77,
            167,
            179,
            167,
            179,
            211,
            77,
            124,
            179,
            167,
            77,
            167,
            77,
            124,
            179,
            124,
            179,
            167,
            77,
            80,
            179,
            124,
            77,
            124,
            77,
            80,
            179,
            80,
            179,
            124,
            64,
            211,
            76,
            254,
            76,
            211,
            64,
            211,
            64,
            254,
            76,
            254,
            185,
            124,
            189,
            133,
            187,
            133,
            185,
            124,
            189,
            124,
            189,
            133,
            66,
            122,
            70,
            133,
            66,
            133,
            66,
            122,
            73,
            122,
            70,
            133,
            59,
            211,
            62,
            255,
            62,
            211,
            59,
            211,
            59,
            255,
            62,
            255,
            58,
            212,
            0,
            255,
            0,
            212,
            58,
            212,
            58,
            255,
            0,
            255,
            77,
            211,
            179,
            251,
            77,
            255,
            77,
            211,
            179,
            211,
            179,
            251
        };
        // flip the V coordinate of each (u, v) pair
        for (int i = 1; i < array.length; i += 2) {
            // The flip works on integers before the 1/255 scale, so 0 becomes 255 and 255 becomes
            // 0.
            array[i] = (short)(255 - array[i]);
        }
        return array;
    }
    
    /**
     * The same coordinates the vertex buffer received, as a separate array.
     */
    public final short[] getTexCoords() {
        return buildTexCoords();
    }
    
    /**
     * The constructor calls this twice, and each call reads the file again.
     */
    private static short[] loadVertices() {
        return ResourceLoader.loadShortArray("/models/road/vertices.dat", 540);
    }
}
