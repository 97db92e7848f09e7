package daily.tools.photocollage.maker.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.BlurHelper;
import unnamed.DensityUtils;
import unnamed.EffectBarView;
import unnamed.FrameResource;
import unnamed.ImageRes;
import unnamed.StickerCanvasView;

/**
 * The free collage's canvas. The photos lie freely on a background: drag one to move it, pinch
 * to scale it, tap it to select it (the selected one is {@link #imageHolder} and takes the photo
 * editor's turns, mirrors and edits). A frame is stretched over the photos, and the sticker layer
 * lies on top of everything.
 */
public class FreeView extends FrameLayout {
    public interface EditorListener {
        /** A photo was tapped and is now selected. */
        void showPhotoEditor(Bitmap bitmap, Uri imageUri);

        /** A tap left the selected photo. */
        void removeCurrentEditor();
    }

    public interface ExportListener {
        void onExport(Bitmap bitmap);
    }

    /** One photo on the canvas: its bitmap and Uri, and where it lies. */
    public class PhotoItem {
        private Bitmap bitmap;
        private final Uri uri;
        /** Place in the order the photos came in; the default layout follows it. */
        private final int index;
        /** Size of the bitmap as it came; edits keep it. */
        private final int width;
        private final int height;
        /** Centre on the canvas in px, scale, quarter turns in degrees, mirrored left to right. */
        float x;
        float y;
        float scale = 1f;
        float rotation;
        boolean mirrored;

        PhotoItem(Bitmap bitmap, Uri uri, int index) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.index = index;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /** Shows the bitmap in this photo's place and redraws the canvas. */
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            invalidate();
        }

        /** Maps the photo (0, 0, width, height) onto the canvas. */
        Matrix matrix() {
            Matrix m = new Matrix();
            m.postTranslate(-width / 2f, -height / 2f);
            m.postScale(scale, scale);
            m.postRotate(rotation);
            if (mirrored) {
                m.postScale(-1f, 1f);
            }
            m.postTranslate(x, y);
            return m;
        }

        /** The photo's edges on the canvas. */
        Path outline(Matrix m) {
            Path path = new Path();
            path.addRect(0, 0, width, height, Path.Direction.CW);
            path.transform(m);
            return path;
        }

