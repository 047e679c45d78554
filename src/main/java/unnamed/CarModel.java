package unnamed;

/**
 * Builds the mesh from packed resources: 1197 position shorts and 1197 normal bytes give 399
 * vertices, matching 798 texture shorts / 2, and 133 strips of 3.
 */
public final class CarModel extends ModelBase
{

    public CarModel(String textures[])
    {
        this.textures = textures;
        load("car", 1197);
    }
}
