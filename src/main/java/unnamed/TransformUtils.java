/*
 * Reads and changes an M3G Transform by editing its 4x4 matrix directly, as returned by
 * Transform.get in row-major order, where elements 3, 7 and 11 hold the x, y and z translation.
 * Each helper allocates its own scratch array and writes the result back with set, so no state is
 * shared between calls.
 */
package unnamed;

import javax.microedition.m3g.Transform;

public final class TransformUtils {
    /**
     * Returns a new array of the first three components times factor; vector needs at least three
     * entries, and any further ones are dropped. Example: factor 2 on {1, -3, 0.5} gives {2, -6,
     * 1}.
     */
    public static float[] scaleVector(float factor, float[] vector) {
        return new float[]{vector[0] * factor, vector[1] * factor, vector[2] * factor};
    }

    public static float getTranslationX(Transform transform) {
        float[] matrix = new float[16];
        transform.get(matrix);
        // Row-major index 3 is the x translation; index 7 would be y.
        return matrix[3];
    }

    public static float getTranslationZ(Transform transform) {
        float[] matrix = new float[16];
        transform.get(matrix);
        return matrix[11];
    }

    // Rotates about each axis in turn while leaving the translation column unchanged.
    public static void rotateKeepingTranslation(Transform transform, float angleX, float angleY, float angleZ) {
        // Axes are applied in the order X, then Y, then Z as right-multiplied rotations, giving
        // matrix times Rx times Ry times Rz. Angles are in degrees, and a zero angle skips its
        // axis.
        if (angleX != 0) {
            float[] matrix = new float[16];
            transform.get(matrix);
            float tx = matrix[3];
            float ty = matrix[7];
            float tz = matrix[11];
            // The translation is cleared before postRotate and restored afterwards, so the
            // position ends exactly as it was read.
            matrix[11] = 0;
            matrix[7] = 0;
            matrix[3] = 0;
            transform.set(matrix);
            transform.postRotate(angleX, 1, 0, 0);
            transform.get(matrix);
            matrix[3] = tx;
            matrix[7] = ty;
            matrix[11] = tz;
            transform.set(matrix);
       }
        if (angleY != 0) {
            float[] matrix = new float[16];
            transform.get(matrix);
            float tx = matrix[3];
            float ty = matrix[7];
            float tz = matrix[11];
            matrix[11] = 0;
            matrix[7] = 0;
            matrix[3] = 0;
            transform.set(matrix);
            transform.postRotate(angleY, 0, 1, 0);
            transform.get(matrix);
            matrix[3] = tx;
            matrix[7] = ty;
            matrix[11] = tz;
            transform.set(matrix);
        }
        if (angleZ != 0) {
            float[] matrix = new float[16];
            transform.get(matrix);
            float tx = matrix[3];
            float ty = matrix[7];
            float tz = matrix[11];
            matrix[11] = 0;
            matrix[7] = 0;
            matrix[3] = 0;
            transform.set(matrix);
            transform.postRotate(angleZ, 0, 0, 1);
            transform.get(matrix);
            matrix[3] = tx;
            matrix[7] = ty;
            matrix[11] = tz;
            transform.set(matrix);
        }
    }

    /**
     * Adds straight to the translation column, so the move runs along the parent axes and ignores
     * the current rotation, unlike Transform.postTranslate. Example: translation (1, 2, 3) with dx
     * 0.5 and dz -1 becomes (1.5, 2, 2).
     */
    public static void translateBy(Transform transform, float dx, float dy, float dz) {
        if (dx != 0) {
            float[] matrix = new float[16];
            transform.get(matrix);
            matrix[3] = matrix[3] + dx;
            transform.set(matrix);
        }
        if (dy != 0) {
            float[] matrix = new float[16];
            transform.get(matrix);
            matrix[7] = matrix[7] + dy;
            transform.set(matrix);
        }
        if (dz != 0) {
            float[] matrix = new float[16];
            transform.get(matrix);
            matrix[11] = matrix[11] + dz;
            transform.set(matrix);
        }
    }

    /**
     * Overwrites only the three translation entries, keeping the rotation and scale part.
     */
    public static void setTranslation(Transform transform, float x, float y, float z) {
        float[] matrix = new float[16];
        transform.get(matrix);
        matrix[3] = x;
        matrix[7] = y;
        matrix[11] = z;
        transform.set(matrix);
    }
}
