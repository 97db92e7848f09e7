/*
 * Builds an AlertDialog around a WheelView of colour dots: the setters store choices in the
 * builder's fields, and build() stacks the wheel above a colour-code line and wires the buttons.
 * The wheel, an inner class, reads density and initialColor once when build() makes it, but reads
 * highlightColor and selectListener each time it draws or is touched, so later setter calls change
 * those two for a dialog already built. The chosen index lives in the wheel; OK reads it and hands
 * that colour, plus a boxed copy of every offered colour, to the ColorOkListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the colour dialog: a wheel of colour dots (the initial colour in the middle), an
 * optional line with the chosen colour's code, and OK / cancel buttons.
 */
public class ColorPickerBuilder {
    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    /**
     * Hues per ring; WheelView uses at least 1, so 0 or a negative value gives one dot per ring.
     */
    private int density = 12;
    private ColorSelectListener selectListener;
    private String positiveText;
    private ColorOkListener okListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private boolean showColorCode;
    private int highlightColor = Color.DKGRAY;

    private ColorPickerBuilder(Context context) {
        this.context = context;
    }

    /**
     * The constructor is private, so every builder starts here with white, 12 hues and a dark grey
     * highlight.
     */
    public static ColorPickerBuilder with(Context context) {
        return new ColorPickerBuilder(context);
    }

    public ColorPickerBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerBuilder setInitialColor(int color) {
        initialColor = color;
        return this;
    }

    /** FLOWER is the only wheel: dots in rings around the middle. */
    public ColorPickerBuilder setStyle(ColorPickerStyle.WheelType type) {
        return this;
    }

