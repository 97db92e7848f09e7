/*
 * Runs the free-form collage screen. It reads photo URIs from the launching intent, picks a decode
 * size from the photo count and orientation, and hands the loaded bitmaps to FreeView, which lays
 * them out, draws them and exports the result. Bottom-bar items open panels for background, frame,
 * stickers, text labels and common options. The panel views live in static fields so the static
 * clearPanels can release them and return to a state with no panel open. Tapping a photo opens a
 * per-photo editor whose blur, contrast, sharpness and blend controls keep a backup bitmap so
 * Cancel can undo. Share saves the exported image as JPEG and then opens ShareActivity.
 */
package daily.tools.photocollage.maker.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import daily.tools.photocollage.maker.R;
import unnamed.KeyInterceptor;
import unnamed.SaveDirectory;
import unnamed.SaveCallback;
import unnamed.ImageSaver;
import unnamed.DensityUtils;
import unnamed.StickerPanelView;
import unnamed.StickerItem;
import unnamed.StickerLibrary;
import unnamed.LayoutHelper;
import unnamed.DeviceUtils;
import unnamed.CommonPanelView;
import unnamed.PhotoEditorView;
import unnamed.SliderPanelView;
import unnamed.ToolPanelView;
import unnamed.FramePanelView;
import unnamed.ColorRes;
import unnamed.ImageRes;
import unnamed.BaseRes;
import unnamed.BlurHelper;
import unnamed.ColorPickerStyle;
import unnamed.ColorSelectListener;
import unnamed.ColorOkListener;
import unnamed.ColorPickerBuilder;
import unnamed.ImageLoader;
import unnamed.PhotoLayoutHelper;
import unnamed.BgImageRes;
import unnamed.BackgroundPanelView;
import unnamed.GradientPicker;
import unnamed.StickerManager;
import unnamed.StickerPickerActivity;
import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.FrameResource;
import unnamed.GradientRes;

/**
 * Registers itself as three listeners: CommonPanelView sends option clicks to onCommonClicked,
 * FreeView asks it to open or remove the photo editor, and ImageLoader reports progress through
 * onLoadStart, onBitmapsLoaded and onLoadEnd.
 */
public class FreeCollageActivity extends BaseActivity implements CommonPanelView.OnCommonClickedListener, FreeView.EditorListener, ImageLoader.LoadListener {
    /**
     * Layout and view handles are static so that the static clearPanels and the click handlers can
     * reach them. They point at this instance's views once initViews has run.
     */
    public static RelativeLayout mainLayout;
    public static FreeView freeView;
    public static BackgroundPanelView bgView;
    /**
     * Drawable ids for the blend strip, in display order. Index 0 is treated apart: tapping it
     * applies R.drawable.blank instead of its own icon, as filterAdapter shows.
     */
    public static final Integer[] filterIcons = new Integer[]{
            R.drawable.gradient1,
            R.drawable.i_mask_bokeh_1,
            R.drawable.i_mask_bokeh_2,
            R.drawable.i_mask_bokeh_3,
            R.drawable.i_mask_bokeh_4,
            R.drawable.i_mask_bokeh_5,
            R.drawable.i_mask_bokeh_6,
            R.drawable.i_mask_bokeh_7,
            R.drawable.i_mask_bokeh_8,
            R.drawable.i_mask_bokeh_9,

            R.drawable.i_mask_bokeh_10,
            R.drawable.i_mask_bokeh_11,
            R.drawable.i_mask_bokeh_12,
            R.drawable.i_mask_bokeh_13,
            R.drawable.i_mask_bokeh_14,
            R.drawable.i_mask_bokeh_15,
            R.drawable.i_mask_bokeh_16,
            R.drawable.i_mask_bokeh_17,
            R.drawable.i_mask_bokeh_18,
            R.drawable.i_mask_bokeh_19,
            R.drawable.i_mask_bokeh_20,
            R.drawable.i_mask_bokeh_21,
            R.drawable.i_mask_bokeh_22,
            R.drawable.i_mask_bokeh_23,
            R.drawable.i_mask_bokeh_24,
            R.drawable.i_mask_bokeh_25,
            R.drawable.i_mask_bokeh_26,
            R.drawable.i_mask_bokeh_27,
            R.drawable.i_mask_bokeh_28,
            R.drawable.i_mask_bokeh_29,
            R.drawable.i_mask_bokeh_30,
            R.drawable.i_mask_bokeh_31,
            R.drawable.i_mask_artistic_1,
            R.drawable.i_mask_artistic_2,
            R.drawable.i_mask_artistic_3,
            R.drawable.i_mask_artistic_4,
            R.drawable.i_mask_artistic_5,
            R.drawable.i_mask_artistic_6,
            R.drawable.i_mask_artistic_7,
            R.drawable.i_mask_artistic_8,
            R.drawable.i_mask_artistic_9,
            R.drawable.i_mask_artistic_10,
            R.drawable.i_mask_artistic_11,
            R.drawable.i_mask_artistic_12,
            R.drawable.i_mask_artistic_13,
            R.drawable.i_mask_artistic_14,
            R.drawable.i_mask_artistic_15,
            R.drawable.i_mask_artistic_16,
            R.drawable.i_mask_artistic_17,
            R.drawable.i_mask_lights_1,
            R.drawable.i_mask_lights_3,
            R.drawable.i_mask_lights_4,
            R.drawable.i_mask_lights_5,
            R.drawable.i_mask_lights_6,
            R.drawable.i_mask_lights_7,
            R.drawable.i_mask_lights_8,
            R.drawable.i_mask_lights_9,

            R.drawable.i_mask_lights_10,
            R.drawable.i_mask_lights_11,
            R.drawable.i_mask_lights_12,
            R.drawable.i_mask_lights_13,
            R.drawable.i_mask_lights_14,
            R.drawable.i_mask_lights_15,
            R.drawable.i_mask_lights_16,
            R.drawable.i_mask_lights_17,
            R.drawable.i_mask_lights_18,
            R.drawable.i_mask_lights_20,
            R.drawable.i_mask_lights_21,
            R.drawable.i_mask_lights_22,
            R.drawable.i_mask_lights_23,
            R.drawable.i_mask_lights_24,
            R.drawable.i_mask_lights_25,
            R.drawable.i_mask_lights_27,
            R.drawable.i_mask_lights_28,
            R.drawable.i_mask_lights_29,
            R.drawable.i_mask_lights_30,
            R.drawable.i_mask_lights_31,
            R.drawable.i_mask_lights_32,
            R.drawable.i_mask_lights_33,
            R.drawable.i_mask_lights_34,
            R.drawable.i_mask_lights_35,
            R.drawable.i_mask_lights_36,
            R.drawable.i_mask_lights_37,
            R.drawable.i_mask_lights_38};
    /**
     * bottomContainer holds the background, frame, sticker and common panels. subFunctionLayout
     * holds the photo editor bar. Both are emptied by clearPanels.
     */
    private static FrameLayout bottomContainer;
    private static RelativeLayout subFunctionLayout;
    /**
     * Each panel field is non-null only while that panel is showing. The toggle methods test these
     * fields to decide whether to open or close their panel.
     */
    private static StickerPanelView stickerView;
    private static ToolPanelView textEditorView;
    private static FramePanelView frameView;
    private static CommonPanelView commonView;
    /**
     * Canvas size in pixels, set in initViews and setZoomScale and passed to
     * freeView.setCanvasSize whenever photos are applied or the layout is reset.
     */
    private int canvasWidth;
    /**
     * Holds the background blur slider built for common option 2. onCommonClicked and clearPanels
     * remove it before another option is shown.
     */
    private static FrameLayout seekBarContainer;
    private static SliderPanelView tempSeekBarView;
    /**
     * Slider for common option 2. It is nulled at the start of onCommonClicked, so each time
     * option 2 is chosen a new slider starting at defaultBlur is built.
     */
    private static SeekBar tempSeekBar;
    /**
     * Non-null while the per-photo editor bar is open. showPhotoEditor does nothing while it is
     * set, and the OK and Cancel buttons of the adjustment layouts reach its editorBar through it.
     */
    public static PhotoEditorView photoEditor;
    public static ViewFreeBottomBar bottomBar;
    public static View imageView;
    /**
     * Checked first by onKeyDown on a back press; a true result from it stops the default back
     * handling here. clearPanels resets it to null.
     */
    static KeyInterceptor backInterceptor;
    private TemplateTopBar templateTopBar;
    private View topBackView;
    /**
     * Cleared by each OK and Cancel button of the adjustment layouts.
     */
    public static boolean editing = false;
    public static RelativeLayout blendLayout;
    public static HorizontalListView blendList;
    public static ImageView closeBlendIcon;
    public static LibCollageViewSelectorFilter filterSelector;
    /**
     * Set by onActivityResult from the picker's result code and consumed once in onResume, which
     * reopens that panel and then clears the flag.
     */
    private boolean reopenSticker;
    private boolean reopenBackground;
    /**
     * Adjustment layouts and their sliders. The OK and Cancel buttons below hide every one of
     * these layouts together.
     */
    public static RelativeLayout contrastLayout;
    public static SeekBar contrastSeekBar;
    public static SeekBar blurSeekBar;
    public static SeekBar sharpnessSeekBar;
    public static RelativeLayout sharpnessLayout;
    public static RelativeLayout blurLayout;
    public static ImageView okBlurButton;
    public static ImageView okContrastButton;
    public static ImageView cancelBlurButton;
    public static ImageView cancelContrastButton;
    public static ImageView okSharpnessButton;
    public static ImageView cancelSharpnessButton;
    public static ImageView okBlendButton;
    public static ImageView closeBlendButton;
    /**
     * Set to true whenever a blend item is tapped in filterAdapter.
     */
    public static boolean filterChanged = false;
    int canvasHeight;
    /**
     * Pixel height left for the canvas after 240 is subtracted from the screen height in dp;
     * compared with screenWidth to size the canvas.
     */
    int availableHeight;
    int screenWidth;
    /**
     * Height-to-width ratio of the canvas. onCommonClicked cycles it through 1, 1.3333334 and
     * 0.75, and it starts square at 1.
     */
    float zoomScale = 1.0f;
    /**
     * Length in milliseconds of the slide-up animation used when a panel opens.
     */
    int animDuration = 300;
    /**
     * True from the start of saveAndShare until the save callback reports success or an error.
     */
    boolean saving = false;
    /**
     * Created with the activity on the main thread; setZoomScale uses it to post the frame update.
     */
    Handler handler = new Handler();
    /**
     * Set to "FrameUse_" plus the frame name when a frame is picked, and read by saveAndShare.
     */
    private String frameUse = "";
    private String templateUse = "";
    /**
     * Request code checked in onActivityResult before a sticker result is handled.
     */
    private int stickerRequestCode = 291;
    /**
     * bitmaps holds the decoded photos handed to FreeView; onDestroy recycles and clears them.
     * originalBitmaps holds mutable copies made when loading finishes.
     */
    public static List<Bitmap> bitmaps;
    public static List<Bitmap> originalBitmaps;
    List<Uri> uris;
    /**
     * Passed as the base argument of computeCanvasSize in onCreate.
     */
    int baseSize = 960;
    /**
     * Starting progress of the background blur slider; applyBlur divides it by 10, so 20 gives a
     * blur radius of 2.
     */
    int defaultBlur = 20;

