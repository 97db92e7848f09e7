package daily.tools.photocollage.maker.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import daily.tools.photocollage.maker.R;
import unnamed.AppState;
import unnamed.BlurHelper;
import unnamed.EffectBarView;
import unnamed.FrameResource;
import unnamed.ImageRes;
import unnamed.StickerCanvasView;
import unnamed.TemplateRes;
import unnamed.TextStickerView;

/**
 * The template collage: the photos of bitmapList laid into the cells of a TemplateRes, over a
 * background (colour, gradient or image), under a frame and the sticker layer (canvasView).
 * A tap on a cell selects its photo and shows the host screen's photo tools row
 * (R.id.bottomSubFunctions and R.id.swiplayout in place of R.id.viewTemplateBottomBar1); the
 * selected photo can then be edited, turned, mirrored and swapped with another cell's.
 */
public class TemplateView extends FrameLayout {
    public interface FilterBarListener {
        void addFilterBar(RelativeLayout layout);

        void removeFilterBar(RelativeLayout layout);
    }

    /** Told when a swap is done. */
    public interface MessageListener {
        void onMessage(View view, String message);
    }

    /** Told when a swap starts: the next tapped cell trades photos with cell index. */
    public interface ExchangeListener {
        void onExchange(View view, int index, String message);
    }

    /** The selected list element (callers compare it with ==); null before any selection. */
    public static Bitmap currentBitmap;
    /** The last edit of the selected photo, which the screen's OK buttons put in its slot. */
    public static Bitmap backupBitmap;
    /** The selected cell's view. */
    public static PictureView pictureView;
    /** The open filter strip, if any; the screen adds, removes and disposes it. */
    public static EffectBarView effectView;
    public StickerCanvasView canvasView;
    public FilterBarListener layerListener;
    public Context context;
    public MessageListener messageListener;
    public ExchangeListener exchangeListener;
    public int templateCount;
    public List<Bitmap> bitmapList;

    private final CellLayer cellLayer;
    private final ImageView frameView;
    private final List<PictureView> cells = new ArrayList<>();
    private TextStickerView textStickerView;
    private TemplateRes template;
    private int collageWidth;
    private int collageHeight;
    private int outerPx = 10;
    private int innerPx = 10;
    private int cornerPx;
    private int rotationDegree;
    private boolean shadow;
    private int shadowValue = 10;
    private int selected = -1;
    private int swapIndex = -1;
    private Bitmap frameBitmap;

    /** A new collage starts with nothing selected. */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        currentBitmap = null;
        backupBitmap = null;
        pictureView = null;
        effectView = null;
        setBackgroundColor(Color.WHITE);
        cellLayer = new CellLayer(context);
        addView(cellLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The screen unselects the stickers before it saves the collage: the photo's mark goes too.
        canvasView = new StickerCanvasView(context, null) {
            @Override
            public void unselectAll() {
                super.unselectAll();
                clearSelection();
            }
        };
        addView(canvasView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Lays the photos into the template's cells at width x height; a null template keeps the
     * current one (a new size only). Pan and zoom start afresh.
     */
    public void setTemplate(TemplateRes template, int height, int width) {
        if (template != null) {
            this.template = template;
        }
        collageWidth = width;
        collageHeight = height;
        layoutCells();
        requestLayout();
    }

    /** The photos, one per cell in order: the list itself is kept, not a copy. */
    public void setBitmapList(List<Bitmap> bitmaps) {
        bitmapList = bitmaps;
    }

    /** Shows the photos in the cells; reset fits each one afresh to its cell. */
    public void setPictures(List<Bitmap> bitmaps, boolean reset) {
        bitmapList = bitmaps;
        for (PictureView cell : cells) {
            cell.setPictureBitmap(bitmapAt(cell.index), !reset);
        }
    }

    /** Selects the photo of cell index (as a tap does) and shows the photo tools row. */
    public void selectPicture(int index) {
        if (index < 0 || index >= cells.size()) {
            return;
        }
        selected = index;
        AppState.selectedIndex = index;
        pictureView = cells.get(index);
        currentBitmap = bitmapAt(index);
        for (PictureView cell : cells) {
            cell.setMarked(cell == pictureView);
            cell.longClickEnabled = cell == pictureView;
        }
        Window window = ((Activity) getContext()).getWindow();
        window.findViewById(R.id.bottomSubFunctions).setVisibility(VISIBLE);
        window.findViewById(R.id.swiplayout).setVisibility(VISIBLE);
        window.findViewById(R.id.viewTemplateBottomBar1).setVisibility(GONE);
    }

    /** Drops the selection marks. */
    public void clearSelection() {
        for (PictureView cell : cells) {
            cell.setMarked(false);
        }
    }

    /** The selected list element, or null. */
    public Bitmap getSelBitmap() {
        return bitmapAt(selected);
    }

    /** Starts a swap: the next tapped cell trades photos with cell index. */
    public void swapPicture(int index) {
        if (index < 0 || index >= cells.size()) {
            return;
        }
        swapIndex = index;
        if (exchangeListener != null) {
            exchangeListener.onExchange(cells.get(index), index, getResources().getString(R.string.exchangeimage));
        }
    }

    /** Turns the selected photo by degree, in its slot. */
    public void rotatePicture(float degree) {
        Matrix m = new Matrix();
        m.setRotate(degree);
        transformSelected(m);
    }

    /** Mirrors the selected photo left to right, in its slot (degree: 180, a half turn about the upright axis). */
    public void mirrorPicture(float degree) {
        Matrix m = new Matrix();
        m.setScale(-1, 1);
        transformSelected(m);
    }

    private void transformSelected(Matrix m) {
        if (currentBitmap == null) {
            return;
        }
        Bitmap b = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), m, true);
        pictureView.replaceBitmap(b);
        pictureView.setPictureBitmap(b, false);
    }

