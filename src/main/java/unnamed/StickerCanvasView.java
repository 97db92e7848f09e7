/*
 * Keeps an ordered list of stickers, each placed by its own matrix, and draws them with a frame
 * around the selected one. Stickers added before the view has a size wait in unplaced. Drawing and
 * hit tests skip them until onSizeChanged centres them. The view claims a touch only when
 * ACTION_DOWN lands on a sticker, and the topmost sticker wins. Later moves translate it with one
 * finger, or scale and rotate it about its centre with two, measured against the values remember
 * stored from the previous event.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker layer over a collage: a transparent view holding movable stickers. A touch that
 * begins on a sticker selects and drags it, two fingers scale and turn it; a touch that begins
 * elsewhere is left to the views underneath.
 */
public class StickerCanvasView extends View {
    /**
     * List order is drawing order, so later entries are painted over earlier ones and are
     * hit-tested first.
     */
    private final List<StickerItem> stickers = new ArrayList<>();
    /** Stickers added while the view had no size yet; placed once it has one. */
    private final List<StickerItem> unplaced = new ArrayList<>();
    private StickerItem selected;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path framePath = new Path();
    /**
     * These hold the pointer values of the previous handled event; lastDistance and lastAngle are
     * refreshed only when two or more pointers are down.
     */
    private float lastX, lastY, lastDistance, lastAngle;
    private int lastPointerCount;

    public StickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DensityUtils.dpToPx(context, 1.5f));
        framePaint.setColor(0xFF33B5E5);
    }

    /** Adds a sticker in the middle, its longer side half the view's shorter side, and selects it. */
    public void addSticker(Bitmap bitmap) {
        StickerItem item = new StickerItem(bitmap);
        // getWidth and getHeight are 0 before the first layout, so placement then waits for
        // onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            place(item, getWidth(), getHeight());
        } else {
            unplaced.add(item);
        }
        stickers.add(item);
        // The new sticker is selected even when it is not placed yet; onDraw draws its frame only
        // after it is placed.
        selected = item;
        invalidate();
    }

    private void place(StickerItem item, int width, int height) {
        Bitmap bitmap = item.getSticker().bitmap;
        // setScale replaces any earlier transform. Example: a 1080x1920 view and a 400x200 bitmap
        // give scale 540/400 = 1.35, a 540x270 sticker and an offset of (270, 825).
        float scale = Math.min(width, height) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        item.matrix.setScale(scale, scale);
        item.matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size leaves the unplaced stickers waiting for a later size change.
        if (w > 0 && h > 0) {
            for (StickerItem item : unplaced) {
                place(item, w, h);
            }
            unplaced.clear();
        }
    }

    /** Hides the selection frame; the stickers stay. */
    public void unselectAll() {
        selected = null;
        invalidate();
    }

    public boolean hasSelection() {
        return selected != null;
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /** Removes every sticker. */
    public void clearStickers() {
        stickers.clear();
        unplaced.clear();
        selected = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerItem item : stickers) {
            if (!unplaced.contains(item)) {
                item.draw(canvas);
            }
        }
        // The frame joins the four transformed corners, so it turns and scales with the sticker.
        if (selected != null && !unplaced.contains(selected)) {
            float[] p = selected.getCorners();
            framePath.reset();
            framePath.moveTo(p[0], p[1]);
            framePath.lineTo(p[2], p[3]);
            framePath.lineTo(p[4], p[5]);
            framePath.lineTo(p[6], p[7]);
            framePath.close();
            canvas.drawPath(framePath, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            StickerItem hit = null;
            // The search runs from the end, so where stickers overlap the one drawn on top is
            // picked.
            for (int i = stickers.size() - 1; i >= 0 && hit == null; i--) {
                StickerItem item = stickers.get(i);
                if (!unplaced.contains(item) && item.contains(event.getX(), event.getY())) {
                    hit = item;
                }
            }
            if (hit == null) {
                // Returning false on DOWN means this view gets none of the gesture's later events,
                // so touches off the stickers reach the views beneath.
                return false;
            }
            selected = hit;
            if (getParent() != null) {
                // Keeps a parent from intercepting the gesture while the sticker is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            remember(event);
            invalidate();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && selected != null) {
            // When a finger is put down or lifted, the next move only takes new starting points.
            if (event.getPointerCount() == lastPointerCount) {
                if (lastPointerCount == 1) {
                    selected.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                } else {
                    float[] c = selected.getCorners();
                    // The midpoint of opposite corners (0,1) and (4,5) is the sticker's centre
                    // under any rotation or scale.
                    float cx = (c[0] + c[4]) / 2f;
                    float cy = (c[1] + c[5]) / 2f;
                    // Example: the fingers move from 200 px apart to 250 px, so the factor is
                    // 1.25. A zero previous distance gives 1, which avoids dividing by zero.
                    float factor = lastDistance > 0 ? distance(event) / lastDistance : 1f;
                    selected.matrix.postScale(factor, factor, cx, cy);
                    // If the finger line turns from 10° to 25°, the sticker rotates 15° about its
                    // centre.
                    selected.matrix.postRotate(angle(event) - lastAngle, cx, cy);
                }
                invalidate();
            }
            remember(event);
        }
        // Once DOWN is claimed, every later event of that gesture is consumed, even one that
        // changes nothing.
        return true;
    }

    private void remember(MotionEvent event) {
        lastPointerCount = event.getPointerCount();
        lastX = event.getX();
        lastY = event.getY();
        // distance and angle read pointer index 1, which exists only while at least two pointers
        // are down.
        if (lastPointerCount > 1) {
            lastDistance = distance(event);
            lastAngle = angle(event);
        }
    }

    private static float distance(MotionEvent event) {
        // Only the first two pointers count; with three fingers down, the third is ignored.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        // atan2 of the finger line with y pointing down grows clockwise, the same sense as
        // Matrix.postRotate on screen.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
