/*
 * Builds the sticker chooser. It inflates panel_sticker, links one tab to each StickerType by
 * position and shows group 0 at construction. showGroup frees the old grid, marks the chosen tab
 * and lists that group's assets through StickerLibrary and StickerManager. It decodes each sticker
 * into a thumbnail in a clickable cell that passes the sticker's ImageRes to the listener. thumbs
 * keeps the bitmaps so release can recycle them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import daily.tools.photocollage.maker.R;

/**
 * The sticker panel: a tab for each sticker group, a grid of the chosen group's stickers and a
 * close button. A tap on a sticker hands its ImageRes to the listener. It opens on the first group.
 */
public class StickerPanelView extends FrameLayout {
    public interface OnStickerChooseListener {
        void onStickerPanelClosed();
        void onStickerChosen(BaseRes res);
    }

    /**
     * TYPES and TAB_IDS pair up by index, so the tab ids must follow the StickerType order EMOJI,
     * HEART, CUTE, COMICS.
     */
    private static final StickerLibrary.StickerType[] TYPES = StickerLibrary.StickerType.values();
    private static final int[] TAB_IDS = {
            R.id.panel_sticker_tab_emoji, R.id.panel_sticker_tab_heart,
            R.id.panel_sticker_tab_cute, R.id.panel_sticker_tab_comics
    };

    private final StickerLibrary library;
    private final GridLayout grid;
    /**
     * Holds every thumbnail decoded for the current grid; this view owns them and release recycles
     * them.
     */
    private final List<Bitmap> thumbs = new ArrayList<>();
    /**
     * This may be null; each click checks it, so taps before a listener is set do nothing.
     */
    private OnStickerChooseListener listener;

    public StickerPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        library = new StickerLibrary(context);
        LayoutInflater.from(context).inflate(R.layout.panel_sticker, this, true);
        grid = (GridLayout) findViewById(R.id.panel_sticker_grid);
        for (int i = 0; i < TAB_IDS.length; i++) {
            // The index is copied into a final local so each click listener keeps its own tab's
            // index.
            final int group = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGroup(group);
                }
            });
        }
        // The picker's result goes to the hosting Activity with request code 291, not to this
        // view. The cast requires the view's context to be an Activity.
        findViewById(R.id.panel_sticker_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).startActivityForResult(new Intent(getContext(), StickerPickerActivity.class), 291);
            }
        });
        findViewById(R.id.panel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStickerPanelClosed();
                }
            }
        });
        // Runs in the constructor, so the first group is listed and decoded while the panel is
        // being created.
        showGroup(0);
    }

    /** Fills the grid with the stickers of group index (a place in StickerType) and marks its tab. */
    private void showGroup(int index) {
        // The previous group's views and bitmaps are freed before the new group loads.
        release();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        StickerManager manager = library.getManager(TYPES[index]);
        // init must run before getCount, since a manager that hasn't been listed reports no
        // stickers.
        manager.init();
        for (int i = 0; i < manager.getCount(); i++) {
            final ImageRes res = manager.getImageRes(i);
            ImageView view = (ImageView) LayoutInflater.from(getContext())
                    .inflate(R.layout.panel_sticker_item, grid, false);
            // Each file is decoded at full asset size on the calling thread. A file that can't be
            // read still gets a cell, empty but clickable.
            Bitmap bitmap = res.getBitmap();
            if (bitmap != null) {
                thumbs.add(bitmap);
                view.setImageBitmap(bitmap);
            }
            view.setContentDescription(res.getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // res is this cell's captured ImageRes, which already carries a context,
                        // so the listener can decode it again.
                        listener.onStickerChosen(res);
                    }
                }
            });
            grid.addView(view);
        }
    }

    public void setOnStickerChooseListener(OnStickerChooseListener listener) {
        this.listener = listener;
    }

    /** Empties the grid and frees its thumbnails. */
    public void release() {
        grid.removeAllViews();
        for (Bitmap bitmap : thumbs) {
            // The bitmaps are recycled only after the grid's views are removed, so no cell still
            // shows a recycled bitmap.
            bitmap.recycle();
        }
        thumbs.clear();
    }
}