    /** Contrast of the selected photo, 0..100 (50 = as it is): shown, and left in backupBitmap. */
    public void setContrast(int progress) {
        showEdit(EffectBarView.contrast(currentBitmap, progress));
    }

    /** Sharpness of the selected photo, 0..100 (0 = as it is): shown, and left in backupBitmap. */
    public void setSharpness(int progress) {
        showEdit(EffectBarView.sharpen(currentBitmap, progress));
    }

    /** Blur of source, 0..400 (radius value / 10): shown, and left in backupBitmap. */
    public void setBlur(Bitmap source, int value) {
        BlurHelper blur = new BlurHelper(source);
        blur.setRadius(value / 10);
        showEdit(blur.getBitmap());
    }

    /** The drawable blended over the selected photo (R.drawable.blank: none): shown, and left in backupBitmap. */
    public void setBlendResource(int drawableId) {
        showEdit(EffectBarView.blend(context, currentBitmap, drawableId));
    }

    private void showEdit(Bitmap edited) {
        backupBitmap = edited;
        pictureView.setImageBitmapKeepState(edited);
    }

    /** Shows bitmap in the selected cell, keeping pan and zoom. */
    public void setPictureImageBitmapNoReset(Bitmap bitmap) {
        pictureView.setImageBitmapKeepState(bitmap);
    }

    public void setFilterBarListener(FilterBarListener listener) {
        layerListener = listener;
    }

    /** Turns the cells as a whole by degree, shrunk so that they stay inside the collage. */
    public void setRotationDegree(int degree) {
        rotationDegree = degree;
        double rad = Math.toRadians(Math.abs(degree));
        float w = Math.max(1, collageWidth);
        float h = Math.max(1, collageHeight);
        double scale = Math.min(w / (w * Math.cos(rad) + h * Math.sin(rad)), h / (w * Math.sin(rad) + h * Math.cos(rad)));
        cellLayer.setRotation(degree);
        cellLayer.setScaleX((float) scale);
        cellLayer.setScaleY((float) scale);
    }

    public int getRotationDegree() {
        return rotationDegree;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        cellLayer.invalidate();
    }

    /** Shadow strength, 0..25. */
    public void setShadowValue(int value) {
        shadowValue = value;
        cellLayer.invalidate();
    }

    public int getCollageWidth() {
        return collageWidth;
    }

    public int getCollageHeight() {
        return collageHeight;
    }

    /** Stretches the frame's image over the collage. */
    public void setFrame(FrameResource frame) {
        resizeFrame(frame, collageWidth, collageHeight);
    }

