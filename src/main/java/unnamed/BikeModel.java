package unnamed;

/**
 * Builds the player's bike from /models/bike like CarModel: 36 vertices in 12 strips of 3.
 */
public final class BikeModel extends ModelBase
{

    public BikeModel(String textures[])
    {
        // Must be set before load, which builds one Appearance per texture.
        this.textures = textures;
        load("bike", 108);
    }
}