    public FreeCollageActivity() {
        // panelOpen is static and shared by every instance, so each new activity starts with it
        // cleared.
        panelOpen = false;
    }

    /**
     * Builds a new interstitial ad and starts loading it. It runs once in onCreate and again after
     * each shown ad closes, so another ad is loading for the next share.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.inst_placement));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window features cannot be changed once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_free_collage);
        initInterstitialAd();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The launching intent must carry the "uris" string list. Each string is parsed into a
        // Uri, in order, and uris keeps that order for FreeView.setImages.
        List<String> uriStrings = getIntent().getStringArrayListExtra("uris");
        uris = new ArrayList<Uri>();
        for (int i = 0; i < uriStrings.size(); i++) {
            uris.add(Uri.parse(uriStrings.get(i)));
        }
        initViews();
        // With ads enabled, the inflated margins stay as they are and android.os.AsyncTask is
        // loaded with any error ignored. Without ads, adjustBottomMargins moves the controls down
        // and hides the banner.
        if (DeviceUtils.isAdEnabled(this)) {
            try {
                Class.forName("android.os.AsyncTask");
            } catch (Throwable ignore) {
            }
        } else {
            adjustBottomMargins();
        }
        // The same size is used as FreeView's crop size and as ImageLoader's decode size. For
        // example, three photos in portrait give 700.
        int base = computeCanvasSize(baseSize, uris.size());
        freeView.setCropSize(base);
        // The photos arrive through this activity's LoadListener callbacks. bitmaps is first set
        // in onBitmapsLoaded.
        ImageLoader.load(this, uris, base, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the last frame picked, if any, and redraws the collage when the screen comes
        // back.
        if (frameResource != null) {
            freeView.setFrame(frameResource);
        }
        freeView.refresh();
        // The picker returned with a reopen code, so its panel is shown again on top of a cleared
        // panel state.
        if (reopenSticker) {
            clearPanels();
            showStickerPanel();
            reopenSticker = false;
        }
        if (reopenBackground) {
            clearPanels();
            toggleBackgroundPanel();
            reopenBackground = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // Decode size per photo, depending on how many photos are loaded
    public int computeCanvasSize(int base, int imageCount) {
        // The base argument is not read. The result depends only on the photo count and whether
        // the layout helper reports landscape. Example: 6 photos give 460 in portrait and 300 in
        // landscape.
        boolean portrait = !LayoutHelper.isLandscape();
        // Kept as the result for 4 photos in landscape and for 9 photos in portrait, since those
        // branches do not assign in that orientation.
        int adjusted = 400;
        switch (imageCount) {
            case 1:
                adjusted = portrait ? 960 : 800;
                break;
            case 2:
                adjusted = portrait ? 800 : 600;
                break;
            case 3:
                adjusted = portrait ? 700 : 500;
                break;
            case 4:
                if (portrait) {
                    adjusted = 600;
                }
                break;
            case 5:
                adjusted = portrait ? 520 : 340;
                break;
            case 6:
                adjusted = portrait ? 460 : 300;
                break;
            case 7:
                adjusted = portrait ? 450 : 300;
                break;
            case 8:
                adjusted = portrait ? 430 : 280;
                break;
            case 9:
                if (!portrait) {
                    adjusted = 260;
                }
                break;
            // Counts outside 1 to 9, including 0 and anything above 9, give 612 in either
            // orientation.
            default:
                adjusted = 612;
                break;
        }
        return adjusted;
    }

    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        subFunctionLayout = (RelativeLayout) findViewById(R.id.ly_sub_function);
        seekBarContainer = (FrameLayout) findViewById(R.id.seekbarlayout);
        bottomContainer = (FrameLayout) findViewById(R.id.highbarlayout);
        bottomBar = (ViewFreeBottomBar) findViewById(R.id.viewTemplateBottomBar1);
        // Bottom-bar taps go to BottomBarListener and top-bar taps to TopBarListener; both are
        // inner classes at the end of this class.
        bottomBar.setOnFreeBottomBarItemClickListener(new BottomBarListener());
        templateTopBar = (TemplateTopBar) findViewById(R.id.templateTopBar);
        templateTopBar.setOnTemplateTopBarListener(new TopBarListener());
        topBackView = findViewById(R.id.vTopBack);
        topBackView.setOnClickListener(new BackClickListener());
        freeView = (FreeView) findViewById(R.id.freeView);
        freeView.setEditorListener(this);
        int screenHeight = DensityUtils.getScreenHeightDp(this);
        int reservedPx = 240;
        // 240 is taken from the height in dp before conversion, so the reserve for the bars scales
        // with screen density.
        availableHeight = DensityUtils.dpToPx(this, screenHeight - reservedPx);
        screenWidth = DensityUtils.getScreenWidth(this);
        // The canvas starts square, with a side equal to the smaller of the screen width and
        // availableHeight. Example: a width of 1080 and an availableHeight of 1300 give 1080 by
        // 1080.
        if (availableHeight > screenWidth) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) freeView.getLayoutParams();
            p.width = screenWidth;
            p.height = screenWidth;
            zoomScale = 1.0f;
            canvasWidth = p.width;
            canvasHeight = p.height;
        } else {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) freeView.getLayoutParams();
            p.width = availableHeight;
            p.height = availableHeight;
            zoomScale = 1.0f;
            canvasWidth = p.width;
            canvasHeight = p.height;
        }
        // The starting background is item getSize() - 11 of this helper's list. It is passed with
        // the same first argument, 1, that BgSelectListener uses for image backgrounds.
        PhotoLayoutHelper helper = new PhotoLayoutHelper(this, 2, null);
        freeView.setBackgroundRes(1, helper.buildLayout(helper.getSize() - 11));
        filterSelector = (LibCollageViewSelectorFilter) findViewById(R.id.viewSelectorFilter);
        // Tapping empty space deselects the photo and the stickers, closes any panel and brings
        // back the bottom bar. onBitmapsLoaded runs the same steps after loading.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                freeView.clearSelection();
                clearPanels();
                bottomBar.setVisibility(View.VISIBLE);
                freeView.stickerLayer.unselectAll();
                freeView.stickerLayer.invalidate();
            }
        });
        blendLayout = (RelativeLayout) findViewById(R.id.blend_horizontalListView);
        blendList = (HorizontalListView) findViewById(R.id.blend_scrollView);
        closeBlendIcon = (ImageView) findViewById(R.id.ivCloseBlend);
        // filterAdapter is a field initializer, so it exists before onCreate runs and can be
        // attached here.
        blendList.setAdapter(filterAdapter);
        contrastLayout = (RelativeLayout) findViewById(R.id.contrast_seekbar);
        contrastSeekBar = (SeekBar) findViewById(R.id.contrast_seekbar1);
        blurSeekBar = (SeekBar) findViewById(R.id.blur_seekbar1);
        // Blur progress runs from 0 to 400 and is passed unchanged to FreeView.blurBitmap.
        blurSeekBar.setMax(400);
        sharpnessSeekBar = (SeekBar) findViewById(R.id.Sharpness_seekbar1);
        sharpnessLayout = (RelativeLayout) findViewById(R.id.Sharpness_seekbar);
        blurLayout = (RelativeLayout) findViewById(R.id.blur_seekbar);
        okBlurButton = (ImageView) findViewById(R.id.ivOkBlur);
        okContrastButton = (ImageView) findViewById(R.id.ivOkcontrast);
        cancelBlurButton = (ImageView) findViewById(R.id.ivCancelBlur);
        cancelContrastButton = (ImageView) findViewById(R.id.ivCancelcontrast);
        okSharpnessButton = (ImageView) findViewById(R.id.ivOkSharpness);
        cancelSharpnessButton = (ImageView) findViewById(R.id.ivCancelSharpness);
        okBlendButton = (ImageView) findViewById(R.id.ivOkBlend);
        // Uses the same view id as closeBlendIcon, so both fields refer to one view and the
        // listener below is the one that view runs.
        closeBlendButton = (ImageView) findViewById(R.id.ivCloseBlend);
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so changes set from code also change the contrast.
                freeView.setContrast(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies blur to the holder's current bitmap on each progress step, not only when
                // the thumb is released.
                freeView.blurBitmap(freeView.imageHolder.getBitmap(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sharpnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                freeView.setSharpness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // OK commits the edit. Entries of bitmaps that are the same object as the holder's current
        // bitmap are replaced by FreeView's placeholder. The holder's bitmap then becomes the new
        // backup, so a later Cancel goes back to this state. Finally every adjustment layout and
        // the editor bar are hidden.
        okBlurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                editing = false;
                // Compares references, not pixels, so only entries that are this exact Bitmap
                // object are replaced.
                for (int i = 0; i < bitmaps.size(); i++) {
                    if (bitmaps.get(i) == freeView.imageHolder.getBitmap()) {
                        bitmaps.set(i, freeView.placeholderBitmap);
                    }
                }
                // This backup is what the Cancel buttons restore.
                freeView.backupBitmap = freeView.imageHolder.getBitmap();
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpnessLayout.setVisibility(View.GONE);
                // photoEditor must be non-null here; these buttons are used while the editor bar
                // is open.
                photoEditor.editorBar.setVisibility(View.GONE);
            }
        });
        // Cancel drops every slider change made since the last OK by putting the backup bitmap
        // back into the holder, then hides the same layouts as OK.
        cancelBlurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                editing = false;
                freeView.imageHolder.setBitmap(freeView.backupBitmap);
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpnessLayout.setVisibility(View.GONE);
                photoEditor.editorBar.setVisibility(View.GONE);
            }
        });
        // Same commit steps as the blur OK button, for the contrast layout.
        okContrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                editing = false;
                for (int i = 0; i < bitmaps.size(); i++) {
                    if (bitmaps.get(i) == freeView.imageHolder.getBitmap()) {
                        bitmaps.set(i, freeView.placeholderBitmap);
                    }
                }
                freeView.backupBitmap = freeView.imageHolder.getBitmap();
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpnessLayout.setVisibility(View.GONE);
                photoEditor.editorBar.setVisibility(View.GONE);
            }
        });
        // Same restore steps as the blur Cancel button, for the contrast layout.
        cancelContrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                editing = false;
                freeView.imageHolder.setBitmap(freeView.backupBitmap);
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpnessLayout.setVisibility(View.GONE);
                photoEditor.editorBar.setVisibility(View.GONE);
            }
        });
        // Same commit steps as the blur OK button, for the sharpness layout.
        okSharpnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                editing = false;
                for (int i = 0; i < bitmaps.size(); i++) {
                    if (bitmaps.get(i) == freeView.imageHolder.getBitmap()) {
                        bitmaps.set(i, freeView.placeholderBitmap);
                    }
                }
                freeView.backupBitmap = freeView.imageHolder.getBitmap();
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpnessLayout.setVisibility(View.GONE);
                photoEditor.editorBar.setVisibility(View.GONE);
            }
        });
        // Same restore steps as the blur Cancel button, for the sharpness layout.
        cancelSharpnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                editing = false;
                freeView.imageHolder.setBitmap(freeView.backupBitmap);
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpnessLayout.setVisibility(View.GONE);
                photoEditor.editorBar.setVisibility(View.GONE);
            }
        });
        // Same commit steps as the blur OK button, for the blend strip.
        okBlendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                editing = false;
                for (int i = 0; i < bitmaps.size(); i++) {
                    if (bitmaps.get(i) == freeView.imageHolder.getBitmap()) {
                        bitmaps.set(i, freeView.placeholderBitmap);
                    }
                }
                freeView.backupBitmap = freeView.imageHolder.getBitmap();
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpnessLayout.setVisibility(View.GONE);
                photoEditor.editorBar.setVisibility(View.GONE);
            }
        });
        // Same restore steps as the blur Cancel button, for the blend strip.
        closeBlendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                editing = false;
                freeView.imageHolder.setBitmap(freeView.backupBitmap);
                blendLayout.setVisibility(View.GONE);
                contrastLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                sharpnessLayout.setVisibility(View.GONE);
                photoEditor.editorBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks up the image view again and keeps it in the static imageView that clearPanels later
     * reads. px is not read: both branches set the bottom margin to 180 dp converted by
     * DensityUtils, so callers passing 0, 60 or 70 get the same margin.
     */
    public void adjustImageMargin(int px) {
        imageView = findViewById(R.id.image);
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (DeviceUtils.isAdEnabled(this)) {
            if (params != null) {
                params.bottomMargin = DensityUtils.dpToPx(this, 180.0f);
            }
        } else {
            if (params != null) {
                params.bottomMargin = DensityUtils.dpToPx(this, 180.0f);
            }
        }
        imageView.setLayoutParams(params);
    }

