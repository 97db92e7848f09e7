package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import daily.tools.photocollage.maker.R;

/**
 * Picks a two-colour gradient: a preview over a start and an end colour button. A tap on a button
 * opens the colour dialog for that colour.
 */
public class GradientPicker extends LinearLayout {
    private static final int[] TITLES = {R.string.panel_gradient_start, R.string.panel_gradient_end};

    private final int[] initial;
    private final int[] colors = new int[2];
    private final View preview;
    private final TextView[] buttons = new TextView[2];

    /** colors: the start and end colours (ARGB) it begins with and goes back to on reset. */
    public GradientPicker(Context context, int[] colors) {
        super(context);
        initial = new int[]{colors[0], colors[1]};
        setOrientation(VERTICAL);
        int pad = DensityUtils.dpToPx(context, 16);
        setPadding(pad, pad, pad, pad);
        LayoutInflater.from(context).inflate(R.layout.panel_gradient_picker, this, true);
        preview = findViewById(R.id.panel_gradient_preview);
        buttons[0] = (TextView) findViewById(R.id.panel_gradient_start);
        buttons[1] = (TextView) findViewById(R.id.panel_gradient_end);
        for (int i = 0; i < 2; i++) {
            final int which = i;
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickColor(which);
                }
            });
        }
        reset();
    }

    /** A new drawable of the chosen gradient, top to bottom. */
    public GradientDrawable getGradientDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{colors[0], colors[1]});
    }

    /** Back to the two colours it was made with. */
    public void reset() {
        setColor(0, initial[0]);
        setColor(1, initial[1]);
    }

    private void setColor(int which, int color) {
        colors[which] = color;
        GradientDrawable swatch = new GradientDrawable();
        swatch.setColor(color);
        swatch.setCornerRadius(DensityUtils.dpToPx(getContext(), 6));
        swatch.setStroke(DensityUtils.dpToPx(getContext(), 1), 0xFF9E9E9E);
        buttons[which].setBackground(swatch);
        preview.setBackground(getGradientDrawable());
    }

    private void pickColor(final int which) {
        ColorPickerBuilder.with(getContext())
                .setTitle(getResources().getString(TITLES[which]))
                .setInitialColor(colors[which])
                .setStyle(ColorPickerStyle.WheelType.FLOWER)
                .setDensity(12)
                .setPositiveButton("ok", new ColorOkListener() {
                    @Override
                    public void onOk(DialogInterface dialog, int color, Integer[] allColor) {
                        setColor(which, color);
                    }
                })
                .setNegativeButton("cancel", null)
                .build()
                .show();
    }
}
