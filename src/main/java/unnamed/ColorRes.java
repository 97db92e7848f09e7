/*
 * Holds a name and a colour value, both fixed when the object is made.
 */
package unnamed;

/** A plain background colour. */
public class ColorRes extends BaseRes {
    private final int color;

    public ColorRes(String name, int color) {
        this.name = name;
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
