package unnamed;

/** Styles of the colour dialog's colour wheel. */
public class ColorPickerStyle {
    public enum WheelType {
        FLOWER
    }
}
