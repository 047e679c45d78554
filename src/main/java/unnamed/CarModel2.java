/*
 * Builds the shared geometry and per-texture appearances for one vehicle model from resource
 * files. Positions, normals and texture coordinates are loaded into vertex arrays and attached to
 * one vertex buffer, and a triangle-strip index buffer is loaded alongside them. Then one
 * Appearance is built for each texture name, each with its own texture, material and back-face
 * culling, so callers can pick a skin by index while sharing the buffers.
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

/**
 * Same build steps as Suv2Model, but with different data files and different specular and
 * shininess settings.
 */
public final class CarModel2 extends ModelBase {
   public CarModel2(String[] textureNames) {
      this.textures = textureNames;
      int noColor = 0;

      try {
         // The vertex file is read twice: once here for computeSize and again on the next line for
         // the array handed to VertexArray.
         this.size = FloatingText.computeSize(loadVertices());
         short[] shortData = loadVertices();
         VertexArray positions;
         (positions = new VertexArray(shortData.length / 3, 3, 2)).set(0, shortData.length / 3, shortData);
         // Normals are stored as one signed byte per component, hence component size 1.
         byte[] normalData = ResourceLoader.loadByteArray("/models/car2/normals.dat", 3213);
         VertexArray normals;
         (normals = new VertexArray(normalData.length / 3, 3, 1)).set(0, normalData.length / 3, normalData);
         // shortData is reused for texture coordinates, which arrive with V already flipped by
         // loadTexCoords.
         shortData = loadTexCoords();
         VertexArray texCoords;
         (texCoords = new VertexArray(shortData.length / 2, 2, 2)).set(0, shortData.length / 2, shortData);
         (this.vertexBuffer = new VertexBuffer()).setPositions(positions, 0.007843138F, new float[]{0.003921569F, 0.003921569F, 0.003921569F});
         this.vertexBuffer.setNormals(normals);
         // A scale of about 1/255 maps raw 0..255 coordinates onto 0..1, so a flipped raw value of
         // 255 becomes 1.0.
         this.vertexBuffer.setTexCoords(0, texCoords, 0.003921569F, null);
         // Implicit indices starting at vertex 0, with the strip lengths read from the file.
         this.indexBuffer = new TriangleStripArray(0, ResourceLoader.loadIntArray("/models/car2/strip.dat", 357));
         this.appearances = new Appearance[this.textures.length];

         for(int i = 0; i < this.textures.length; ++i) {
            Appearance[] appearanceList = this.appearances;
            String textureName = this.textures[i];
            GameImage textureImage = new GameImage(textureName);
            Image2D image;
            (image = new Image2D(99, textureImage.image.getWidth(), textureImage.image.getHeight())).set(0, 0, textureImage.image.getWidth(), textureImage.image.getHeight(), GameImage.getRGBBytes(textureImage));
            Texture2D texture;
            (texture = new Texture2D(image)).setFiltering(208, 210);
            texture.setWrapping(240, 240);
            texture.setBlending(228);
            Appearance appearance;
            (appearance = new Appearance()).setTexture(0, texture);
            Material material;
            (material = new Material()).setColor(1024, -1);
            material.setColor(4096, noColor);
            material.setColor(2048, -5987164);
            material.setColor(8192, 8421504);
            material.setShininess(96.07843F);
            appearance.setMaterial(material);
            PolygonMode polygonMode;
            (polygonMode = new PolygonMode()).setCulling(160);
            appearance.setPolygonMode(polygonMode);
            appearanceList[i] = appearance;
         }

      } catch (Exception e) {
      }
   }

   private static short[] loadTexCoords() {
      short[] coords = ResourceLoader.loadShortArray("/models/car2/texture.dat", 2142);

      // Flip the V coordinate of every texture coordinate pair
      for(int i = 1; i < coords.length; i += 2) {
         // For example, a raw V of 0 becomes 255 and 200 becomes 55, which turns the image's
         // top-down rows into M3G's bottom-up V axis.
         coords[i] = (short)(255 - coords[i]);
      }

      return coords;
   }

   private static short[] loadVertices() {
      return ResourceLoader.loadShortArray("/models/car2/vertices.dat", 3213);
   }
}
