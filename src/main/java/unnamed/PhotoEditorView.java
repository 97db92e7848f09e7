package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import daily.tools.photocollage.maker.R;
import daily.tools.photocollage.maker.data.FreeCollageActivity;

/**
 * The bar for the selected photo of the free collage. Its main row shows the photo and Rotate,
 * Flip, Adjust and Close; Adjust shows or hides the tools row {@link #editorBar} (Contrast, Blur,
 * Sharpen, Blend) above it. A tool opens its bar of the screen (contrastLayout, blurLayout,
 * sharpnessLayout, blendLayout) with its slider at the unchanged position, hides the tools row
 * and marks the screen as editing; the tool bar's OK or Cancel closes it again.
 */
public class PhotoEditorView extends FrameLayout {
    public interface PhotoEditorBarListener {
        void onRotate();

        void onFlip();

        void onClose();
    }

    public View editorBar;
    private final ImageView photoView;
    private Uri imageUri;
    private PhotoEditorBarListener listener;

    public PhotoEditorView(Context context, Bitmap bitmap) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.free_photo_editor, this, true);
        editorBar = findViewById(R.id.free_editor_bar);
        photoView = (ImageView) findViewById(R.id.free_editor_photo);
        photoView.setImageBitmap(bitmap);
        OnClickListener clicks = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.free_rotate) {
                    listener.onRotate();
                } else if (id == R.id.free_flip) {
                    listener.onFlip();
                } else if (id == R.id.free_close) {
                    listener.onClose();
                } else if (id == R.id.free_adjust) {
                    editorBar.setVisibility(editorBar.getVisibility() == VISIBLE ? GONE : VISIBLE);
                } else if (id == R.id.free_contrast) {
                    openTool(FreeCollageActivity.contrastLayout);
                    FreeCollageActivity.contrastSeekBar.setProgress(50);
                } else if (id == R.id.free_blur) {
                    openTool(FreeCollageActivity.blurLayout);
                    FreeCollageActivity.blurSeekBar.setProgress(0);
                } else if (id == R.id.free_sharpen) {
                    openTool(FreeCollageActivity.sharpnessLayout);
                    FreeCollageActivity.sharpnessSeekBar.setProgress(0);
                } else if (id == R.id.free_blend) {
                    openTool(FreeCollageActivity.blendLayout);
                }
            }
        };
        for (int id : new int[]{R.id.free_rotate, R.id.free_flip, R.id.free_adjust, R.id.free_close,
                R.id.free_contrast, R.id.free_blur, R.id.free_sharpen, R.id.free_blend}) {
            findViewById(id).setOnClickListener(clicks);
        }
    }

    public void setImageUri(Uri uri) {
        imageUri = uri;
    }

    public void setPhotoEditorBarListener(PhotoEditorBarListener listener) {
        this.listener = listener;
    }

    /**
     * Closes an open tool bar with the editor, drops the canvas's selection (the photo's mark goes
     * with its editor) and lets go of the photo, its Uri and the listener.
     */
    public void release() {
        for (RelativeLayout bar : toolBars()) {
            bar.setVisibility(GONE);
        }
        FreeCollageActivity.editing = false;
        FreeCollageActivity.freeView.clearSelection();
        photoView.setImageDrawable(null);
        imageUri = null;
        listener = null;
    }

    private void openTool(RelativeLayout toolBar) {
        for (RelativeLayout bar : toolBars()) {
            bar.setVisibility(bar == toolBar ? VISIBLE : GONE);
        }
        editorBar.setVisibility(GONE);
        FreeCollageActivity.editing = true;
    }

    private static RelativeLayout[] toolBars() {
        return new RelativeLayout[]{FreeCollageActivity.contrastLayout, FreeCollageActivity.blurLayout,
                FreeCollageActivity.sharpnessLayout, FreeCollageActivity.blendLayout};
    }
}
