package unnamed;

/** A named resource that a panel offers: a colour, gradient, image, frame or template. */
public class BaseRes {
    /** Where an image resource's file lies: in the assets (ASSERT) or in the cache folder. */
    public enum LocationType {
        ASSERT, CACHE
    }

    protected String name;

    public String getName() {
        return name;
    }
}
