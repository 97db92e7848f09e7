/*
 * Lists the assets folder frame/ once in the constructor, and for each .png adds a thumbnail that
 * hands its FrameResource to the listener. Thumbnail bitmaps are kept in thumbs so release() can
 * clear the views and recycle them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import daily.tools.photocollage.maker.R;

/** A scrolling strip of the frames in the assets folder frame/; a tap hands the frame over. */
public class FramePanelView extends FrameLayout {
    public interface OnFrameSelectedListener {
        void onFrameSelected(BaseRes res);
    }

    private final List<Bitmap> thumbs = new ArrayList<>();
    private final LinearLayout strip;
    private OnFrameSelectedListener listener;

    public FramePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.panel_strip, this, true);
        strip = (LinearLayout) findViewById(R.id.panel_items);
        String[] files;
        try {
            files = context.getAssets().list("frame");
        } catch (IOException e) {
            files = new String[0];
        }
        // Sorting makes the strip follow file-name order.
        Arrays.sort(files);
        for (String file : files) {
            if (file.endsWith(".png")) {
                // Drops the extension for the name and keeps the asset path: "a.png" gives name
                // "a" and path "frame/a.png".
                String name = file.substring(0, file.length() - 4);
                FrameResource frame = new FrameResource(name, "frame/" + file);
                frame.setImageType(BaseRes.LocationType.ASSERT);
                frame.setContext(context);
                addItem(frame);
            }
        }
    }

    private void addItem(final FrameResource frame) {
        ImageView view = (ImageView) LayoutInflater.from(getContext())
                .inflate(R.layout.panel_thumb, strip, false);
        view.setBackgroundResource(R.color.panel_frame_ground);
        Bitmap bitmap = frame.getBitmap();
        // A frame whose bitmap fails to load still gets a tappable, empty thumbnail, but nothing
        // is tracked for release.
        if (bitmap != null) {
            thumbs.add(bitmap);
            view.setImageBitmap(bitmap);
        }
        view.setContentDescription(frame.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFrameSelected(frame);
                }
            }
        });
        strip.addView(view);
    }

    public void setOnFrameSelectedListener(OnFrameSelectedListener listener) {
        this.listener = listener;
    }

    /** Drops the thumbnails; the strip shows no frames after this. */
    public void release() {
        // Views are cleared before their bitmaps are recycled, so none draws a recycled bitmap.
        for (int i = 0; i < strip.getChildCount(); i++) {
            ((ImageView) strip.getChildAt(i)).setImageDrawable(null);
        }
        for (Bitmap bitmap : thumbs) {
            bitmap.recycle();
        }
        thumbs.clear();
    }
}
