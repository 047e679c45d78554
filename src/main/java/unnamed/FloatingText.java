package unnamed;

/**
 * A text that rises from y to endY by speed pixels a frame (the score pop-ups), and the box size
 * of a model's packed positions.
 */
public final class FloatingText
{
    String text;
    int x;
    int y;
    int endY;
    int speed;

    FloatingText(String text, int x, int y, int endY, int speed)
    {
        this.text = text;
        this.x = x;
        this.y = y;
        this.endY = endY;
        this.speed = speed;
    }

    /**
     * Max - min of the x, y and z values, times the 2/255 position scale (the bias cancels).
     */
    static float[] computeSize(short[] positions)
    {
        float[] size = new float[3];
        for(int axis = 0; axis < 3; axis++)
        {
            // Starts from the first vertex's value; positions needs at least 3 entries.
            int min = positions[axis];
            int max = min;
            for(int i = axis + 3; i < positions.length; i += 3)
            {
                if(positions[i] < min)
                    min = positions[i];
                if(positions[i] > max)
                    max = positions[i];
            }
            // E.g. min -100 and max 155 give 255 * 2/255 = 2.0.
            size[axis] = (max - min) * 0.007843138F;
        }
        return size;
    }
}
