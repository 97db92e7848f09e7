package unnamed;

/** Told of each colour the user touches in the colour dialog. */
public interface ColorSelectListener {
    void onColorSelected(int color);
}
