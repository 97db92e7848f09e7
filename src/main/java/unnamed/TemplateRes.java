package unnamed;

/**
 * A collage template: one cell per photo, each cell {left, top, right, bottom} as fractions
 * (0..1) of the collage.
 */
public class TemplateRes extends BaseRes {
    private final float[][] cells;

    public TemplateRes(String name, float[][] cells) {
        this.name = name;
        this.cells = cells;
    }

    public float[][] getCells() {
        return cells;
    }
}
