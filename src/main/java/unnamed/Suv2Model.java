package unnamed;

/**
 * Builds the roadside tree from /models/tree like CarModel: 36 vertices in 12 strips of 3.
 */
public final class Suv2Model extends ModelBase
{

    public Suv2Model(String textures[])
    {
        this.textures = textures;
        load("tree", 108);
    }
}
