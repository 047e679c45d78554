/*
 * Builds the tunnel mesh's rendering data from packed resource files and stores it in fields
 * inherited from ModelBase. Positions, normals and triangle strip lengths come from files, while
 * texture coordinates come from a fixed table in code. One Appearance is built per image path.
 * Every appearance shares the single vertex buffer and index buffer and differs only in its
 * texture.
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

public final class TunnelModel extends ModelBase {

    /**
     * Each entry is a resource path later passed to Image.createImage.
     */
    public TunnelModel(String[] imagePaths) {
        this.textures = imagePaths;
        try {
            // The same vertex file is read twice: one copy is measured into size and the
            // other feeds the GPU vertex array.
            this.size = FloatingText.computeSize(ResourceLoader.loadShortArray("/models/tunnel/vertices.dat", 72));
            // Component size 2 in the VertexArray below matches these 16-bit shorts; with three
            // components per vertex, the vertex count is length / 3.
            short[] vertices = ResourceLoader.loadShortArray("/models/tunnel/vertices.dat", 72);
            VertexArray positionArray;
            (positionArray = new VertexArray(vertices.length / 3, 3, 2)).set(0, vertices.length / 3, vertices);
            byte[] normals;
            // Normals are stored as bytes, hence component size 1.
            VertexArray normalsArray;
            (normalsArray = new VertexArray((normals = ResourceLoader.loadByteArray("/models/tunnel/normals.dat", 72)).length / 3, 3, 1)).set(0, normals.length / 3, normals);
            short[] texCoords;
            // Texture coordinates use two 16-bit components per vertex.
            VertexArray vertexArray;
            (vertexArray = new VertexArray((texCoords = buildTexCoords()).length / 2, 2, 2)).set(0, texCoords.length / 2, texCoords);
            this.vertexBuffer = new VertexBuffer();
            // Scale and bias turn the stored integers into model coordinates: each axis is stored
            // * 0.007843138 + 0.003921569.
            this.vertexBuffer.setPositions(positionArray, 0.007843138F, new float[] { 0.003921569F, 0.003921569F, 0.003921569F });
            this.vertexBuffer.setNormals(normalsArray);
            // The scale maps the table's 0 to 255 range onto 0 to 1, since 255 * 0.003921569 is
            // about 1.0.
            this.vertexBuffer.setTexCoords(0, vertexArray, 0.003921569F, null);
            // First index 0 with strip lengths from the file means implicit consecutive indices,
            // each strip continuing where the previous one ended.
            this.indexBuffer = new TriangleStripArray(0, ResourceLoader.loadIntArray("/models/tunnel/strip.dat", 8));
            // One appearance per image path, at the same index.
            this.appearances = new Appearance[this.textures.length];
            for (int i = 0; i < this.textures.length; i++) {
                Appearance appearance;
                Material material;
                Appearance[] appearanceSlots = this.appearances;
                // Image2D.RGB keeps no alpha channel from the loaded image.
                Texture2D tex=new Texture2D(new Image2D(Image2D.RGB, Image.createImage(this.textures[i])));
                // No mipmaps and nearest-texel sampling, so texels render as hard-edged blocks
                // when magnified.
                tex.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
		            // Coordinates outside 0 to 1 repeat the edge texels instead of tiling.
		            tex.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
		            tex.setBlending(Texture2D.FUNC_REPLACE);
                (appearance = new Appearance()).setTexture(0, tex);
                (material = new Material()).setColor(Material.AMBIENT, -1);
                // Colors are packed ARGB ints: ambient -1 is 0xFFFFFFFF, white, and emissive 0
                // adds nothing.
                material.setColor(Material.EMISSIVE, 0);
                // -5987164 is 0xFFA4A4A4, a mid grey, and the specular 8421504 is 0x808080.
                material.setColor(Material.DIFFUSE, -5987164);
                material.setColor(Material.SPECULAR, 8421504);
                material.setShininess(96.07843F);
                appearance.setMaterial(material);
                // Back faces are culled, so only triangles facing the camera are drawn.
                PolygonMode polygonMode;
                (polygonMode = new PolygonMode()).setCulling(PolygonMode.CULL_BACK);
                appearance.setPolygonMode(polygonMode);
                appearanceSlots[i] = appearance;
            }
        } catch (Exception e) {
        }
    }

    private static short[] buildTexCoords() {
        // Values come in (s, t) pairs, one pair per vertex, in the 0 to 255 range before the
        // texture coordinate scale.
        short[] strip =
        {
            42, 5, 1, 255, 1, 5, 42, 5, 42, 255, 1, 255, 255, 5, 8, 255, 8, 5, 255, 5, 255, 255, 8, 255, 3, 3, 253, 255, 253, 3, 3, 3, 3, 255,
            253, 255, 39, 7, 0, 255, 39, 255, 39, 7, 0, 7, 0, 255
        };
        // flip the second coordinate of every pair
        for(int i = 1; i < strip.length; i += 2) {
            // Example: a stored t of 5 becomes 250. The literal array is new on each call, so the
            // flip never runs twice on the same data.
            strip[i] = (short) (255 - strip[i]);
        }
        return strip;
    }

    /**
     * Each call returns a new, already flipped array, so callers may change it without affecting
     * the mesh.
     */
    public final short[] getTexCoords() {
        return buildTexCoords();
    }
}
