// Stand-in for the M3G renderer (JSR 184): holds the vertex arrays with their scale and bias.
package javax.microedition.m3g;

public class VertexBuffer {
    VertexArray positions, normals;
    float positionScale;
    float[] positionBias;
    final VertexArray[] texCoords = new VertexArray[2];
    final float[] texScale = new float[2];
    final float[][] texBias = new float[2][];

    /**
     * Any component count is accepted here; M3G requires three-component positions.
     */
    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
        positionScale = scale;
        positionBias = bias == null ? null : (float[]) bias.clone();
    }

    public void setNormals(VertexArray normals) { this.normals = normals; }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        this.texCoords[index] = texCoords;
        texScale[index] = scale;
        texBias[index] = bias == null ? null : (float[]) bias.clone();
    }

    // scaleBias, if given, receives the scale followed by the bias components.
    public VertexArray getTexCoords(int index, float[] scaleBias) {
        if (scaleBias != null && texCoords[index] != null) {
            scaleBias[0] = texScale[index];
            for (int i = 0; i < texCoords[index].numComponents; i++)
                scaleBias[i + 1] = texBias[index] == null ? 0 : texBias[index][i];
        }
        return texCoords[index];
    }
}