        boolean contains(float px, float py) {
            Matrix inverse = new Matrix();
            matrix().invert(inverse);
            float[] p = {px, py};
            inverse.mapPoints(p);
            return p[0] >= 0 && p[0] <= width && p[1] >= 0 && p[1] <= height;
        }
    }

    public int photoCount;
    /** The stickers, above the photos and the frame. */
    public StickerCanvasView stickerLayer;
    /** The selected photo, or null. */
    public PhotoItem imageHolder;
    /** Drawn in the place of a photo that has no bitmap. */
    public Bitmap placeholderBitmap;
    /** The selected photo as it was when selected or last committed: the edits start from it. */
    public Bitmap backupBitmap;

    private final List<PhotoItem> photos = new ArrayList<>();
    private EditorListener editorListener;
    private int cropSize;
    private int canvasWidth;
    private int canvasHeight;
    /** False until the photos got their first places on a canvas with a size. */
    private boolean placed;
    private Drawable canvasBackground = new ColorDrawable(Color.WHITE);
    private FrameResource frame;
    private Bitmap frameBitmap;
    private boolean showShadow;
    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int shadowOffset;
    private float lastX;
    private float lastY;
    private float startDistance;
    private float startScale;

    public FreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        shadowOffset = DensityUtils.dpToPx(context, 5);
        shadowPaint.setColor(0x99000000);
        shadowPaint.setMaskFilter(new BlurMaskFilter(DensityUtils.dpToPx(context, 6), BlurMaskFilter.Blur.NORMAL));
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(DensityUtils.dpToPx(context, 3));
        selectionPaint.setColor(0xFF29B6F6);
        placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        placeholderBitmap.eraseColor(Color.LTGRAY);
        stickerLayer = new StickerCanvasView(context, null);
        addView(stickerLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Photos handed over later are cut down to this size on their long side. */
    public void setCropSize(int size) {
        cropSize = size;
    }

    /** Stretches the frame over the canvas; null leaves the frame as it is. */
    public void setFrame(FrameResource frame) {
        if (frame == null || frame == this.frame) {
            return;
        }
        frame.setContext(getContext());
        Bitmap bitmap = frame.getBitmap();
        if (bitmap != null) {
            this.frame = frame;
            frameBitmap = bitmap;
            invalidate();
        }
    }

    public void refresh() {
        invalidate();
        stickerLayer.invalidate();
    }

    public void setEditorListener(EditorListener listener) {
        editorListener = listener;
    }

    /**
     * An image background, tiled (FitType.TITLE) or stretched (SCALE). The screen always passes
     * mode 1; null or an unreadable image leaves the background as it is.
     */
    public void setBackgroundRes(int mode, ImageRes res) {
        if (res == null) {
            return;
        }
        res.setContext(getContext());
        BitmapDrawable drawable = res.getBackgroundDrawable(getResources());
        if (drawable != null) {
            setCanvasBackground(drawable);
        }
    }

    public void clearSelection() {
        imageHolder = null;
        backupBitmap = null;
        invalidate();
    }

    /** Contrast of the selected photo: 50 leaves it as it was when its tool opened. */
    public void setContrast(int progress) {
        imageHolder.setBitmap(EffectBarView.contrast(backupBitmap, progress));
    }

    /**
     * Blurs the selected photo with radius progress / 10 (0 leaves it unblurred). The blur is
     * taken from backupBitmap, not from {@code source} (the photo as shown), so that the slider's
     * steps do not add up.
     */
    public void blurBitmap(Bitmap source, int progress) {
        BlurHelper blur = new BlurHelper(backupBitmap);
        blur.setRadius(progress / 10);
        imageHolder.setBitmap(blur.getBitmap());
    }

    /** Sharpens the selected photo: 0 leaves it as it was when its tool opened. */
    public void setSharpness(int progress) {
        imageHolder.setBitmap(EffectBarView.sharpen(backupBitmap, progress));
    }

    /** Lays the drawable over the selected photo; R.drawable.blank gives the photo unchanged. */
    public void setFilterRes(int resId) {
        imageHolder.setBitmap(EffectBarView.blend(getContext(), backupBitmap, resId));
    }

    /**
     * Puts the photos on the canvas, each a copy no larger than the crop size, with its Uri (the
     * lists match by index). They get their places once the canvas has a size.
     */
    public void setImages(List<Bitmap> bitmaps, List<Uri> uris) {
        photos.clear();
        clearSelection();
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap b = bitmaps.get(i);
            float s = cropSize > 0 ? Math.min(1f, cropSize / (float) Math.max(b.getWidth(), b.getHeight())) : 1f;
            Bitmap copy = s < 1f
                    ? Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * s), Math.round(b.getHeight() * s), true)
                    : b.copy(Bitmap.Config.ARGB_8888, true);
            photos.add(new PhotoItem(copy, i < uris.size() ? uris.get(i) : null, i));
        }
        photoCount = photos.size();
        placed = false;
        resetLayout();
    }

    public void setCanvasSize(int width, int height) {
        resize(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resize(w, h);
    }

    /** A new canvas size: placed photos move and scale with it, so the collage keeps its look. */
    private void resize(int width, int height) {
        if (width <= 0 || height <= 0 || (width == canvasWidth && height == canvasHeight)) {
            return;
        }
        if (placed) {
            float sx = width / (float) canvasWidth;
            float sy = height / (float) canvasHeight;
            for (PhotoItem item : photos) {
                item.x *= sx;
                item.y *= sy;
                item.scale *= Math.min(width, height) / (float) Math.min(canvasWidth, canvasHeight);
            }
        }
        canvasWidth = width;
        canvasHeight = height;
        if (!placed) {
            resetLayout();
        }
        invalidate();
    }

    /** Nothing runs in the background: every edit and the export are done on the caller's thread. */
    public void stopTasks() {
    }

    public void clearStickers() {
        stickerLayer.clearStickers();
    }

    /** Recycles the photos (the view's own copies) and lets go of everything else. */
    public void release() {
        for (PhotoItem item : photos) {
            if (item.bitmap != null && !item.bitmap.isRecycled()) {
                item.bitmap.recycle();
            }
        }
        photos.clear();
        clearSelection();
        frame = null;
        frameBitmap = null;
        canvasBackground = null;
    }

    /** The blurred image as background, stretched over the canvas; bitmap is the drawable's bitmap. */
    public void setBlurBackground(Drawable drawable, Bitmap bitmap) {
        setCanvasBackground(drawable);
    }

    /**
     * Draws background, photos, frame and stickers (without selection marks) into a new bitmap at
     * the canvas size times (alignIndex + 1) / 2, so "middle" (1) gives the canvas size, and hands
     * it to the listener.
     */
    public void exportBitmap(int alignIndex, ExportListener listener) {
        float scale = (alignIndex + 1) / 2f;
        Bitmap bitmap = Bitmap.createBitmap(Math.round(canvasWidth * scale), Math.round(canvasHeight * scale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        drawCollage(canvas, false);
        stickerLayer.unselectAll();
        stickerLayer.draw(canvas);
        listener.onExport(bitmap);
    }

    /** Adds the bitmap (an image or rendered text) as a movable sticker. */
    public void addBitmap(Bitmap bitmap) {
        stickerLayer.addSticker(bitmap);
    }

    /**
     * Gives the photos their first places: in the order they came, a grid of about equal rows and
     * columns (a short last row centred), each photo upright, unmirrored and fitted into its cell.
     */
    public void resetLayout() {
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }
        int n = photos.size();
        int cols = (int) Math.ceil(Math.sqrt(n));
        int rows = cols == 0 ? 0 : (n + cols - 1) / cols;
        float cellW = canvasWidth / (float) Math.max(cols, 1);
        float cellH = canvasHeight / (float) Math.max(rows, 1);
        for (PhotoItem item : photos) {
            int i = item.index;
            int row = i / cols;
            int inRow = Math.min(cols, n - row * cols);
            item.x = (cols - inRow) * cellW / 2 + (i % cols + 0.5f) * cellW;
            item.y = (row + 0.5f) * cellH;
            item.scale = 0.9f * Math.min(cellW / item.width, cellH / item.height);
            item.rotation = 0;
            item.mirrored = false;
        }
        placed = true;
        invalidate();
    }

    public void setShowShadow(boolean show) {
        showShadow = show;
        invalidate();
    }

    /** A solid colour background. */
    @Override
    public void setBackgroundColor(int color) {
        setCanvasBackground(new ColorDrawable(color));
    }

    public void setViewGradientBackground(GradientDrawable drawable) {
        setCanvasBackground(drawable);
    }

    private void setCanvasBackground(Drawable drawable) {
        canvasBackground = drawable;
        invalidate();
    }

    /** Turns the selected photo by the given degrees, clockwise as it shows. */
    public void rotateBy(float degrees) {
        imageHolder.rotation += imageHolder.mirrored ? -degrees : degrees;
        invalidate();
    }

    /** Mirrors the selected photo left to right as it shows; the screen passes 0, unused. */
    public void flipBy(float value) {
        imageHolder.mirrored = !imageHolder.mirrored;
        invalidate();
    }

    public int getStickerCount() {
        return stickerLayer.getStickerCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCollage(canvas, true);
    }

    private void drawCollage(Canvas canvas, boolean selectionMark) {
        if (canvasBackground != null) {
            canvasBackground.setBounds(0, 0, canvasWidth, canvasHeight);
            canvasBackground.draw(canvas);
        }
        for (PhotoItem item : photos) {
            Matrix m = item.matrix();
            if (showShadow) {
                Path shadow = item.outline(m);
                shadow.offset(shadowOffset, shadowOffset);
                canvas.drawPath(shadow, shadowPaint);
            }
            canvas.save();
            canvas.concat(m);
            canvas.drawBitmap(item.bitmap != null ? item.bitmap : placeholderBitmap, null,
                    new RectF(0, 0, item.width, item.height), photoPaint);
            canvas.restore();
            if (selectionMark && item == imageHolder) {
                canvas.drawPath(item.outline(m), selectionPaint);
            }
        }
        if (frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, null, new RectF(0, 0, canvasWidth, canvasHeight), photoPaint);
        }
    }

    /**
     * A touch that lands on a photo selects it and moves it (one finger) or scales it (two
     * fingers). One that lands beside the photos drops the selection and is left to the views
     * behind. Touches that begin on a sticker never come here: the sticker layer takes them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                PhotoItem hit = null;
                for (int i = photos.size() - 1; i >= 0 && hit == null; i--) {
                    if (photos.get(i).contains(event.getX(), event.getY())) {
                        hit = photos.get(i);
                    }
                }
                if (hit == null) {
                    if (imageHolder != null) {
                        clearSelection();
                        editorListener.removeCurrentEditor();
                    }
                    return false;
                }
                select(hit);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = Math.max(1f, distance(event));
                startScale = imageHolder.scale;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(rest);
                lastY = event.getY(rest);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    imageHolder.scale = startScale * distance(event) / startDistance;
                } else {
                    imageHolder.x += event.getX() - lastX;
                    imageHolder.y += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Brings the photo to the top; a newly selected one becomes imageHolder and its editor opens. */
    private void select(PhotoItem item) {
        photos.remove(item);
        photos.add(item);
        if (item != imageHolder) {
            if (imageHolder != null) {
                editorListener.removeCurrentEditor();
            }
            imageHolder = item;
            backupBitmap = item.getBitmap();
        }
        invalidate();
        editorListener.showPhotoEditor(item.getBitmap(), item.uri);
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
