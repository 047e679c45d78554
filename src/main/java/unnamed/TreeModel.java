package unnamed;

/**
 * Builds the roadside tree from /models/tree like CarModel: 36 vertices in 12 strips of 3.
 */
public final class TreeModel extends ModelBase
{

    public TreeModel(String textures[])
    {
        this.textures = textures;
        load("tree", 108);
    }
}