    /** Number of hues around the wheel. */
    public ColorPickerBuilder setDensity(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerBuilder setOnColorSelectedListener(ColorSelectListener listener) {
        selectListener = listener;
        return this;
    }

    public ColorPickerBuilder setPositiveButton(String text, ColorOkListener listener) {
        positiveText = text;
        okListener = listener;
        return this;
    }

    public ColorPickerBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public ColorPickerBuilder setShowColorCode(boolean show) {
        showColorCode = show;
        return this;
    }

    /** Colour of the ring around the chosen dot. */
    public ColorPickerBuilder setHighlightColor(int color) {
        highlightColor = color;
        return this;
    }

    /** The dialog, not yet shown. */
    public AlertDialog build() {
        int pad = DensityUtils.dpToPx(context, 16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, 0);
        final TextView code = new TextView(context);
        code.setTextSize(16);
        code.setGravity(Gravity.CENTER);
        code.setPadding(0, pad / 2, 0, 0);
        // The code line is still added and kept up to date when hidden; GONE only takes it out of
        // the layout.
        code.setVisibility(showColorCode ? View.VISIBLE : View.GONE);
        final WheelView wheel = new WheelView(context, code);
        content.addView(wheel);
        content.addView(code);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(content);
        // Without positive text there is no OK button, so the ColorOkListener is never called.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (okListener != null) {
                        // Boxes a fresh copy on each tap, so the listener may keep or change the
                        // array without touching the wheel.
                        Integer[] all = new Integer[wheel.colors.length];
                        for (int i = 0; i < all.length; i++) {
                            all[i] = wheel.colors[i];
                        }
                        // If the user never touched a dot, selected is still 0 and the initial
                        // colour comes back.
                        okListener.onOk(dialog, wheel.colors[wheel.selected], all);
                    }
                }
            });
        }
        if (negativeText != null) {
            // A null listener still gives a button that closes the dialog.
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    /** The colour dots: index 0 is the initial colour in the middle, then the rings from inside out. */
    private class WheelView extends View {
        private static final int RINGS = 4;
        /**
         * Parallel to dotX, dotY and dotR: one index names a dot's colour, centre and radius.
         */
        final int[] colors;
        /**
         * Index into colors of the chosen dot; it starts at 0, the middle.
         */
        int selected;
        private final float[] dotX, dotY, dotR;
        private final TextView code;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WheelView(Context context, TextView code) {
            super(context);
            this.code = code;
            int hues = Math.max(1, density);
            // One middle dot plus four rings of hues dots each: with density 12 that is 49 dots.
            colors = new int[1 + RINGS * hues];
            dotX = new float[colors.length];
            dotY = new float[colors.length];
            dotR = new float[colors.length];
            colors[0] = initialColor;
            // Rings from inside out: pale, light, full and deep colours of each hue.
            float[][] satVal = {{0.3f, 1f}, {0.6f, 1f}, {1f, 1f}, {1f, 0.65f}};
            for (int r = 0; r < RINGS; r++) {
                for (int i = 0; i < hues; i++) {
                    // Hue steps evenly round the circle: with 12 hues, i = 3 gives 90 degrees.
                    colors[1 + r * hues + i] = Color.HSVToColor(new float[]{360f * i / hues, satVal[r][0], satVal[r][1]});
                }
            }
            // Fills the code line with the initial colour before any touch.
            showCode();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int max = DensityUtils.dpToPx(getContext(), 300);
            // Takes the offered width, or 300 dp when the parent sets no bound; the height is
            // capped at 300 dp, so a wide dialog gives a wide, short view.
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? max : MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, Math.min(width, max));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Gets hues back from the array length, the inverse of the constructor's 1 + RINGS *
            // hues.
            int hues = (colors.length - 1) / RINGS;
            float cx = w / 2f;
            float cy = h / 2f;
            // The smaller side sets the wheel's size, so it stays round and inside a view wider
            // than tall.
            float maxR = Math.min(w, h) / 2f;
            float maxDot = maxR * 0.09f;
            dotX[0] = cx;
            dotY[0] = cy;
            dotR[0] = maxR * 0.14f;
            for (int r = 0; r < RINGS; r++) {
                // Ring centres run from 34% to 100% of maxR - maxDot, so the outer dots, whose
                // radius is at most maxDot, stay within the view.
                float ring = (maxR - maxDot) * (0.34f + 0.22f * r);
                // Caps each dot at 0.42 of the arc between neighbours, so two neighbours fill at
                // most 84% of it and never touch. For maxR 400: maxDot 36, ring 0 at 123.76, arc
                // about 64.8, dot radius about 27.2.
                float dot = Math.min(maxDot, 0.42f * (float) (2 * Math.PI * ring / hues));
                for (int i = 0; i < hues; i++) {
                    // Every other ring is turned half a step, so the dots lie like petals.
                    double a = 2 * Math.PI * (i + (r % 2) * 0.5) / hues;
                    int k = 1 + r * hues + i;
                    dotX[k] = cx + (float) (ring * Math.cos(a));
                    dotY[k] = cy + (float) (ring * Math.sin(a));
                    dotR[k] = dot;
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setStyle(Paint.Style.FILL);
            // Dots are filled in index order, middle first.
            for (int k = 0; k < colors.length; k++) {
                paint.setColor(colors[k]);
                canvas.drawCircle(dotX[k], dotY[k], dotR[k], paint);
            }
            // A thin grey edge keeps the middle dot visible whatever its colour.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.GRAY);
            canvas.drawCircle(dotX[0], dotY[0], dotR[0], paint);
            // The highlight ring lies outside the dot, as its radius adds the stroke width.
            float ring = DensityUtils.dpToPx(getContext(), 3);
            paint.setStrokeWidth(ring);
            paint.setColor(highlightColor);
            canvas.drawCircle(dotX[selected], dotY[selected], dotR[selected] + ring, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Acts only when the finger lifts; true is returned for every event so the view keeps
            // receiving the gesture through ACTION_UP.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                for (int k = 0; k < colors.length; k++) {
                    // A hit reaches 1.3 times the dot's radius; the first match in index order
                    // wins, so the middle and inner rings take precedence where reaches overlap. A
                    // lift outside every dot changes nothing.
                    if (Math.hypot(event.getX() - dotX[k], event.getY() - dotY[k]) <= dotR[k] * 1.3f) {
                        selected = k;
                        showCode();
                        invalidate();
                        if (selectListener != null) {
                            selectListener.onColorSelected(colors[k]);
                        }
                        break;
                    }
                }
            }
            return true;
        }

        private void showCode() {
            // Shows all eight hex digits, alpha first: white gives #FFFFFFFF.
            code.setText(String.format("#%08X", colors[selected]));
        }
    }
}
