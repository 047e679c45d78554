package unnamed;

/**
 * Builds the suv1 mesh from /models/suv1 like CarModel: 36 vertices in 12 strips of 3.
 */
public final class Suv1Model extends ModelBase
{

    public Suv1Model(String textures[])
    {
        this.textures = textures;
        // 108 is 36 x 3, the vertex count of the class comment.
        load("suv1", 108);
    }
}
