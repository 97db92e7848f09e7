/*
 * Builds the list of collage templates for a photo count from 1 to 9, each template being one
 * {left, top, right, bottom} fraction cell per photo. The constructor's switch picks four layouts
 * for the count, most built by rows or cols, and add wraps each in a TemplateRes named from its
 * cell count and position. Every layout in the switch has exactly as many cells as the count. Any
 * other count leaves the list empty, so getCount returns 0.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The templates for a number of photos (1 to 9), as TemplateChooserView lists them. */
public class TemplateAdapter {
    private final List<TemplateRes> templates = new ArrayList<>();

    public TemplateAdapter(Context context, int count) {
        // Sizes of 0 skip the aspect-fitted first template, so one photo gets three templates
        // instead of four.
        this(context, count, 0, 0);
    }

    /**
     * With one photo and its size, the first template keeps the photo's aspect inside the
     * (square) collage.
     */
    public TemplateAdapter(Context context, int count, int width, int height) {
        switch (count) {
            case 1:
                // Both sizes must be positive; otherwise no fitted cell is added and the list
                // starts with the full-square cell.
                if (width > 0 && height > 0) {
                    // A 200x150 photo gives w = min(1, 1.333) = 1 and h = min(1, 0.75) = 0.75, so
                    // the cell is {0, 0.125, 1, 0.875}: full width, centred vertically.
                    float w = Math.min(1f, width / (float) height);
                    float h = Math.min(1f, height / (float) width);
                    add(new float[][]{{(1 - w) / 2, (1 - h) / 2, (1 + w) / 2, (1 + h) / 2}});
                }
                add(rows(1));
                add(new float[][]{{0.1f, 0.1f, 0.9f, 0.9f}});
                add(new float[][]{{0.08f, 0.08f, 0.92f, 0.78f}});
                break;
            case 2:
                add(cols(1, 1));
                add(rows(1, 1));
                // A column two thirds wide beside one a third wide.
                add(new float[][]{{0, 0, 2 / 3f, 1}, {2 / 3f, 0, 1, 1}});
                add(new float[][]{{0, 0, 1, 1 / 3f}, {0, 1 / 3f, 1, 1}});
                break;
            case 3:
                add(cols(1, 2));
                add(rows(1, 2));
                add(cols(1, 1, 1));
                add(rows(1, 1, 1));
                break;
            case 4:
                add(rows(2, 2));
                // One full-width row over a row of three cells.
                add(rows(1, 3));
                add(cols(1, 3));
                add(rows(3, 1));
                break;
            case 5:
                add(rows(2, 3));
                add(rows(3, 2));
                add(cols(1, 2, 2));
                add(cols(2, 1, 2));
                break;
            case 6:
                add(rows(3, 3));
                add(rows(2, 2, 2));
                add(rows(1, 2, 3));
                add(cols(1, 2, 3));
                break;
            case 7:
                add(rows(3, 1, 3));
                add(rows(3, 4));
                add(rows(2, 3, 2));
                add(cols(1, 3, 3));
                break;
            case 8:
                add(rows(4, 4));
                add(rows(2, 2, 2, 2));
                add(rows(3, 2, 3));
                add(cols(1, 3, 4));
                break;
            case 9:
                add(rows(3, 3, 3));
                add(rows(4, 1, 4));
                add(rows(2, 3, 4));
                add(cols(2, 3, 4));
                break;
            default:
                break;
        }
    }

    public int getCount() {
        return templates.size();
    }

    /** The template at index, or null past the end. */
    public TemplateRes getTemplate(int index) {
        // Negative indexes also give null.
        return index >= 0 && index < templates.size() ? templates.get(index) : null;
    }

    private void add(float[][] cells) {
        // The name is the cell count, then the index at which the template is added; the third
        // template for two photos is "2_2".
        templates.add(new TemplateRes(cells.length + "_" + templates.size(), cells));
    }

    /** Rows of equal height; row i is split into counts[i] cells of equal width. */
    static float[][] rows(int... counts) {
        // Rows are built as columns with each cell's x and y swapped, which mirrors the layout
        // over the diagonal. cols(1, 2) has the cell {0.5, 0, 1, 0.5}, which becomes {0, 0.5, 0.5,
        // 1}, the bottom left of rows(1, 2).
        float[][] cols = cols(counts);
        for (float[] c : cols) {
            float l = c[0], r = c[2];
            c[0] = c[1];
            c[2] = c[3];
            c[1] = l;
            c[3] = r;
        }
        return cols;
    }

    /** Columns of equal width; column i is split into counts[i] cells of equal height. */
    static float[][] cols(int... counts) {
        List<float[]> cells = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            for (int j = 0; j < counts[i]; j++) {
                // For cols(1, 2): i = 0 gives {0, 0, 0.5, 1}; i = 1 gives {0.5, 0, 1, 0.5} and
                // {0.5, 0.5, 1, 1}. A zero count adds no cells but still takes up its column's
                // width.
                cells.add(new float[]{i / (float) counts.length, j / (float) counts[i],
                        (i + 1) / (float) counts.length, (j + 1) / (float) counts[i]});
            }
        }
        // Cells come column by column, top to bottom within a column.
        return cells.toArray(new float[0][]);
    }
}