    /** The frame's image stretched to width x height, over the photos and under the stickers. */
    public void resizeFrame(FrameResource frame, int width, int height) {
        frame.setContext(context);
        Bitmap image = frame.getBitmap();
        if (image == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap old = frameBitmap;
        frameBitmap = Bitmap.createScaledBitmap(image, width, height, true);
        if (image != frameBitmap) {
            image.recycle();
        }
        frameView.setImageBitmap(frameBitmap);
        if (old != null && old != frameBitmap) {
            old.recycle();
        }
    }

    /** Redraws the collage (after the screen resumes). */
    public void refresh() {
        cellLayer.invalidate();
        for (PictureView cell : cells) {
            cell.invalidate();
        }
        frameView.invalidate();
        canvasView.invalidate();
    }

    /** The outer spacing in the adjust panel's units (px / 2). */
    public float getOuterWidth() {
        return outerPx / 2f;
    }

    /** The inner spacing in the adjust panel's units (px / 2). */
    public float getInnerWidth() {
        return innerPx / 2f;
    }

    /** The corner radius in dp. */
    public float getRadius() {
        return Math.round(cornerPx / getResources().getDisplayMetrics().density);
    }

    /**
     * Spacing between the cells (inner) and around them (outer), in px; -1 keeps a value. The
     * first argument is the adjust panel's slider value, which the px values already carry.
     */
    public void setSpacing(int value, int inner, int outer) {
        if (inner >= 0) {
            innerPx = inner;
        }
        if (outer >= 0) {
            outerPx = outer;
        }
        layoutCells();
    }

    public void setCornerRadius(int px) {
        cornerPx = px;
        refresh();
    }

    public void setViewGradientBackground(GradientDrawable drawable) {
        setBackground(drawable);
    }

    /** An image background (type 1): tiled for FitType.TITLE, stretched for SCALE. */
    public void setBackgroundRes(int type, ImageRes res) {
        BitmapDrawable drawable = res.getBackgroundDrawable(getResources());
        if (drawable != null) {
            setBackground(drawable);
        }
    }

    /** Puts rendered text on the sticker layer, through the text sticker view if one was given. */
    public void addTextBitmap(Bitmap bitmap) {
        if (textStickerView != null) {
            textStickerView.addTextBitmap(bitmap);
        } else {
            canvasView.addSticker(bitmap);
        }
    }

    public void addSticker(Bitmap bitmap) {
        canvasView.addSticker(bitmap);
    }

    public int getStickerCount() {
        return canvasView.getStickerCount();
    }

    public void clearStickers() {
        canvasView.clearStickers();
    }

    /** Frees the cells' images and the frame, and drops the selection and the filter strip. */
    public void release() {
        for (PictureView cell : cells) {
            cell.setImageBitmap(null);
        }
        frameView.setImageBitmap(null);
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        if (effectView != null) {
            effectView.dispose();
            effectView = null;
        }
        pictureView = null;
        currentBitmap = null;
        backupBitmap = null;
    }

    public StickerCanvasView getStickerCanvasView() {
        return canvasView;
    }

    public void setTextStickerView(TextStickerView view) {
        textStickerView = view;
    }

    private Bitmap bitmapAt(int index) {
        return bitmapList != null && index >= 0 && index < bitmapList.size() ? bitmapList.get(index) : null;
    }

    /** One cell view per template cell, placed inside the outer spacing with the inner spacing between. */
    private void layoutCells() {
        if (template == null) {
            return;
        }
        float[][] rects = template.getCells();
        while (cells.size() > rects.length) {
            cellLayer.removeView(cells.remove(cells.size() - 1));
        }
        while (cells.size() < rects.length) {
            PictureView cell = new PictureView(this, cells.size());
            cells.add(cell);
            cellLayer.addView(cell);
        }
        float areaW = collageWidth - 2 * outerPx;
        float areaH = collageHeight - 2 * outerPx;
        float half = innerPx / 2f;
        for (int i = 0; i < rects.length; i++) {
            float[] c = rects[i];
            int left = Math.round(outerPx + c[0] * areaW + (c[0] > 0 ? half : 0));
            int top = Math.round(outerPx + c[1] * areaH + (c[1] > 0 ? half : 0));
            int right = Math.round(outerPx + c[2] * areaW - (c[2] < 1 ? half : 0));
            int bottom = Math.round(outerPx + c[3] * areaH - (c[3] < 1 ? half : 0));
            LayoutParams params = new LayoutParams(Math.max(1, right - left), Math.max(1, bottom - top));
            params.leftMargin = left;
            params.topMargin = top;
            PictureView cell = cells.get(i);
            cell.setLayoutParams(params);
            cell.setPictureBitmap(bitmapAt(i), false);
        }
        setRotationDegree(rotationDegree);
    }

    /** A tap on a cell: ends a swap, or selects the cell's photo. */
    void onCellTapped(PictureView cell) {
        if (swapIndex < 0) {
            selectPicture(cell.index);
            return;
        }
        int from = swapIndex;
        swapIndex = -1;
        if (cell.index != from && bitmapAt(from) != null && bitmapAt(cell.index) != null) {
            Collections.swap(bitmapList, from, cell.index);
            cells.get(from).setPictureBitmap(bitmapList.get(from), false);
            cell.setPictureBitmap(bitmapList.get(cell.index), false);
            currentBitmap = bitmapAt(selected);
        }
        if (messageListener != null) {
            messageListener.onMessage(cell, "");
        }
    }

    /** Holds the cells and draws their shadows under them; turned as a whole by setRotationDegree. */
    private class CellLayer extends FrameLayout {
        private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CellLayer(Context context) {
            super(context);
            shadowPaint.setColor(0x99000000);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (shadow && shadowValue > 0) {
                float unit = getResources().getDisplayMetrics().density * shadowValue;
                shadowPaint.setMaskFilter(new BlurMaskFilter(unit, BlurMaskFilter.Blur.NORMAL));
                float offset = unit / 3;
                for (int i = 0; i < getChildCount(); i++) {
                    View c = getChildAt(i);
                    canvas.drawRoundRect(c.getLeft() + offset, c.getTop() + offset, c.getRight() + offset,
                            c.getBottom() + offset, cornerPx, cornerPx, shadowPaint);
                }
            }
            super.dispatchDraw(canvas);
        }
    }

    /** A cell's view: its photo, which a drag pans and a pinch zooms, clipped to the corner radius. */
    public static class PictureView extends ImageView {
        final TemplateView owner;
        final int index;
        boolean longClickEnabled;
        private boolean marked;
        private final Matrix matrix = new Matrix();
        private final Path clip = new Path();
        private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector gestures;
        private final ScaleGestureDetector scaler;

        PictureView(TemplateView owner, int index) {
            super(owner.getContext());
            this.owner = owner;
            this.index = index;
            setScaleType(ScaleType.MATRIX);
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setColor(0xFFFF9800);
            markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return performClick();
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    matrix.postTranslate(-dx, -dy);
                    setImageMatrix(matrix);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (longClickEnabled && pictureView == PictureView.this) {
                        PictureView.this.owner.swapPicture(PictureView.this.index);
                    }
                }
            });
            scaler = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(matrix);
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaler.onTouchEvent(event);
            if (!scaler.isInProgress()) {
                gestures.onTouchEvent(event);
            }
            return true;
        }

        @Override
        public boolean performClick() {
            super.performClick();
            owner.onCellTapped(this);
            return true;
        }

        /** Shows bitmap (null: nothing), keeping pan and zoom. */
        public void setImageBitmapKeepState(Bitmap bitmap) {
            setImageBitmap(bitmap);
        }

        /** Shows bitmap; unless keepState, fitted afresh to fill the cell, centred. */
        public void setPictureBitmap(Bitmap bitmap, boolean keepState) {
            setImageBitmap(bitmap);
            Drawable d = getDrawable();
            if (keepState || bitmap == null || d.getIntrinsicWidth() <= 0) {
                return;
            }
            int w = getLayoutParams().width;
            int h = getLayoutParams().height;
            float s = Math.max(w / (float) d.getIntrinsicWidth(), h / (float) d.getIntrinsicHeight());
            matrix.setScale(s, s);
            matrix.postTranslate((w - d.getIntrinsicWidth() * s) / 2, (h - d.getIntrinsicHeight() * s) / 2);
            setImageMatrix(matrix);
        }

        /** True lets a long press on the selected photo start a swap; false also drops its mark. */
        public void setlongclickEnable(boolean enable) {
            longClickEnabled = enable;
            if (!enable) {
                setMarked(false);
            }
        }

        /** Puts bitmap in this cell's slot of the collage's list and shows it, keeping pan and zoom. */
        public void replaceBitmap(Bitmap bitmap) {
            owner.bitmapList.set(index, bitmap);
            if (owner.selected == index) {
                currentBitmap = bitmap;
            }
            setImageBitmapKeepState(bitmap);
        }

        void setMarked(boolean marked) {
            this.marked = marked;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float r = owner.cornerPx;
            clip.reset();
            clip.addRoundRect(0, 0, getWidth(), getHeight(), r, r, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            canvas.drawColor(0xFFD0D0D0);
            super.onDraw(canvas);
            canvas.restore();
            if (marked) {
                float inset = markPaint.getStrokeWidth() / 2;
                canvas.drawRoundRect(inset, inset, getWidth() - inset, getHeight() - inset, r, r, markPaint);
            }
        }
    }
}