    /**
     * Used only when ads are off. It sets the image margin to 150 dp, the editor area and slider
     * container to 100 dp, and the bottom bar to 0, then hides the banner while keeping its space.
     */
    protected void adjustBottomMargins() {
        View image = findViewById(R.id.image);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
        if (params != null) {
            params.bottomMargin = DensityUtils.dpToPx(this, 150.0f);
        }
        RelativeLayout.LayoutParams subLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.ly_sub_function).getLayoutParams();
        if (subLayoutParams != null) {
            subLayoutParams.bottomMargin = DensityUtils.dpToPx(this, 100.0f);
        }
        View seekbarLayout = findViewById(R.id.seekbarlayout);
        RelativeLayout.LayoutParams seekbarParams = (RelativeLayout.LayoutParams) seekbarLayout.getLayoutParams();
        if (seekbarParams != null) {
            seekbarParams.bottomMargin = DensityUtils.dpToPx(this, 100.0f);
        }
        seekbarLayout.setLayoutParams(seekbarParams);
        RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) findViewById(R.id.viewTemplateBottomBar1).getLayoutParams();
        if (bottomBarParams != null) {
            bottomBarParams.bottomMargin = DensityUtils.dpToPx(this, 0.0f);
        }
        findViewById(R.id.ad_banner).setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing for an empty list. bitmaps must not be null here; onBitmapsLoaded checks that
     * before calling it. The canvas size comes from initViews or the last setZoomScale.
     */
    private void applyBitmaps() {
        if (bitmaps.size() > 0) {
            freeView.photoCount = bitmaps.size();
            freeView.setImages(bitmaps, uris);
            freeView.setCanvasSize(canvasWidth, canvasHeight);
        }
    }

    /**
     * Static so panels and listeners can call it without an instance. bottomBar must already be
     * set, which initViews does. The container views are emptied before the panel views are
     * released.
     */
    public static void clearPanels() {
        subFunctionLayout.removeAllViews();
        seekBarContainer.removeAllViews();
        bottomContainer.removeAllViews();
        tempSeekBar = null;
        tempSeekBarView = null;
        if (textEditorView != null) {
            textEditorView.release();
            textEditorView = null;
        }
        if (frameView != null) {
            frameView.release();
            frameView = null;
        }
        if (stickerView != null) {
            stickerView.release();
            stickerView = null;
        }
        if (bgView != null) {
            bgView.release();
            bgView = null;
        }
        // commonView is only dropped, not released, unlike the other panels.
        if (commonView != null) {
            commonView = null;
        }
        if (photoEditor != null) {
            photoEditor.release();
            photoEditor = null;
        }
        // Clears the highlight on every bottom-bar item and marks no panel as open, so the next
        // back press asks to leave.
        bottomBar.resetItems();
        panelOpen = false;
        backInterceptor = null;
        if (imageView != null) {
            RelativeLayout.LayoutParams params;
            params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // 180 is set here as raw pixels, while adjustImageMargin passes 180 through dpToPx.
            // Closing a panel therefore leaves a different margin than opening one wherever that
            // conversion changes the number.
            params.bottomMargin = 180;
            imageView.setLayoutParams(params);
        }
    }

    /**
     * Acts as a toggle: a second tap while the background panel shows closes it. Otherwise other
     * panels are cleared first, so only this one is shown.
     */
    public void toggleBackgroundPanel() {
        if (bgView != null) {
            clearPanels();
            bottomBar.setItemSelected(ViewFreeBottomBar.BottomItem.Background, false);
            adjustImageMargin(0);
            return;
        }
        clearPanels();
        bottomBar.setItemSelected(ViewFreeBottomBar.BottomItem.Background, true);
        panelOpen = true;
        bgView = new BackgroundPanelView(this, null);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
        // Used as the panel height when it has no layout params, and as the start offset of the
        // slide, so the panel rises from exactly its own height below.
        int contentHeight = DensityUtils.dpToPx(this, 120.0f);
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    contentHeight);
        }
        bgView.setLayoutParams(lp);
        TranslateAnimation panelAnim = new TranslateAnimation(0, 0, contentHeight, 0);
        panelAnim.setDuration(animDuration);
        // Added before the animation starts so the animation runs on a view that is attached.
        bottomContainer.addView(bgView);
        bgView.setOnNewBgItemClickListener(new BgSelectListener());
        adjustImageMargin(60);
        bgView.startAnimation(panelAnim);
    }

    /**
     * Not a toggle. Each call clears the panels and builds a new sticker panel at
     * DensityUtils.getPanelHeight, with no slide and no bottom-bar highlight.
     */
    public void showStickerPanel() {
        clearPanels();
        stickerView = new StickerPanelView(this, null);
        stickerView.setOnStickerChooseListener(new StickerListener());
        bottomContainer.addView(stickerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.getPanelHeight(this)));
        panelOpen = true;
    }

    /**
     * The label item is highlighted while the text dialog opens, and HideLabelTask clears the
     * highlight 500 ms later.
     */
    public void showLabelPanel() {
        clearPanels();
        bottomBar.setItemSelected(ViewFreeBottomBar.BottomItem.label, true);
        showTextDialog();
        new Handler().postDelayed(new HideLabelTask(), 500L);
    }

    /**
     * Same toggle flow as toggleBackgroundPanel, using the frame panel and a 70 margin argument.
     */
    public void toggleFramePanel() {
        if (frameView != null) {
            clearPanels();
            bottomBar.setItemSelected(ViewFreeBottomBar.BottomItem.Frame, false);
            adjustImageMargin(0);
            return;
        }
        clearPanels();
        bottomBar.setItemSelected(ViewFreeBottomBar.BottomItem.Frame, true);
        panelOpen = true;
        frameView = new FramePanelView(this, null);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frameView.getLayoutParams();
        int contentHeight = DensityUtils.dpToPx(this, 120.0f);
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    contentHeight);
        }
        frameView.setLayoutParams(lp);
        TranslateAnimation panelAnim = new TranslateAnimation(0, 0, contentHeight, 0);
        panelAnim.setDuration(animDuration);
        bottomContainer.addView(frameView);
        frameView.setOnFrameSelectedListener(new FrameSelectListener());
        adjustImageMargin(70);
        frameView.startAnimation(panelAnim);
    }

    /**
     * Toggle for the common options panel. The close path also nulls commonView, which clearPanels
     * has already done.
     */
    private void toggleCommonPanel() {
        if (commonView != null) {
            clearPanels();
            commonView = null;
            adjustImageMargin(0);
            return;
        }
        clearPanels();
        if (commonView == null) {
            commonView = new CommonPanelView(this);
            commonView.setOnCommonClickedListener(this);
        }
        panelOpen = true;
        // If the view has no params, this first block builds wrap-content params, but lp is read
        // again at the next step. Without params on the view, the 120 dp height below is what gets
        // used.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) commonView.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        lp = (RelativeLayout.LayoutParams) commonView.getLayoutParams();
        int contentHeight = DensityUtils.dpToPx(this, 120.0f);
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    contentHeight);
        }
        commonView.setLayoutParams(lp);
        TranslateAnimation panelAnim = new TranslateAnimation(0, 0, contentHeight, 0);
        panelAnim.setDuration(animDuration);
        // commonView was just created, so it is not yet a child of subFunctionLayout. This branch
        // adds it to bottomContainer, sets the margin and starts the slide.
        if (subFunctionLayout.indexOfChild(commonView) < 0) {
            bottomContainer.addView(commonView);
            adjustImageMargin(70);
            commonView.startAnimation(panelAnim);
        }
        bottomBar.setItemSelected(ViewFreeBottomBar.BottomItem.Common, true);
    }

    /**
     * Tears down in order: the editor bar, FreeView's tasks, stickers and resources, the shared
     * export bitmap, then the loaded photos. clearPanels runs while the static views are still
     * set, and super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        removeCurrentEditor();
        if (freeView != null) {
            freeView.stopTasks();
            freeView.clearStickers();
            freeView.release();
        }
        if (shareBitmap != null) {
            if (!shareBitmap.isRecycled()) {
                shareBitmap.recycle();
            }
            shareBitmap = null;
        }
        // bitmaps is static, so it is recycled, emptied and nulled here to keep recycled bitmaps
        // from reaching a later instance.
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++) {
                if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
                    bitmaps.get(i).recycle();
                }
            }
            bitmaps.clear();
            bitmaps = null;
        }
        LayoutHelper.clearCallbacks(null);
        clearPanels();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to backInterceptor first; if it handles the event, nothing else happens.
        // Otherwise an open panel is closed, or with no panel open the exit dialog is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backInterceptor != null && backInterceptor.handleKeyDown(keyCode, event)) {
                return false;
            }
            if (panelOpen) {
                clearPanels();
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                confirmExit();
            }
            // super.onKeyDown is not called, so leaving the screen goes through confirmExit's
            // dialog.
            return false;
        }
        return false;
    }

    /**
     * True while a panel or the photo editor is open; onKeyDown reads it to choose between closing
     * panels and asking to exit.
     */
    static boolean panelOpen;

    @Override
    public void onLoadStart() {
        showProgress();
    }

    @Override
    public void onBitmapsLoaded(List<Bitmap> results) {
        bitmaps = results;
        originalBitmaps = new ArrayList<>();
        for (int i = 0; bitmaps != null && i < bitmaps.size(); i++) {
            originalBitmaps.add(bitmaps.get(i).copy(bitmaps.get(i).getConfig(), true));
        }
        // When blur is on, the first photo becomes the blurred background: it is center-cropped to
        // a square, scaled to 300 by 300 and blurred with radius 10. Example: 4000x3000 crops to
        // 3000x3000, then scales by 0.1 on each axis.
        if (AppState.blurEnabled && bitmaps != null && bitmaps.size() >= 1) {
            Bitmap bmp = scaleBitmap(centerCropSquare(bitmaps.get(0)), 300, 300);
            BlurHelper blur = new BlurHelper(bmp);
            blur.setRadius(10);
            Log.i("blur", "BlurEnd");
            if (blur.getBitmap() != null && !blur.getBitmap().isRecycled()) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), blur.getBitmap());
                // Dithering is turned on for this blurred drawable before it is handed to
                // FreeView.
                drawable.setDither(true);
                freeView.setBlurBackground(drawable, blur.getBitmap());
            }
        }
        if (bitmaps != null && bitmaps.size() >= 1) {
            // The common panel is opened and then closed again by clearPanels a few steps later.
            // The screen ends with no panel showing, nothing selected and the bottom bar visible.
            applyBitmaps();
            toggleCommonPanel();
            hideLoading();
            freeView.clearSelection();
            clearPanels();
            bottomBar.setVisibility(View.VISIBLE);
            freeView.stickerLayer.unselectAll();
            freeView.stickerLayer.invalidate();
        } else {
            // A null or empty result only shows this toast; FreeView gets no images.
            Toast.makeText(this, "Image is not exist!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadEnd() {
        hideLoading();
    }

    private void saveAndShare() {
        // One save at a time: a second Share before it ends would recycle the picture being saved.
        if (saving) {
            return;
        }
        saving = true;
        clearPanels();
        // Each map is built from the recorded frame or template label when that string is non-null
        // and not the same object as the literal "".
        if (frameUse != null && frameUse != "") {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("FrameUse", frameUse);
        }
        if (templateUse != null && templateUse != "") {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("TemplateUse", templateUse);
        }
        // Alignment index for "middle", passed to the export.
        int alignIndex = DeviceUtils.getAlignIndex("middle");
        // Any earlier export still held is recycled before the new export, so only one export
        // bitmap is kept in shareBitmap.
        if (shareBitmap != null) {
            if (!shareBitmap.isRecycled()) {
                shareBitmap.recycle();
            }
            shareBitmap = null;
        }
        // The export arrives in ShareSaver.onExport, which saves it; saving is reset in the save
        // callbacks.
        freeView.exportBitmap(alignIndex, new ShareSaver());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A sticker is added only for RESULT_OK with the sticker request code. The reopen flags
        // are reset on every result and then set again from the result code.
        if (resultCode == Activity.RESULT_OK && requestCode == stickerRequestCode) {
            handleStickerResult(data);
        }
        reopenBackground = false;
        reopenSticker = false;
        if (resultCode == StickerPickerActivity.RESULT_REOPEN_PANEL) {
            reopenSticker = true;
        }
        // Result code 257 marks the background panel for reopening in onResume.
        if (resultCode == 257) {
            reopenBackground = true;
        }
    }

    /**
     * Expects the "stickerResName" and "stickerType" extras; either one missing or empty ends the
     * method quietly after panels are cleared.
     */
    private void handleStickerResult(Intent data) {
        clearPanels();
        String resName = data.getStringExtra("stickerResName");
        String type = data.getStringExtra("stickerType");
        if (resName == null || resName.length() <= 0 || type == null || type.length() <= 0) {
            return;
        }
        try {
            // A non-numeric type throws NumberFormatException, which the catch below turns into a
            // failure toast. Type 0 is ignored without a message.
            int t = Integer.valueOf(type);
            if (t != 0) {
                StickerLibrary.StickerType stickerType = StickerLibrary.StickerType.EMOJI;
                // 1 maps to EMOJI, 2 to HEART and 3 to CUTE; any other non-zero number shows a
                // toast and stops. Example: "2" loads from the HEART manager.
                if (t == 1) {
                    stickerType = StickerLibrary.StickerType.EMOJI;
                } else if (t == 2) {
                    stickerType = StickerLibrary.StickerType.HEART;
                } else if (t == 3) {
                    stickerType = StickerLibrary.StickerType.CUTE;
                } else {
                    Toast.makeText(this, "Sticker Add faile !", Toast.LENGTH_LONG).show();
                    return;
                }
                StickerManager stickerManager = new StickerLibrary(this).getManager(stickerType);
                if (stickerManager != null) {
                    // The manager is attached to this activity and initialized before it is asked
                    // for the named resource.
                    stickerManager.attach(this);
                    stickerManager.init();
                    stickerManager.getImageRes(resName).load(this, new ImageRes.LoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bmp) {
                            // No more than 18 stickers: at 18 the load result is dropped and the
                            // limit toast shown.
                            if (freeView.getStickerCount() >= 18) {
                                Toast.makeText(FreeCollageActivity.this, getResources().getString(R.string.max_sticker_toast), Toast.LENGTH_LONG).show();
                                return;
                            }
                            freeView.addBitmap(bmp);
                        }

                        @Override
                        public void onFailed() {
                            Toast.makeText(FreeCollageActivity.this, "Resource Load faile !", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Sticker Add faile !", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Holds the export while it is being saved, so the save callbacks, the next share and
     * onDestroy can recycle it.
     */
    Bitmap shareBitmap = null;
    /**
     * Last frame picked; onResume and setZoomScale apply it again.
     */
    FrameResource frameResource = null;

    /**
     * Receives the exported collage from FreeView and starts saving it.
     */
    class ShareSaver implements FreeView.ExportListener {
        @Override
        public void onExport(final Bitmap bitmap) {
            // A separate copy goes to AppState.resultBitmap, because the export held in
            // shareBitmap is recycled once the save ends.
            AppState.resultBitmap = bitmap.copy(bitmap.getConfig(), true);
            shareBitmap = bitmap;
            // Saved as JPEG into the pictures app directory; the outcome comes back through
            // SaveResultListener.
            ImageSaver.saveImage(FreeCollageActivity.this, bitmap, SaveDirectory.PICTURESAPPDIR, Bitmap.CompressFormat.JPEG, new SaveResultListener());
        }

        /**
         * Ends a save either way, recycling the export, clearing saving so Share works again, and
         * hiding the loading view.
         */
        class SaveResultListener implements SaveCallback {
            @Override
            public void onError(Exception ex) {
                if (shareBitmap != null && !shareBitmap.isRecycled()) {
                    shareBitmap.recycle();
                }
                shareBitmap = null;
                saving = false;
                hideLoading();
            }

            @Override
            public void onSaved(String path, Uri uri) {
                // The share screen opens only when the save returns a Uri; it gets that Uri as the
                // "uri" string extra, and AppState keeps the file path.
                if (uri != null) {
                    AppState.savedPath = path;
                    Log.e("File Path:", path);
                    Intent shareIntent = new Intent(FreeCollageActivity.this, ShareActivity.class);
                    shareIntent.putExtra("uri", uri.toString());
                    startActivity(shareIntent);
                }
                if (shareBitmap != null && !shareBitmap.isRecycled()) {
                    shareBitmap.recycle();
                    shareBitmap = null;
                }
                shareBitmap = null;
                saving = false;
                hideLoading();
            }
        }
    }

    int canvasHeightPx = 0;

    /**
     * ratio is height over width. If availableHeight is more than the rounded height at full
     * screen width, the width is kept; otherwise the height is capped at availableHeight and the
     * width is derived from it.
     */
    public void setZoomScale(float ratio) {
        zoomScale = ratio;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. Example:
        // 1080 times 1.3333334 gives 1440, so with availableHeight 1500 the canvas becomes 1080 by
        // 1440, and with 0.75 it becomes 1080 by 810.
        if (availableHeight > (int) (screenWidth * zoomScale + 0.5f)) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) freeView.getLayoutParams();
            p.width = screenWidth;
            p.height = (int) (screenWidth * zoomScale + 0.5f);
            canvasWidth = p.width;
            canvasHeight = p.height;
            freeView.setLayoutParams(p);
        } else {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) freeView.getLayoutParams();
            // Example: availableHeight 1200 and ratio 1.3333334 give 1200 divided by the ratio,
            // which is 899.99996, plus 0.5, cast to 900, so the canvas is 900 by 1200.
            p.width = (int) (availableHeight / zoomScale + 0.5f);
            p.height = availableHeight;
            canvasWidth = p.width;
            canvasHeight = p.height;
            freeView.setLayoutParams(p);
        }
        // The frame is set 5 ms later through the handler, not inside this call, so it runs after
        // this method has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                freeView.setFrame(frameResource);
            }
        }, 5L);
    }

    @Override
    public void onCommonClicked(int value) {
        // Any slider from an earlier option is removed first, so at most one option slider shows
        // at a time.
        if (tempSeekBar != null) {
            tempSeekBar.destroyDrawingCache();
            seekBarContainer.removeView(tempSeekBar);
            tempSeekBar = null;
        }
        if (tempSeekBarView != null) {
            tempSeekBarView.destroyDrawingCache();
            seekBarContainer.removeView(tempSeekBarView);
            tempSeekBarView = null;
        }
        // Option 0 resets the background to white. It is tested on its own, so the chain below
        // still runs, though none of its branches matches 0.
        if (value == 0) {
            resetBackgroundColor();
        }
        if (value == 1) {
            // Exact float comparisons work because the values assigned from here are the same
            // literals. From 1 it goes to 1.3333334, then to 0.75, and any other value goes back
            // to 1.
            if (zoomScale == 1f) {
                setZoomScale(1.3333334f);
            } else if (zoomScale == 1.3333334f) {
                setZoomScale(0.75f);
            } else {
                setZoomScale(1f);
            }
        } else if (value == 2) {
            if (tempSeekBar == null) {
                tempSeekBar = new SeekBar(this);
                tempSeekBar.setMax(400);
                // Starts at 20, and the blur is applied only when the thumb is released, not on
                // each progress step.
                tempSeekBar.setProgress(defaultBlur);
                tempSeekBar.setThumb(getResources().getDrawable(R.drawable.xml_seekthumb));
                tempSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.xml_seekbar));
                tempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        applyBlur(seekBar.getProgress());
                    }
                });
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tempSeekBar.getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            // The new slider is added only if it is not already a child of the container, so it
            // cannot be added twice.
            if (seekBarContainer.indexOfChild(tempSeekBar) < 0) {
                seekBarContainer.addView(tempSeekBar, lp);
            }
        } else if (value == 3) {
            showGradientDialog();
        } else if (value == 5) {
            // Option 5 resets FreeView's layout and gives it the current canvas size again before
            // redrawing.
            freeView.resetLayout();
            freeView.setCanvasSize(canvasWidth, canvasHeight);
            freeView.invalidate();
        } else if (value == 4) {
            // Option 4 toggles the photo shadow. setStickerShadow(false) also turns FreeView's
            // shadow off, so setShowShadow must come after it to leave the toggled value in place.
            if (shadowEnabled) {
                shadowEnabled = false;
            } else {
                shadowEnabled = true;
            }
            setStickerShadow(false);
            freeView.setShowShadow(shadowEnabled);
        } else if (value == 6) {
            // Option 6 toggles sticker shadows; through setStickerShadow it also turns FreeView's
            // shadow off, while shadowEnabled keeps its old value.
            if (showItemShadow) {
                showItemShadow = false;
            } else {
                showItemShadow = true;
            }
            setStickerShadow(showItemShadow);
        }
    }

    /**
     * Shared across instances; starts false and is flipped by common option 4.
     */
    public static boolean shadowEnabled;

    public static boolean showItemShadow = false;

    /**
     * Turns FreeView's shadow off, then gives each sticker in the sticker layer the requested
     * shadow state and redraws that layer.
     */
    public void setStickerShadow(boolean enabled) {
        freeView.setShowShadow(false);
        List<StickerItem> items = freeView.stickerLayer.getStickers();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).getSticker().setShadow(enabled);
        }
        freeView.stickerLayer.invalidate();
    }

    /**
     * Rebuilds the blurred background from the first photo, using the same crop and scale as
     * loading. Integer division turns progress into a radius: 0 to 9 give 0, 20 gives 2 and 400
     * gives 40.
     */
    private void applyBlur(int progress) {
        if (bitmaps != null && bitmaps.size() > 0) {
            Bitmap bmp = scaleBitmap(centerCropSquare(bitmaps.get(0)), 300, 300);
            Log.e("Value:", "" + progress);
            BlurHelper blur = new BlurHelper(bmp);
            blur.setRadius(progress / 10);
            Log.i("blur", "BlurEnd");
            if (blur.getBitmap() != null && !blur.getBitmap().isRecycled()) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), blur.getBitmap());
                drawable.setDither(true);
                freeView.setBlurBackground(drawable, blur.getBitmap());
            }
        }
    }

    private void resetBackgroundColor() {
        freeView.setBackgroundColor(Color.WHITE);
    }

    AlertDialog gradientDialog;
    GradientPicker gradientView;

    /**
     * The dialog is built once and reused; later calls reset the picker instead of building a new
     * one. OK applies the picker's gradient to the background, and Cancel only closes the dialog.
     */
    protected void showGradientDialog() {
        if (gradientDialog == null) {
            gradientView = new GradientPicker(this,
                    new int[]{
                            getResources().getColor(R.color.gradient_start_color),
                            getResources().getColor(R.color.gradient_end_color)
                    });
            gradientDialog = new AlertDialog.Builder(this)
                    .setTitle(null)
                    .setView(gradientView)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            freeView.setViewGradientBackground(gradientView.getGradientDrawable());
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
        } else {
            gradientView.reset();
        }
        gradientDialog.show();
    }

    @Override
    public void showPhotoEditor(Bitmap bitmap, Uri imageUri) {
        // Runs only while no editor is open. It hides the bottom bar and repeats the steps of
        // clearPanels except the image margin reset, then builds an editor for the tapped photo.
        if (photoEditor == null) {
            bottomBar.setVisibility(View.GONE);
            subFunctionLayout.removeAllViews();
            seekBarContainer.removeAllViews();
            bottomContainer.removeAllViews();
            tempSeekBar = null;
            tempSeekBarView = null;
            if (textEditorView != null) {
                textEditorView.release();
                textEditorView = null;
            }
            if (frameView != null) {
                frameView.release();
                frameView = null;
            }
            if (stickerView != null) {
                stickerView.release();
                stickerView = null;
            }
            if (bgView != null) {
                bgView.release();
                bgView = null;
            }
            if (commonView != null) {
                commonView = null;
            }
            if (photoEditor != null) {
                photoEditor.release();
                photoEditor = null;
            }
            bottomBar.resetItems();
            panelOpen = false;
            backInterceptor = null;
            photoEditor = new PhotoEditorView(this, bitmap);
            photoEditor.setImageUri(imageUri);
            photoEditor.setPhotoEditorBarListener(new PhotoEditorView.PhotoEditorBarListener() {
                @Override
                public void onRotate() {
                    // Rotate turns the selected photo by 90 degrees per tap.
                    freeView.rotateBy(90f);
                }

                @Override
                public void onFlip() {
                    // Flip passes 0 to FreeView.flipBy.
                    freeView.flipBy(0.0f);
                }

                // Close clears the panels and then removes and releases the editor bar.
                @Override
                public void onClose() {
                    clearPanels();
                    removeCurrentEditor();
                }
            });
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) photoEditor.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dpToPx(this, 120.0f));
            }
            // The editor bar is 120 dp high when it has no params, centered, and placed in
            // subFunctionLayout, not bottomContainer.
            lp.gravity = Gravity.CENTER;
            photoEditor.setLayoutParams(lp);
            subFunctionLayout.addView(photoEditor);
            panelOpen = true;
        }
    }

    @Override
    public void removeCurrentEditor() {
        bottomBar.setVisibility(View.VISIBLE);
        if (photoEditor != null) {
            bottomBar.setVisibility(View.VISIBLE);
            subFunctionLayout.removeView(photoEditor);
            photoEditor.release();
            photoEditor = null;
        }
    }

    /**
     * Runs 500 ms after the label dialog opens to clear the label highlight. Any exception is
     * printed and swallowed so the delayed call cannot crash the main thread.
     */
    class HideLabelTask implements Runnable {
        @Override
        public void run() {
            try {
                bottomBar.setItemSelected(ViewFreeBottomBar.BottomItem.label, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //stickers listener
    class StickerListener implements StickerPanelView.OnStickerChooseListener {
        /**
         * Closing the sticker panel releases it, takes it out of bottomContainer and marks no
         * panel as open.
         */
        @Override
        public void onStickerPanelClosed() {
            if (stickerView != null) {
                stickerView.release();
                bottomContainer.removeView(stickerView);
            }
            stickerView = null;
            panelOpen = false;
        }

        @Override
        public void onStickerChosen(BaseRes res) {
            // The panel must deliver an ImageRes; the cast fails for other resource types.
            ImageRes imageRes = (ImageRes) res;
            imageRes.load(FreeCollageActivity.this, new StickerLoadListener());
        }

        class StickerLoadListener implements ImageRes.LoadCallback {
            @Override
            public void onLoaded(Bitmap bitmap) {
                int total = freeView.getStickerCount();
                // With 18 stickers already placed, a toast is shown and the sticker panel stays
                // open. Otherwise the sticker is added and the panel closes.
                if (total >= 18) {
                    Toast.makeText(FreeCollageActivity.this, getResources().getString(R.string.max_sticker_toast), Toast.LENGTH_LONG).show();
                } else {
                    freeView.addBitmap(bitmap);
                    if (stickerView != null) {
                        stickerView.release();
                        bottomContainer.removeView(stickerView);
                    }
                    stickerView = null;
                    panelOpen = false;
                }
            }

            @Override
            public void onFailed() {
                // A failed load shows a toast and closes the panel, as on success.
                Toast.makeText(FreeCollageActivity.this, "Resource Load faile !", Toast.LENGTH_LONG).show();
                if (stickerView != null) {
                    stickerView.release();
                    bottomContainer.removeView(stickerView);
                }
                stickerView = null;
                panelOpen = false;
            }
        }
    }

    //frame listener
    class FrameSelectListener implements FramePanelView.OnFrameSelectedListener {
        @Override
        public void onFrameSelected(BaseRes frame) {
            // A null selection is ignored. Otherwise the frame is stored, so onResume and zoom
            // changes can apply it again, and a label is kept for saveAndShare.
            if (frame != null) {
                frameResource = (FrameResource) frame;
                freeView.setFrame(frameResource);
                frameUse = "FrameUse_" + frame.getName();
            }
        }
    }

    // bg listener
    class BgSelectListener implements BackgroundPanelView.OnNewBgItemClickListener {
        @Override
        public void onBgItemClicked(BaseRes res, int position) {
            Log.e("bgselector Clicked", "..." + position);
            // A color fills the background, a gradient becomes a gradient background, and an image
            // background is rebuilt below as a new BgImageRes.
            if (res instanceof ColorRes) {
                Log.e("res=WBColorRes", "...");
                ColorRes colorRes = (ColorRes) res;
                freeView.setBackgroundColor(colorRes.getColor());
            } else if (res instanceof GradientRes) {
                Log.e("res=GradientRes", "...");
                GradientRes grRes = (GradientRes) res;
                freeView.setViewGradientBackground(grRes.getGradient());
            } else if (res instanceof BgImageRes) {
                Log.e("res=BgRes", "...");
                ImageRes imageRes = (ImageRes) res;
                ImageRes bgRes = new BgImageRes();
                bgRes.setContext(FreeCollageActivity.this);
                bgRes.setImageFileName(imageRes.getImageFileName());
                // Only the ASSERT and CACHE locations are copied; any other location leaves the
                // new resource's default.
                if (imageRes.getImageType() == BaseRes.LocationType.ASSERT) {
                    bgRes.setImageType(BaseRes.LocationType.ASSERT);
                } else if (imageRes.getImageType() == BaseRes.LocationType.CACHE) {
                    bgRes.setImageType(BaseRes.LocationType.CACHE);
                }
                // Only the TITLE and SCALE fit types are copied, in the same way.
                if (imageRes.getFitType() == ImageRes.FitType.TITLE) {
                    bgRes.setFitType(ImageRes.FitType.TITLE);
                } else if (imageRes.getFitType() == ImageRes.FitType.SCALE) {
                    bgRes.setFitType(ImageRes.FitType.SCALE);
                }
                // Uses the same first argument, 1, as the starting background set in initViews.
                freeView.setBackgroundRes(1, bgRes);
            }
        }
    }

    /**
     * The positive button uses the com_back_canel text and only dismisses. The negative button
     * uses com_back_yes and finishes the activity.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.com_back_title));
        builder.setMessage(getResources().getString(R.string.com_back_message));
        builder.setPositiveButton(getResources().getString(R.string.com_back_canel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.com_back_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    class TopBarListener implements TemplateTopBar.OnTopBarListener {
        @Override
        public void onTopBarItemClick(TemplateTopBar.TopBarItem action) {
            // With an interstitial loaded, the ad is shown and saving starts when it closes, after
            // a new ad has begun loading. Without one, saving starts at once.
            if (action == TemplateTopBar.TopBarItem.TOP_SHARE) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            initInterstitialAd();
                            saveAndShare();
                        }
                    });
                    interstitialAd.show();
                } else {
                    saveAndShare();
                }
            }
            if (action == TemplateTopBar.TopBarItem.TOP_BACK) {
                confirmExit();
            }
        }
    }

    /**
     * Maps each bottom-bar item to its panel; the background, frame and common items toggle, while
     * sticker and label open each time.
     */
    class BottomBarListener implements ViewFreeBottomBar.ItemClickListener {
        @Override
        public void onItemClick(ViewFreeBottomBar.BottomItem item) {
            if (item == ViewFreeBottomBar.BottomItem.Background) {
                toggleBackgroundPanel();
            } else if (item == ViewFreeBottomBar.BottomItem.label) {
                showLabelPanel();
            } else if (item == ViewFreeBottomBar.BottomItem.Frame) {
                toggleFramePanel();
            } else if (item == ViewFreeBottomBar.BottomItem.Sticker) {
                showStickerPanel();
            } else if (item == ViewFreeBottomBar.BottomItem.Common) {
                toggleCommonPanel();
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            confirmExit();
        }
    }

    /**
     * 0 means plain text with no background; otherwise it holds a drawable id picked in
     * BackgroundAdapter, which the Done button decodes.
     */
    int selectedBackground = 0;
    /**
     * Twenty-two text backgrounds. Position 0 is stored as 0, so picking it gives plain text.
     */
    int[] backgroundResIds = new int[]{R.drawable.bggg, R.drawable.ground_0, R.drawable.ground_1,
            R.drawable.ground_2, R.drawable.ground_3, R.drawable.ground_4, R.drawable.ground_5
            , R.drawable.ground_6, R.drawable.ground_7, R.drawable.ground_8,
            R.drawable.ground_9, R.drawable.ground_10, R.drawable.ground_11, R.drawable.ground_12, R.drawable.ground_13, R.drawable.ground_14
            , R.drawable.ground_15, R.drawable.ground_16, R.drawable.ground_17, R.drawable.ground_18, R.drawable.ground_19, R.drawable.ground_20,
    };

    /**
     * Builds the blend strip. A new item view is inflated for each call, and tapping one sets
     * filterChanged and applies that filter to FreeView.
     */
    private BaseAdapter filterAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return filterIcons.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, null);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView_filter);
            imageView.setImageResource(filterIcons[position]);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterChanged = true;
                    if (position == 0) {
                        freeView.setFilterRes(R.drawable.blank);
                    } else {
                        freeView.setFilterRes(filterIcons[position]);
                    }
                }
            });
            return itemView;
        }
    };

    InterstitialAd interstitialAd;

    /**
     * Grid of text backgrounds for the label dialog. A tap only records the choice; it is applied
     * when Done is pressed.
     */
    public class BackgroundAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return backgroundResIds.length;
        }


        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View grid = inflater.inflate(R.layout.bglayout, null);
            ImageView imageView = (ImageView) grid.findViewById(R.id.grid_image);
            imageView.setImageResource(backgroundResIds[position]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        selectedBackground = 0;
                    }
                    else {
                        selectedBackground = backgroundResIds[position];
                    }
                    Log.e("bgselector[position]", "" + backgroundResIds[position]);
                }
            });

            return grid;
        }
    }

    GridView fontGrid;
    GridView backgroundGrid;
    ImageView fontButton, doneButton;
    EditText textInput;
    AlertDialog textDialog;
    TextView textPreview;
    ImageView colorButton;
    ImageView textButton;
    ImageView cancelTextButton;
    /**
     * Font asset names. AppState.fontIndex indexes into them, so it must stay between 0 and 28.
     */
    String[] fontFiles = {"1.otf", "2.ttf", "3.ttf", "4.ttf", "5.ttf", "6.ttf",
            "7.ttf", "8.ttf", "9.ttf", "10.ttf", "11.ttf", "12.ttf", "13.ttf", "14.ttf",
            "15.ttf", "16.ttf", "17.ttf", "18.otf", "19.ttf", "20.ttf", "21.ttf", "22.ttf",
            "23.ttf", "24.otf", "25.ttf", "26.ttf", "27.ttf", "28.ttf", "29.ttf"};

    /**
     * Builds a new full-screen text dialog on each call. Users type text, choose a font, color and
     * background, and Done turns the text into a bitmap added to FreeView as a sticker.
     */
    public void showTextDialog() {
        textDialog = new AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.frag_editor_text, null);
        textDialog.setView(view);
        // The dialog is shown before its views are looked up, because the view set through setView
        // is installed when the dialog is created during show.
        textDialog.show();
        RelativeLayout fontLayout = (RelativeLayout) textDialog.findViewById(R.id.fg_editor_text_control_rl);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        // The control area takes half the screen height and the full width, read from the default
        // display's metrics.
        fontLayout.getLayoutParams().height = height / 2;
        int width = dm.widthPixels;
        fontLayout.getLayoutParams().width = width;
        textDialog.show();
        textPreview = (TextView) textDialog.findViewById(R.id.TextviewName);
        colorButton = (ImageView) textDialog.findViewById(R.id.tvcolor);
        textButton = (ImageView) textDialog.findViewById(R.id.ivtext);
        fontGrid = (GridView) textDialog.findViewById(R.id.gridViewFont);
        backgroundGrid = (GridView) textDialog.findViewById(R.id.gridViewBackground);
        textInput = (EditText) textDialog.findViewById(R.id.edittext);
        textInput.setHintTextColor(Color.WHITE);
        // The preview starts in the font last picked, kept in AppState across dialogs.
        textPreview.setTypeface(Typeface.createFromAsset(getAssets(), fontFiles[AppState.fontIndex]));
        LinearLayout editTextLayout = (LinearLayout) textDialog.findViewById(R.id.edittextlayout);
        editTextLayout.setVisibility(View.VISIBLE);
        fontGrid.setVisibility(View.GONE);
        textPreview = (TextView) textDialog.findViewById(R.id.TextviewName);
        textPreview.setHintTextColor(Color.WHITE);
        doneButton = (ImageView) textDialog.findViewById(R.id.action_done);
        cancelTextButton = (ImageView) textDialog.findViewById(R.id.action_cancel);
        fontButton = (ImageView) textDialog.findViewById(R.id.ivfont);
        fontGrid = (GridView) textDialog.findViewById(R.id.gridViewFont);
        backgroundGrid = (GridView) textDialog.findViewById(R.id.gridViewBackground);
        backgroundGrid.setVisibility(View.VISIBLE);
        // The preview starts in the last text color picked, kept in AppState.
        textPreview.setTextColor(AppState.textColor);
        FontAdapter adapter = new FontAdapter();
        BackgroundAdapter adapter2 = new BackgroundAdapter();
        fontGrid.setAdapter(adapter);
        backgroundGrid.setAdapter(adapter2);
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before swapping the text box and background grid for the font
                // grid.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                backgroundGrid.setVisibility(View.GONE);
                editTextLayout.setVisibility(View.GONE);
                fontGrid.setVisibility(View.VISIBLE);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text adds nothing; the dialog closes either way. Plain text is drawn at
                // size 800, and text on a background at size 300, on the decoded drawable.
                Typeface tf = Typeface.createFromAsset(getAssets(), fontFiles[AppState.fontIndex]);
                if (textPreview.getText().toString().length() > 0) {
                    Bitmap b = null;
                    Log.e("background", "" + selectedBackground);
                    if (selectedBackground == 0) {
                        b = renderText(textPreview.getText().toString(), 800f, AppState.textColor, tf);
                    } else {
                        Bitmap s = BitmapFactory.decodeResource(getResources(), selectedBackground);
                        Log.e("background Bitmap", "" + s.toString());
                        b = renderTextOnBitmap(textPreview.getText().toString(), 300f, AppState.textColor, tf, s);
                    }
                    freeView.addBitmap(b);
                }
                if (textPreview.getText().toString().length() > 0) {
                    textDialog.dismiss();
                } else {
                    textDialog.dismiss();
                }
            }
        });
        cancelTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textDialog.dismiss();
            }
        });
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorPicker();
            }
        });
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Copies the typed text into the preview after each edit; Done reads the preview,
                // not the EditText.
                textPreview.setText(textInput.getText().toString());
            }
        });
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns from the font grid to the text box and the background grid.
                fontGrid.setVisibility(View.GONE);
                editTextLayout.setVisibility(View.VISIBLE);
                backgroundGrid.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Grid of the fonts in fontFiles. Each cell shows the word "Font" at size 25 in its own
     * typeface, loaded from assets on each getView.
     */
    public class FontAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fontFiles.length;
        }


        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View grid = inflater.inflate(R.layout.fontlayout, null);
            TextView textView = (TextView) grid.findViewById(R.id.grid_text);
            textView.setText("Font");
            textView.setTextSize(25);
            final Typeface typeface = Typeface.createFromAsset(getAssets(), fontFiles[position]);
            textView.setTypeface(typeface);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a font applies it to the preview and stores its index in AppState
                    // for the Done button and the next dialog.
                    textPreview.setTypeface(typeface);
                    AppState.fontIndex = position;
                }
            });

            return grid;
        }
    }

    /**
     * Opens a color wheel starting at the saved text color. Live selection does nothing; only OK
     * stores the color and applies it to the preview.
     */
    private void showColorPicker() {
        ColorPickerBuilder.with(FreeCollageActivity.this)
                .setTitle("Choose color")
                .setInitialColor(AppState.textColor)
                .setStyle(ColorPickerStyle.WheelType.FLOWER)
                .setDensity(12)
                .setOnColorSelectedListener(new ColorSelectListener() {
                    @Override
                    public void onColorSelected(int color) {
                    }
                })
                .setPositiveButton("ok", new ColorOkListener() {
                    @Override
                    public void onOk(DialogInterface dialog, int color, Integer[] allColor) {
                        AppState.textColor = color;
                        textPreview.setTextColor(color);
                        textPreview.setHintTextColor(color);
                        StringBuilder sb = null;
                        if (allColor != null) {
                            for (Integer aAllColor : allColor) {
                                if (aAllColor != null) {
                                    if (sb == null) {
                                        sb = new StringBuilder("Color List:");
                                    }
                                    // Each non-null color is listed as uppercase hex with a
                                    // leading #. Example: opaque red, 0xFFFF0000, is shown as
                                    // #FFFF0000.
                                    sb.append("\r\n#" + Integer.toHexString(aAllColor).toUpperCase());
                                }
                            }
                            if (sb != null) {
                                Toast.makeText(getApplicationContext(), sb.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        })
                .setShowColorCode(true)
                .setHighlightColor(getResources().getColor(android.R.color.holo_blue_bright))
                .build()
                .show();
    }

    /**
     * Draws one line of text into a new ARGB bitmap. The width is the measured text width plus
     * 100, and the height is descent minus ascent plus 100, leaving a blank 100 px strip at the
     * right and bottom. Example: a measured width of 350.3 gives 450.
     */
    public Bitmap renderText(String text, float textSize, int textColor, Typeface tf) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTypeface(tf);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // ascent is negative, so placing the baseline at -ascent puts the top of the tallest
        // glyphs at y 0.
        float baseline = -textPaint.ascent();
        int width = (int) (textPaint.measureText(text) + 100.5f);
        int height = (int) (textPaint.descent() + baseline + 100.5f);
        Bitmap stickerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas stickerCanvas = new Canvas(stickerBitmap);
        stickerCanvas.drawText(text, 0, baseline, textPaint);
        return stickerBitmap;
    }

    /**
     * Pads the text with two spaces on each side, sizes the bitmap as renderText does, and
     * stretches image to exactly that size, without keeping its aspect ratio, as the backdrop.
     */
    public Bitmap renderTextOnBitmap(String text, float textSize, int textColor, Typeface tf, Bitmap image) {
        text = "  " + text + "  ";
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTypeface(tf);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float baseline = -textPaint.ascent();
        int width = (int) (textPaint.measureText(text) + 100.5f);
        int height = (int) (textPaint.descent() + baseline + 100.5f);
        Bitmap stickerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas stickerCanvas = new Canvas(stickerBitmap);
        // The text paint is also used for the backdrop, so the alpha of textColor also applies to
        // the backdrop image.
        stickerCanvas.drawBitmap(scaleBitmap(image, width, height), 0, 0, textPaint);
        // Drawn after the backdrop so the text is on top.
        stickerCanvas.drawText(text, 0, baseline, textPaint);
        return stickerBitmap;
    }

    /**
     * Scales each axis on its own by the new size over the old size, so the aspect ratio is not
     * kept. Passing false turns off filtering. Example: 3000x3000 to 300x300 scales both axes by
     * 0.1.
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(newWidth / (float) width, newHeight / (float) height);
        return Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, matrix, false);
    }

    /**
     * Crops the middle square of the shorter side. Example: 4000x3000 becomes a centered 3000x3000
     * square.
     */
    public static Bitmap centerCropSquare(Bitmap bitmap) {
        int dimension = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension);
    }

}
