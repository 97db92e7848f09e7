/*
 * Runs a photo collage editor screen. The launching intent's "uris" list goes to ImageLoader at a
 * size chosen from the photo count, and CollageLoadListener then hands the bitmaps to the template
 * view, keeps deep copies in originalBitmaps and opens the template chooser. The bottom bar opens
 * one panel at a time (template, adjust, background, text, frame, sticker, common): each of those
 * show methods calls clearPanels first, and the static panel fields double as open/closed flags.
 * Per-photo tools (swap, rotate, mirror, effect, contrast, blur, sharpness, blend, reset, change
 * photo) act on the picture picked through AppState.selectedIndex and share TemplateView's static
 * currentBitmap and backupBitmap; most of them first commit whichever tool bar is showing by
 * clicking its OK button. Sharing can show an interstitial ad first, then draws the image
 * container into a bitmap, saves it as JPEG and opens ShareActivity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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
import android.view.animation.Animation;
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

import daily.tools.photocollage.maker.R;
import daily.tools.photocollage.maker.data.InstaTextView;
import daily.tools.photocollage.maker.data.LibCollageViewSelectorFilter;
import daily.tools.photocollage.maker.data.ShareActivity;
import daily.tools.photocollage.maker.data.TemplateTopBar;
import daily.tools.photocollage.maker.data.TemplateView;
import daily.tools.photocollage.maker.data.ViewTemplateBottomBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives three kinds of callback: TemplateChooserView calls onTemplateChanged when a template is
 * picked, TemplateView calls addFilterBar and removeFilterBar after bindViews registers this
 * activity with setFilterBarListener, and CommonPanelView calls onCommonClicked once
 * showCommonPanel registers it.
 */
public class PhotoCollageActivity extends BaseActivity implements TemplateChooserView.OnTemplateChangedListener, TemplateView.FilterBarListener, CommonPanelView.OnCommonClickedListener {

    /**
     * These view and panel references are public statics, so any class can read them as
     * PhotoCollageActivity fields without holding the activity. bindViews reassigns the view
     * fields on every creation, so once a second instance is created they point at that instance's
     * views, not the earlier one's.
     */
    public static SeekBar contrastSeekBar;
    /**
     * True while one of the bottom-bar panels is open. The show methods set it, while clearPanels
     * and the constructor clear it. onKeyDown reads it to choose between closing the panel and
     * asking whether to exit.
     */
    public static boolean menuOpen;
    public static ImageView closeBlendButton;
    public static ImageView cancelBlurButton;
    public static ImageView cancelContrastButton;
    public static ImageView cancelSharpnessButton;
    public static ImageView okBlendButton;
    public static ImageView okBlurButton;
    public static ImageView okContrastButton;
    public static ImageView okSharpnessButton;
    public static RelativeLayout subFunctionLayout;
    public static EffectBarView filterView;
    public static Bitmap templateBitmap;
    public static GradientPanelView gradientPanel;
    /**
     * Decoded photos in collage slot order, as delivered to onBitmapsLoaded. Handlers find the
     * selected photo's slot by comparing entries with templateView.getSelBitmap() using ==, so a
     * slot matches only when it holds the very object the view reports.
     */
    public static List<Bitmap> templateBitmaps;
    /**
     * Deep copies made at load time, kept index-aligned with templateBitmaps: entry i is the
     * starting state of slot i. The reset button restores from it, and choosing a gallery photo
     * overwrites both lists at the same index. TemplateMessageListener swaps two entries when
     * photos change places, so the alignment holds.
     */
    public static List<Bitmap> originalBitmaps;
    /**
     * When set, it gets the first chance at a back-key press in onKeyDown; if handleKeyDown
     * returns true, the panel-closing and exit steps are skipped. clearPanels sets it to null.
     */
    public static KeyInterceptor keyHandler;
    /**
     * Each panel field is non-null only while that panel is open. The show methods test it so that
     * a second tap closes the panel, and clearPanels releases or drops it.
     */
    public static StickerPanelView stickerPanel;
    public static AdjustPanelView adjustPanel;
    public static ToolPanelView toolPanel;
    public static FramePanelView framePanel;
    public static BackgroundPanelView backgroundPanel;
    public static FrameLayout seekBarContainer;
    public static SliderPanelView previewPanel;
    public static RelativeLayout sharpnessSeekBarLayout;
    public static SeekBar sharpnessSeekBar;
    public static RelativeLayout swipeLayout;
    public static TemplateView templateView;
    public static TemplateChooserView templatePanel;
    public static ViewTemplateBottomBar bottomBar;
    public static RelativeLayout blendLayout;
    public static HorizontalListView blendList;
    public static RelativeLayout blurSeekBarLayout;
    public static SeekBar blurSeekBar;
    /**
     * The frame last chosen in the frame panel. onResume applies it again and setScale resizes it
     * to the new collage size. The constructor clears it because, as a static, it would otherwise
     * carry a frame from an earlier screen into a new one.
     */
    public static FrameResource selectedFrame;
    public static LinearLayout bottomSubFunctions;
    public static View imageContainer;
    public static CommonPanelView commonPanel;
    public static RelativeLayout contrastSeekBarLayout;
    /**
     * Thumbnails for the blend list, one per row. Entry 0 is shown like the others, but clicking
     * it applies R.drawable.blank instead of the entry's own drawable.
     */
    public static final Integer[] blendIds = {R.drawable.gradient1, R.drawable.i_mask_bokeh_1, R.drawable.i_mask_bokeh_2, R.drawable.i_mask_bokeh_3, R.drawable.i_mask_bokeh_4, R.drawable.i_mask_bokeh_5, R.drawable.i_mask_bokeh_6, R.drawable.i_mask_bokeh_7, R.drawable.i_mask_bokeh_8, R.drawable.i_mask_bokeh_9, R.drawable.i_mask_bokeh_10, R.drawable.i_mask_bokeh_11, R.drawable.i_mask_bokeh_12, R.drawable.i_mask_bokeh_13, R.drawable.i_mask_bokeh_14, R.drawable.i_mask_bokeh_15, R.drawable.i_mask_bokeh_16, R.drawable.i_mask_bokeh_17, R.drawable.i_mask_bokeh_18, R.drawable.i_mask_bokeh_19, R.drawable.i_mask_bokeh_20, R.drawable.i_mask_bokeh_21, R.drawable.i_mask_bokeh_22, R.drawable.i_mask_bokeh_23, R.drawable.i_mask_bokeh_24, R.drawable.i_mask_bokeh_25, R.drawable.i_mask_bokeh_26, R.drawable.i_mask_bokeh_27, R.drawable.i_mask_bokeh_28, R.drawable.i_mask_bokeh_29, R.drawable.i_mask_bokeh_30, R.drawable.i_mask_bokeh_31, R.drawable.i_mask_artistic_1, R.drawable.i_mask_artistic_2, R.drawable.i_mask_artistic_3, R.drawable.i_mask_artistic_4, R.drawable.i_mask_artistic_5, R.drawable.i_mask_artistic_6, R.drawable.i_mask_artistic_7, R.drawable.i_mask_artistic_8, R.drawable.i_mask_artistic_9, R.drawable.i_mask_artistic_10, R.drawable.i_mask_artistic_11, R.drawable.i_mask_artistic_12, R.drawable.i_mask_artistic_13, R.drawable.i_mask_artistic_14, R.drawable.i_mask_artistic_15, R.drawable.i_mask_artistic_16, R.drawable.i_mask_artistic_17, R.drawable.i_mask_lights_1, R.drawable.i_mask_lights_3, R.drawable.i_mask_lights_4, R.drawable.i_mask_lights_5, R.drawable.i_mask_lights_6, R.drawable.i_mask_lights_7, R.drawable.i_mask_lights_8, R.drawable.i_mask_lights_9, R.drawable.i_mask_lights_10, R.drawable.i_mask_lights_11, R.drawable.i_mask_lights_12, R.drawable.i_mask_lights_13, R.drawable.i_mask_lights_14, R.drawable.i_mask_lights_15, R.drawable.i_mask_lights_16, R.drawable.i_mask_lights_17, R.drawable.i_mask_lights_18, R.drawable.i_mask_lights_20, R.drawable.i_mask_lights_21, R.drawable.i_mask_lights_22, R.drawable.i_mask_lights_23, R.drawable.i_mask_lights_24, R.drawable.i_mask_lights_25, R.drawable.i_mask_lights_27, R.drawable.i_mask_lights_28, R.drawable.i_mask_lights_29, R.drawable.i_mask_lights_30, R.drawable.i_mask_lights_31, R.drawable.i_mask_lights_32, R.drawable.i_mask_lights_33, R.drawable.i_mask_lights_34, R.drawable.i_mask_lights_35, R.drawable.i_mask_lights_36, R.drawable.i_mask_lights_37, R.drawable.i_mask_lights_38};
    public static final Integer[] overlayIds = {R.drawable.gradient1, R.drawable.overlay_01, R.drawable.overlay_02, R.drawable.overlay_03, R.drawable.overlay_04, R.drawable.overlay_05, R.drawable.overlay_06, R.drawable.overlay_07, R.drawable.overlay_08, R.drawable.overlay_09, R.drawable.overlay_10, R.drawable.overlay_11, R.drawable.overlay_12, R.drawable.overlay_13, R.drawable.overlay_14, R.drawable.overlay_15, R.drawable.overlay_16, R.drawable.overlay_17, R.drawable.overlay_18, R.drawable.overlay_19, R.drawable.overlay_20, R.drawable.overlay_21, R.drawable.overlay_22, R.drawable.overlay_23, R.drawable.overlay_24, R.drawable.overlay_26, R.drawable.overlay_27, R.drawable.overlay_28};
    public static int colorIndex = 0;
    public static int blurSeekBarValue = 0;
    /**
     * Set true when the effect, contrast, blur, blend or sharpen tool opens, and false when any
     * OK, cancel or dismiss handler closes it.
     */
    public static boolean editingPhoto = false;
    /**
     * Set true when any blend row is clicked, row 0 included; nothing in this class sets it back.
     */
    public static boolean blendApplied = false;
    public LinearLayout mirrorButton;
    public LinearLayout changePhotoButton;
    public LinearLayout resetButton;
    public LinearLayout rotateButton;
    public LinearLayout swapButton;
    FrameLayout mainLayout;
    ImageView doneButton;
    /**
     * Height in px left for the collage after the reserved bar space, computed once in bindViews.
     * setScale compares the scaled full-width height against it to decide which side limits the
     * collage.
     */
    int viewHeight;
    int screenWidth;
    boolean userTouched;
    ImageView textButton;
    AlertDialog textDialog;
    TextView textPreview;
    /**
     * Parsed from the "uris" extra in onCreate, in the order given. Its size picks the decode size
     * and whether bindViews builds the template adapter. It also decides whether the swap hint
     * text can appear.
     */
    List<Uri> imageUris;
    /**
     * Loaded in onCreate and loaded again after every close. Share and exit show it only once it
     * has loaded and then continue their work in onAdClosed; if it has not loaded, they continue
     * at once.
     */
    InterstitialAd interstitialAd;
    ImageView cancelButton;
    ImageView colorButton;
    EditText textInput;
    GridView backgroundGrid;
    GridView fontGrid;
    public ImageView blendCloseButton;
    public LinearLayout sharpenButton;
    public LinearLayout blendButton;
    public LinearLayout blurButton;
    public LinearLayout dismissButton;
    public LinearLayout contrastButton;
    public LinearLayout effectButton;
    ImageView fontButton;
    /**
     * Request code that onActivityResult treats as a sticker pick; only a RESULT_OK reply carrying
     * this code adds a sticker.
     */
    private int stickerRequestCode = 291;
    /** The slot and photo a swap starts from, so that their originals follow them. */
    private int swapFrom;
    /**
     * The bitmap that sat in slot swapFrom when a swap began; once the swap ends, its new slot is
     * found by looking it up in templateBitmaps.
     */
    private Bitmap swapBitmap;
    /**
     * The background drawable chosen in the text dialog, or 0 for none. The done button draws
     * plain text when it is 0 and draws text over this drawable otherwise.
     */
    int backgroundResId = 0;
    /**
     * Thumbnails for the text-background grid. Selecting entry 0 clears the preview background and
     * sets backgroundResId to 0, so that entry's drawable is never drawn behind text; every other
     * entry is used as it is.
     */
    int[] backgroundResIds = {R.drawable.bggg, R.drawable.ground_0, R.drawable.ground_1, R.drawable.ground_2
            , R.drawable.ground_3, R.drawable.ground_4, R.drawable.ground_5, R.drawable.ground_6
            , R.drawable.ground_7, R.drawable.ground_8, R.drawable.ground_9, R.drawable.ground_10
            , R.drawable.ground_11, R.drawable.ground_12, R.drawable.ground_13, R.drawable.ground_14
            , R.drawable.ground_15, R.drawable.ground_16, R.drawable.ground_17, R.drawable.ground_18
            , R.drawable.ground_19, R.drawable.ground_20};
    /**
     * 是否显示阴影,默认不显示
     */
    private boolean shadowEnabled = false;
    /**
     * 混合模式适配器
     */
    private BaseAdapter blendAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return blendIds.length;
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
        public View getView(final int position, View contentView, ViewGroup parent) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.blend_item, null);
            ImageView item = (ImageView) contentView.findViewById(R.id.imageView_filter);
            item.setImageResource(blendIds[position]);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blendApplied = true;
                    // Row 0 maps to R.drawable.blank rather than to blendIds[0], so picking it
                    // applies the blank drawable and not the first thumbnail's image.
                    if (position == 0)
                        templateView.setBlendResource(R.drawable.blank);
                    else
                        templateView.setBlendResource(blendIds[position]);

                }
            });
            return contentView;
        }
    };
    /**
     * Font asset names. showTextDialog and the done handler index this array with
     * AppState.fontIndex, and FontAdapter shows one cell per entry, so the index must stay below
     * the array's length.
     */
    String[] fontFiles = new String[]{"1.otf", "2.ttf", "3.ttf", "4.ttf", "5.ttf", "6.ttf",
            "7.ttf", "8.ttf", "9.ttf", "10.ttf", "11.ttf", "12.ttf", "13.ttf", "14.ttf",
            "15.ttf", "16.ttf", "17.ttf", "18.otf", "19.ttf", "20.ttf", "21.ttf",
            "22.ttf", "23.ttf", "24.otf", "25.ttf", "26.ttf", "27.ttf", "28.ttf"
            , "29.ttf"};
    /**
     * 最大的合成图尺寸
     */
    int maxCollageSize = 960;
    private String frameLabel = "";
    private String templateLabel = "";
    int currentIndex;
    Bitmap resultBitmap;
    int templateHeight;
    /**
     * Collage height divided by width. onCommonClicked cycles it through 1, 1.3333334 and 0.75,
     * and setScale turns it into a size in pixels.
     */
    float scale;
    /**
     * Slide-in length in milliseconds for the template, adjust, background, frame and common
     * panels.
     */
    int animDuration;
    boolean savingInProgress;
    private AdMode defaultMode;
    /**
     * Bottom margin in dp given to subFunctionLayout while a panel is open; fitForPad raises it
     * from 50 to 80.
     */
    private int bottomMargin;
    int selectedPosition;
    /**
     * Created in the constructor, so it is bound to the main thread's looper, where the activity
     * is constructed. setScale posts its delayed frame resize to it.
     */
    Handler handler;
    int defaultRadius;
    int lastBlurValue;
    /**
     * Last shadow strength on the 0 to 25 shadow seek bar, starting at 10; each new shadow bar
     * begins at this value.
     */
    int shadowValue;
    private InstaTextView textView;
    private TemplateAdapter templateAdapter;
    private SeekBar shadowSeekBar;
    private TextView messageText;
    /**
     * 标记是否需要重新显示选择贴纸的panel
     */
    private boolean pendingMenuRefresh;
    private boolean pendingBackgroundRefresh;
    private TemplateTopBar topBar;
    private View backContainer;
    private int templateWidth;

    /**
     * Resets the static menuOpen and selectedFrame, because statics outlive any single activity
     * and would otherwise carry state from an earlier screen into this one.
     */
    public PhotoCollageActivity() {
        menuOpen = false;
        currentIndex = 0;
        resultBitmap = null;
        selectedFrame = null;
        templateHeight = 0;
        scale = 1;
        animDuration = 300;
        savingInProgress = false;
        defaultMode = AdMode.TopAD;
        bottomMargin = 50;
        selectedPosition = 0;
        handler = new Handler();
        defaultRadius = 20;
        lastBlurValue = 0;
        shadowValue = 10;
    }

    /**
     * Builds a new ad object on each call, so a listener set on the previous object does not carry
     * over, and callers set the listener again before show. It is called in onCreate and from each
     * onAdClosed, so a fresh ad is requested after every display.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(PhotoCollageActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.inst_placement));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * The order of steps matters. setContentView must come before bindViews looks up views,
     * imageUris must exist before bindViews reads its size, and bindViews must assign templateView
     * before the text view is wired to its sticker canvas. The layout methods at the end edit
     * parameters of views found in bindViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android accepts window features only when they are requested before setContentView, so
        // this call has to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.collage_activity_template);
        if (!userTouched) {
            userTouched = true;
        }
        loadInterstitialAd();
        PhotoCollageActivity.this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The intent must carry a string list under "uris". Each entry is parsed to a Uri in
        // order, and that order becomes the photo slot order.
        List<String> images = this.getIntent().getStringArrayListExtra("uris");
        imageUris = new ArrayList<Uri>();
        for (int i = 0; i < images.size(); i++) {
            imageUris.add(Uri.parse(images.get(i)));
        }
        // Every font from FontProvider is turned into a Typeface and handed to InstaTextView
        // statically, before the text view is fetched further down.
        List<Typeface> tflist = new LinkedList<>();
        FontProvider fontProvider = new FontProvider();
        int count = fontProvider.getCount();
        for (int i = 0; i < count; i++) {
            tflist.add(fontProvider.getRes(i).getTypeface(PhotoCollageActivity.this));
        }
        Log.e("Font List Size:", "" + tflist.size());
        InstaTextView.setTfList(tflist);
        bindViews();
        LinearLayout bannerLayout = ((LinearLayout) findViewById(R.id.ad_banner));
        bannerLayout.removeAllViews();
        // For example, three photos in portrait give 700. That size goes to ImageLoader with the
        // URIs, and the decoded bitmaps come back through CollageLoadListener.
        int canvasSize = computeCanvasSize(maxCollageSize, imageUris.size());
        ImageLoader.load(this, imageUris, canvasSize, new CollageLoadListener());
        textView = (InstaTextView) this.findViewById(R.id.instaTextView);
        textView.getShowTextView().setStickerCanvasView(templateView.getStickerCanvasView());
        templateView.setTextStickerView(textView.getShowTextView());
        // getAdMode returns NoAD in this class, so only applyNoAdLayout runs unless a subclass
        // overrides it. BottomAD has no branch here and keeps the margins from the layout file.
        if (getAdMode() == AdMode.NoAD) {
            applyNoAdLayout();
        } else if (getAdMode() == AdMode.TopAD) {
            applyTopAdLayout();
            addTopAdBanner(bannerLayout);
        }
        applyHiddenBottomItems();
        // fitForPad runs after the ad layout so that its tablet sizes override the margins set
        // above.
        fitForPad();
    }

    /**
     * 如果是平板则重新布局
     */
    private void fitForPad() {
        // Acts only when isPad is true and the mode is TopAD. It then resizes the top bar, bottom
        // bar, seek bar container and ad banner for a tablet, and raises bottomMargin to 80 dp for
        // later panels. Any exception, such as a cast that does not match the parent's params
        // type, is logged and the remaining steps are skipped.
        try {
            if (isPad() && getAdMode() == AdMode.TopAD) {
                // 获取顶部bar
                RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                adLayoutParams.height = DensityUtils.dpToPx(this, 80);
                topBar.resizeForPad();
                // 获取底部bar
                adLayoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                adLayoutParams.height = DensityUtils.dpToPx(this, 80);
                bottomBar.resizeForPad();
                adLayoutParams = (RelativeLayout.LayoutParams) seekBarContainer.getLayoutParams();
                adLayoutParams.bottomMargin = DensityUtils.dpToPx(this, 135);
                View adLayout = findViewById(R.id.ad_banner);
                adLayoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
                adLayoutParams.topMargin = DensityUtils.dpToPx(this, 80);
                adLayoutParams.height = DensityUtils.dpToPx(this, 100);
                bottomMargin = 80;
            }
        } catch (Exception ex) {
            Log.e("Erorrrrr:fitforPad()", "" + ex.toString());
        }
    }

    /**
     * A null list from getHiddenBottomItems leaves the bottom bar's items as they are.
     */
    private void applyHiddenBottomItems() {
        List<ViewTemplateBottomBar.Item> items = getHiddenBottomItems();
        if (items != null) {
            bottomBar.setHiddenItems(items);
        }
    }


    /**
     * 返回当前配置的广告类型
     */
    public AdMode getAdMode() {

        // An overridable hook. Its value picks the margin layout in onCreate and the reserved
        // height in bindViews, where any mode other than NoAD reserves 50 dp more.
        return AdMode.NoAD;
    }

    /**
     * An overridable hook; fitForPad does nothing while this returns false.
     */
    public boolean isPad() {
        return false;
    }

    /**
     * An overridable hook, called with the emptied banner container only in the TopAD branch of
     * onCreate.
     */
    public boolean addTopAdBanner(LinearLayout bannerLayout) {
        return false;
    }

    /**
     * An overridable hook that names the bottom bar items to hide; null hides none.
     */
    public List<ViewTemplateBottomBar.Item> getHiddenBottomItems() {
        return null;
    }

    /**
     * 广告类型
     */
    public enum AdMode {
        /**
         * BottomAD has no layout branch in onCreate but still counts as an ad mode in the height
         * bindViews reserves.
         */
        TopAD, BottomAD, NoAD
    }

    /**
     * When returning from another activity, onActivityResult runs before onResume, so the pending
     * flags it sets are seen here and reopen the sticker or background panel. The frame and
     * rotation are applied again, and any exception is only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (selectedFrame != null) {
                templateView.setFrame(selectedFrame);
            }
            templateView.refresh();
            if (templateBitmaps != null && templateAdapter != null && templateView != null) {
                templateView.setRotationDegree(templateView.getRotationDegree());
            }
            if (pendingMenuRefresh) {
                clearPanels();
                showStickerPanel();
                pendingMenuRefresh = false;
            }
            if (pendingBackgroundRefresh) {
                clearPanels();
                showBackgroundPanel();
                pendingBackgroundRefresh = false;
            }
        } catch (Exception e) {
            Log.e("..................", "...................");
        }

    }

    /**
     * The layout parameters are edited in place. Because this runs in onCreate before the first
     * layout pass, the new margins take effect when the views are first laid out; only the seek
     * bar layout gets setLayoutParams explicitly. The image container gets a 110 dp top and a 120
     * dp bottom margin, and the banner is made visible 50 dp from the top.
     */
    protected void applyTopAdLayout() {
        View imageView = imageContainer;
        FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        if (imageLayoutParams != null) {
            imageLayoutParams.bottomMargin = DensityUtils.dpToPx(this, 120);
            imageLayoutParams.topMargin = DensityUtils.dpToPx(this, 110 );
        }
        View backImageView = findViewById(R.id.ly_sub_function);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backImageView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.bottomMargin = DensityUtils.dpToPx(this, 50);
        }
        View seekBarLayout = findViewById(R.id.seekbarlayout);
        RelativeLayout.LayoutParams seekBarLayoutParam = (RelativeLayout.LayoutParams) seekBarLayout.getLayoutParams();
        if (seekBarLayoutParam != null) {
            seekBarLayoutParam.bottomMargin = DensityUtils.dpToPx(this, 110);
        }
        seekBarLayout.setLayoutParams(seekBarLayoutParam);
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) findViewById(R.id.viewTemplateBottomBar1).getLayoutParams();
        if (bottomParams != null) {
            bottomParams.bottomMargin = DensityUtils.dpToPx(this, 0);
        }
        View adLayout = findViewById(R.id.ad_banner);
        FrameLayout.LayoutParams adLayoutParams = (FrameLayout.LayoutParams) adLayout.getLayoutParams();
        if (adLayoutParams != null) {
            adLayoutParams.topMargin = DensityUtils.dpToPx(this, 50);
        }
        adLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the same adjustments as applyTopAdLayout except the image container's top margin. The
     * banner is made INVISIBLE, which hides it but keeps its space. An exception stops the
     * remaining steps and is only logged.
     */
    protected void applyNoAdLayout() {
        try {
            FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) imageContainer.getLayoutParams();
            if (imageLayoutParams != null) {
                imageLayoutParams.bottomMargin = DensityUtils.dpToPx(this, 120);
            }

            View backImageView = findViewById(R.id.ly_sub_function);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backImageView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.bottomMargin = DensityUtils.dpToPx(this, 50);
            }
            View seekBarLayout = findViewById(R.id.seekbarlayout);
            FrameLayout.LayoutParams seekBarLayoutParam = (FrameLayout.LayoutParams) seekBarLayout.getLayoutParams();
            if (seekBarLayoutParam != null) {
                seekBarLayoutParam.bottomMargin = DensityUtils.dpToPx(this, 110);
            }
            seekBarLayout.setLayoutParams(seekBarLayoutParam);

            LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) findViewById(R.id.viewTemplateBottomBar1).getLayoutParams();
            if (bottomParams != null) {
                bottomParams.bottomMargin = DensityUtils.dpToPx(this, 0);
            }
            View adLayout = findViewById(R.id.ad_banner);
            adLayout.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            Log.e("Erorrr..5555555555555", e.toString());
        }

    }

    /**
     * Picks the size each photo is decoded to. More photos mean a smaller size per photo, and
     * landscape gets a smaller size again. For example, 4 photos give 600 in portrait
     * and 400 in landscape. Counts of 0 or above 9 fall through to 612 in either.
     */
    public int computeCanvasSize(int initSize, int totalCnt) {
        // Every branch of the switch below overwrites this starting value of 400.
        int size = 400;
        // Portrait takes the larger size of each pair.
        boolean portrait = !LayoutHelper.isLandscape();
        switch (totalCnt) {
            case 1:
                size = portrait ? 960 : 800;
                break;
            case 2:
                size = portrait ? 800 : 600;
                break;
            case 3:
                size = portrait ? 700 : 500;
                break;
            case 4:
                size = portrait ? 600 : 400;
                break;
            case 5:
                size = portrait ? 520 : 340;
                break;
            case 6:
                size = portrait ? 460 : 300;
                break;
            case 7:
                size = portrait ? 450 : 300;
                break;
            case 8:
                size = portrait ? 430 : 280;
                break;
            case 9:
                size = portrait ? 400 : 260;
                break;
            default:
                size = 612;
        }
        return size;
    }

    /**
     * Looks up the views, attaches every tool listener and sizes the collage as a square.
     * templateView is assigned near the end; this works because the listeners above read it only
     * when clicked, after this method has returned.
     */
    private void bindViews() {
        mainLayout = (FrameLayout) findViewById(R.id.main);
        subFunctionLayout = (RelativeLayout) findViewById(R.id.ly_sub_function);
        seekBarContainer = (FrameLayout) findViewById(R.id.seekbarlayout);
        // With a single photo, the adapter is made later in onBitmapsLoaded, where the photo's own size
        // is known.
        if (imageUris.size() > 1) {
            templateAdapter = new TemplateAdapter(this, imageUris.size());
        }
        bottomBar = (ViewTemplateBottomBar) findViewById(R.id.viewTemplateBottomBar1);
        bottomSubFunctions = (LinearLayout) findViewById(R.id.bottomSubFunctions);
        swipeLayout = (RelativeLayout) findViewById(R.id.swiplayout);
        effectButton = (LinearLayout) findViewById(R.id.effect);
        rotateButton = (LinearLayout) findViewById(R.id.rorate);
        mirrorButton = (LinearLayout) findViewById(R.id.mirror);
        dismissButton = (LinearLayout) findViewById(R.id.dismis);
        contrastButton = (LinearLayout) findViewById(R.id.contrast);
        blendButton = (LinearLayout) findViewById(R.id.blend);
        resetButton = (LinearLayout) findViewById(R.id.reset);
        changePhotoButton = (LinearLayout) findViewById(R.id.changePhoto);
        swapButton = (LinearLayout) findViewById(R.id.swip);
        blurButton = (LinearLayout) findViewById(R.id.blur);
        sharpenButton = (LinearLayout) findViewById(R.id.sharpen);
        blendLayout = (RelativeLayout) findViewById(R.id.blend_horizontalListView);
        blendList = (HorizontalListView) findViewById(R.id.blend_scrollView);
        blendCloseButton = (ImageView) findViewById(R.id.ivCloseBlend);
        blendList.setAdapter(blendAdapter);
        contrastSeekBarLayout = (RelativeLayout) findViewById(R.id.contrast_seekbar);
        contrastSeekBar = (SeekBar) findViewById(R.id.contrast_seekbar1);
        blurSeekBar = (SeekBar) findViewById(R.id.blur_seekbar1);
        // The blur bar runs from 0 to 400, and each progress value is passed straight to setBlur.
        blurSeekBar.setMax(400);
        sharpnessSeekBar = (SeekBar) findViewById(R.id.Sharpness_seekbar1);
        sharpnessSeekBarLayout = (RelativeLayout) findViewById(R.id.Sharpness_seekbar);
        blurSeekBarLayout = (RelativeLayout) findViewById(R.id.blur_seekbar);
        okBlurButton = (ImageView) findViewById(R.id.ivOkBlur);
        okContrastButton = (ImageView) findViewById(R.id.ivOkcontrast);
        cancelBlurButton = (ImageView) findViewById(R.id.ivCancelBlur);
        cancelContrastButton = (ImageView) findViewById(R.id.ivCancelcontrast);
        okSharpnessButton = (ImageView) findViewById(R.id.ivOkSharpness);
        cancelSharpnessButton = (ImageView) findViewById(R.id.ivCancelSharpness);
        okBlendButton = (ImageView) findViewById(R.id.ivOkBlend);
        closeBlendButton = (ImageView) findViewById(R.id.ivCloseBlend);
        // A tap on the background deselects every sticker, redraws, and closes any open tool
        // through the dismiss handler, which performClick runs synchronously.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateView.canvasView.unselectAll();
                templateView.canvasView.invalidate();
                dismissButton.performClick();
            }
        });
        // Selects the picture at AppState.selectedIndex, closes open tools through the dismiss
        // handler, snapshots the current picture, then asks the template view to start a swap. The
        // swap's start and end arrive through ImageChangeListener and TemplateMessageListener,
        // which keep originalBitmaps aligned.
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!userTouched) {
                    userTouched = true;

                }
                templateView.selectPicture(AppState.selectedIndex);
                dismissButton.performClick();
                TemplateView.backupBitmap = null;
                try {
                    // copy with true makes a mutable copy to hold as the snapshot. If
                    // currentBitmap is null, the call throws, the exception is swallowed and
                    // backupBitmap stays null. Each tool handler below repeats this step.
                    TemplateView.backupBitmap = TemplateView.currentBitmap.copy(TemplateView.currentBitmap.getConfig(), true);
                } catch (Exception e) {
                }
                Log.e("Selected:", "" + AppState.selectedIndex);

                templateView.swapPicture(AppState.selectedIndex);
            }
        });
        changePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system image picker; the chosen photo comes back in onActivityResult
                // under request code 12345.
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 12345);
            }
        });
        // Puts the load-time copy back into the slot whose entry is the same object as the view's
        // selected bitmap, then shows the selected bitmap again. Afterwards that slot and its
        // entry in originalBitmaps hold the same object.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < templateBitmaps.size(); i++) {
                    if (templateBitmaps.get(i) == templateView.getSelBitmap()) {
                        templateBitmaps.set(i, originalBitmaps.get(i));
                        TemplateView.currentBitmap = originalBitmaps.get(i);
                    }
                }
                TemplateView.currentBitmap = templateView.getSelBitmap();
                TemplateView.pictureView.setImageBitmapKeepState(null);
                TemplateView.pictureView.setPictureBitmap(TemplateView.currentBitmap, false);
                TemplateView.pictureView.invalidate();
            }
        });
        // Before rotating, each tool bar that is showing is committed by clicking its OK button,
        // so its OK handler runs first, and an open effect bar is closed through its own close
        // button. Then all tool bars are hidden and the picture is turned.
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateView.selectPicture(AppState.selectedIndex);
                TemplateView.backupBitmap = null;
                try {
                    TemplateView.backupBitmap = TemplateView.currentBitmap.copy(TemplateView.currentBitmap.getConfig(), true);
                } catch (Exception e) {

                }
                // isShown is true only when the view and all its ancestors are visible, so a bar
                // inside a hidden parent is not committed.
                if (blurSeekBarLayout.isShown()) {
                    okBlurButton.performClick();
                    Log.e("ivOkBlur.clicked", "..............");

                }
                if (contrastSeekBarLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");

                }
                if (sharpnessSeekBarLayout.isShown()) {

                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();
                    Log.e("ivOkBlend.clicked", "..............");
                }
                // A non-null effectView means the effect bar is open. If clicking the close button
                // leaves it set, the block after the rotation disposes and removes the bar.
                if (TemplateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();
                    Log.e("ivCloseEffect.clicked", "..............");
                }
                blendLayout.setVisibility(View.GONE);
                contrastSeekBarLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.GONE);
                sharpnessSeekBarLayout.setVisibility(View.GONE);
                templateView.rotatePicture(90.0f);

                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }
            }
        });
        // Toggles the effect bar. After committing any open tool bar as the other handlers do, it
        // creates an EffectBarView on the current picture and adds it through layerListener when
        // none exists, and otherwise disposes and removes the existing one. When layerListener is
        // null, the bar is left alone.
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateView.selectPicture(AppState.selectedIndex);
                TemplateView.backupBitmap = null;
                try {
                    TemplateView.backupBitmap = TemplateView.currentBitmap.copy(TemplateView.currentBitmap.getConfig(), true);
                } catch (Exception e) {

                }

                if (blurSeekBarLayout.isShown()) {
                    okBlurButton.performClick();
                    Log.e("ivOkBlur.clicked", "..............");

                }
                if (contrastSeekBarLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");

                }
                if (sharpnessSeekBarLayout.isShown()) {

                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();
                    Log.e("ivOkBlend.clicked", "..............");
                }
                if (TemplateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();
                    Log.e("ivCloseEffect.clicked", "..............");
                }

                editingPhoto = true;
                bottomSubFunctions.setVisibility(View.VISIBLE);
                TemplateView.pictureView.setlongclickEnable(true);
                swipeLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.GONE);
                contrastSeekBarLayout.setVisibility(View.GONE);
                sharpnessSeekBarLayout.setVisibility(View.GONE);
                // The bar slides up from 50 px below its place over 300 ms.
                Animation a = new TranslateAnimation(0.0f, 0.0f, 50.0f, 0);
                a.setDuration(300);

                if (templateView.layerListener != null) {
                    if (TemplateView.effectView == null) {
                        TemplateView.effectView = new EffectBarView(templateView.context, TemplateView.currentBitmap);
                        templateView.layerListener.addFilterBar(TemplateView.effectView);
                        TemplateView.effectView.startAnimation(a);
                    } else {
                        TemplateView.effectView.dispose();
                        templateView.layerListener.removeFilterBar(TemplateView.effectView);
                        TemplateView.effectView = null;

                        bottomBar.setVisibility(View.GONE);
                        bottomSubFunctions.setVisibility(View.VISIBLE);
                        TemplateView.pictureView.setlongclickEnable(true);
                        swipeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Returns the screen to the main bottom bar. It commits whichever tool bar is open, clears
        // editingPhoto, hides every tool bar and the sub-function row, shows the bottom bar and
        // turns off long-press on the picture. Unlike the other tool handlers, it checks
        // currentBitmap and pictureView for null first.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TemplateView.currentBitmap != null)
                {
                    TemplateView.backupBitmap = null;
                    try {
                        TemplateView.backupBitmap = TemplateView.currentBitmap.copy(TemplateView.currentBitmap.getConfig(), true);
                    } catch (Exception e) {

                    }
                }

                if (blurSeekBarLayout.isShown()) {
                    okBlurButton.performClick();
                    Log.e("ivOkBlur.clicked", "..............");

                }
                if (contrastSeekBarLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");

                }
                if (sharpnessSeekBarLayout.isShown()) {

                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {

                    okBlendButton.performClick();
                    Log.e("ivOkBlend.clicked", "..............");

                }
                if (TemplateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();
                    Log.e("ivCloseEffect.clicked", "..............");
                }
                editingPhoto = false;
                blendLayout.setVisibility(View.GONE);
                contrastSeekBarLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.GONE);
                sharpnessSeekBarLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                bottomSubFunctions.setVisibility(View.GONE);
                if (TemplateView.pictureView != null) {
                    TemplateView.pictureView.setlongclickEnable(false);
                }
                swipeLayout.setVisibility(View.GONE);
                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }
            }
        });
        // Takes the same steps as rotate, but mirrors the picture with mirrorPicture(180) instead
        // of turning it.
        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!userTouched) {
                    userTouched = true;

                }
                templateView.selectPicture(AppState.selectedIndex);
                TemplateView.backupBitmap = null;
                try {
                    TemplateView.backupBitmap = TemplateView.currentBitmap.copy(TemplateView.currentBitmap.getConfig(), true);
                } catch (Exception e) {
                }
                if (blurSeekBarLayout.isShown()) {
                    okBlurButton.performClick();
                    Log.e("ivOkBlur.clicked", "..............");

                }
                if (contrastSeekBarLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");

                }
                if (sharpnessSeekBarLayout.isShown()) {

                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();
                    Log.e("ivOkBlend.clicked", "..............");
                }
                if (TemplateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();
                    Log.e("ivCloseEffect.clicked", "..............");
                }
                blendLayout.setVisibility(View.GONE);
                contrastSeekBarLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.GONE);
                sharpnessSeekBarLayout.setVisibility(View.GONE);
                templateView.mirrorPicture(180.0f);
                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }
            }
        });
        // Opens the contrast bar. It commits any open tool, marks the photo as being edited,
        // enables long-press and the swap row, slides the contrast bar in, and hides the other
        // tool bars and any effect bar.
        contrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateView.selectPicture(AppState.selectedIndex);
                TemplateView.backupBitmap = null;
                try {
                    TemplateView.backupBitmap = TemplateView.currentBitmap.copy(TemplateView.currentBitmap.getConfig(), true);
                } catch (Exception e) {

                }
                if (blurSeekBarLayout.isShown()) {
                    okBlurButton.performClick();
                    Log.e("ivOkBlur.clicked", "..............");

                }
                if (contrastSeekBarLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");

                }
                if (sharpnessSeekBarLayout.isShown()) {

                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();
                    Log.e("ivOkBlend.clicked", "..............");
                }
                if (TemplateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();
                    Log.e("ivCloseEffect.clicked", "..............");
                }
                editingPhoto = true;
                bottomSubFunctions.setVisibility(View.VISIBLE);
                TemplateView.pictureView.setlongclickEnable(true);
                swipeLayout.setVisibility(View.VISIBLE);
                Animation a = new TranslateAnimation(0.0f, 0.0f, 50.0f, 0);
                a.setDuration(300);
                contrastSeekBarLayout.startAnimation(a);
                blendLayout.setVisibility(View.GONE);
                contrastSeekBarLayout.setVisibility(View.VISIBLE);
                sharpnessSeekBarLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.GONE);
                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }
            }
        });
        // Opens the blur bar with the same steps as the contrast handler; only which bar becomes
        // VISIBLE differs.
        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateView.selectPicture(AppState.selectedIndex);
                TemplateView.backupBitmap = null;
                try {
                    TemplateView.backupBitmap = TemplateView.currentBitmap.copy(TemplateView.currentBitmap.getConfig(), true);
                } catch (Exception e) {

                }
                if (blurSeekBarLayout.isShown()) {
                    okBlurButton.performClick();
                    Log.e("ivOkBlur.clicked", "..............");

                }
                if (contrastSeekBarLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");

                }
                if (sharpnessSeekBarLayout.isShown()) {

                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();
                    Log.e("ivOkBlend.clicked", "..............");
                }
                if (TemplateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();
                    Log.e("ivCloseEffect.clicked", "..............");
                }
                editingPhoto = true;
                Animation a = new TranslateAnimation(0.0f, 0.0f, 50.0f, 0);
                a.setDuration(300);
                blurSeekBarLayout.startAnimation(a);
                bottomSubFunctions.setVisibility(View.VISIBLE);
                TemplateView.pictureView.setlongclickEnable(true);
                swipeLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastSeekBarLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.VISIBLE);
                sharpnessSeekBarLayout.setVisibility(View.GONE);
                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }
            }
        });
        // Opens the blend list with the same steps as the contrast handler, making blendLayout the
        // visible bar.
        blendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateView.selectPicture(AppState.selectedIndex);
                TemplateView.backupBitmap = null;
                try {
                    TemplateView.backupBitmap = TemplateView.currentBitmap.copy(TemplateView.currentBitmap.getConfig(), true);
                } catch (Exception e) {

                }
                if (blurSeekBarLayout.isShown()) {
                    okBlurButton.performClick();
                    Log.e("ivOkBlur.clicked", "..............");

                }
                if (contrastSeekBarLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");

                }
                if (sharpnessSeekBarLayout.isShown()) {

                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();
                    Log.e("ivOkBlend.clicked", "..............");
                }
                if (TemplateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();
                    Log.e("ivCloseEffect.clicked", "..............");
                }
                editingPhoto = true;
                Animation a = new TranslateAnimation(0.0f, 0.0f, 50.0f, 0);
                a.setDuration(300);
                blendLayout.startAnimation(a);
                bottomSubFunctions.setVisibility(View.VISIBLE);
                TemplateView.pictureView.setlongclickEnable(true);
                swipeLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.VISIBLE);
                contrastSeekBarLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.GONE);
                sharpnessSeekBarLayout.setVisibility(View.GONE);
                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }
            }
        });
        // Opens the sharpness bar with the same steps as the contrast handler, making the
        // sharpness layout the visible bar.
        sharpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!userTouched) {
                    userTouched = true;
                }
                templateView.selectPicture(AppState.selectedIndex);
                TemplateView.backupBitmap = null;
                try {
                    TemplateView.backupBitmap = TemplateView.currentBitmap.copy(TemplateView.currentBitmap.getConfig(), true);
                } catch (Exception e) {

                }
                if (blurSeekBarLayout.isShown()) {
                    okBlurButton.performClick();
                    Log.e("ivOkBlur.clicked", "..............");

                }
                if (contrastSeekBarLayout.isShown()) {
                    okContrastButton.performClick();
                    Log.e("ivOkContrast.clicked", "..............");

                }
                if (sharpnessSeekBarLayout.isShown()) {

                    okSharpnessButton.performClick();
                    Log.e("ivOkSharpen.clicked", "..............");
                }
                if (blendLayout.isShown()) {
                    okBlendButton.performClick();
                    Log.e("ivOkBlend.clicked", "..............");
                }
                if (TemplateView.effectView != null) {
                    LibCollageViewSelectorFilter.closeButton.performClick();
                    Log.e("ivCloseEffect.clicked", "..............");
                }
                editingPhoto = true;
                bottomSubFunctions.setVisibility(View.VISIBLE);
                TemplateView.pictureView.setlongclickEnable(true);
                swipeLayout.setVisibility(View.VISIBLE);
                Animation a = new TranslateAnimation(0.0f, 0.0f, 50.0f, 0);
                a.setDuration(300);
                sharpnessSeekBarLayout.startAnimation(a);
                blendLayout.setVisibility(View.GONE);
                contrastSeekBarLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.GONE);
                sharpnessSeekBarLayout.setVisibility(View.VISIBLE);
                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }
            }
        });
        // Contrast progress goes to templateView.setContrast unchanged. Its range is whatever max
        // the layout gives this seek bar, since none is set here, and fromUser is ignored, so
        // changes made in code apply too.
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int contrast = progress;
                templateView.setContrast(contrast);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Each change blurs the selected bitmap again with the new progress, from 0 to 400,
        // whether the user or code moved the bar.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                templateView.setBlur(templateView.getSelBitmap(), progress);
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


                // Sharpness progress goes to the template view unchanged; its range comes from the
                // layout.
                templateView.setSharpness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // OK for blur: the slot whose entry is the view's selected bitmap, matched with ==, gets
        // TemplateView.backupBitmap, the snapshot taken when the tool opened; if no entry matches,
        // the list is unchanged. currentBitmap then follows the selection, the tool bars close and
        // the sub-function row stays open. The contrast and sharpness OK handlers below take the
        // same steps.
        okBlurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editingPhoto = false;
                for (int i = 0; i < templateBitmaps.size(); i++) {
                    if (templateBitmaps.get(i) == templateView.getSelBitmap())
                        templateBitmaps.set(i, TemplateView.backupBitmap);
                }
                TemplateView.currentBitmap = templateView.getSelBitmap();
                bottomSubFunctions.setVisibility(View.VISIBLE);
                TemplateView.pictureView.setlongclickEnable(true);
                swipeLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastSeekBarLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.GONE);
                sharpnessSeekBarLayout.setVisibility(View.GONE);
                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }
            }
        });
        // Cancel for blur: puts TemplateView.currentBitmap back into the picture view without
        // touching templateBitmaps, then closes the tool bars and leaves the sub-function row
        // open. The contrast, sharpness and blend cancel handlers below do the same.
        cancelBlurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editingPhoto = false;
                templateView.setPictureImageBitmapNoReset(TemplateView.currentBitmap);
                bottomSubFunctions.setVisibility(View.VISIBLE);
                TemplateView.pictureView.setlongclickEnable(true);
                swipeLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastSeekBarLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.GONE);
                sharpnessSeekBarLayout.setVisibility(View.GONE);
                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }
            }
        });
        okContrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < templateBitmaps.size(); i++) {
                    if (templateBitmaps.get(i) == templateView.getSelBitmap())
                        templateBitmaps.set(i, TemplateView.backupBitmap);
                }
                editingPhoto = false;
                TemplateView.currentBitmap = templateView.getSelBitmap();
                bottomSubFunctions.setVisibility(View.VISIBLE);
                TemplateView.pictureView.setlongclickEnable(true);
                swipeLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastSeekBarLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.GONE);
                sharpnessSeekBarLayout.setVisibility(View.GONE);
                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }
            }
        });
        cancelContrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editingPhoto = false;
                templateView.setPictureImageBitmapNoReset(TemplateView.currentBitmap);
                bottomSubFunctions.setVisibility(View.VISIBLE);
                TemplateView.pictureView.setlongclickEnable(true);
                swipeLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastSeekBarLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.GONE);
                sharpnessSeekBarLayout.setVisibility(View.GONE);
                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }

            }
        });
        okSharpnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editingPhoto = false;
                for (int i = 0; i < templateBitmaps.size(); i++) {
                    if (templateBitmaps.get(i) == templateView.getSelBitmap())
                        templateBitmaps.set(i, TemplateView.backupBitmap);
                }
                TemplateView.currentBitmap = templateView.getSelBitmap();
                bottomSubFunctions.setVisibility(View.VISIBLE);
                TemplateView.pictureView.setlongclickEnable(true);
                swipeLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastSeekBarLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.GONE);
                sharpnessSeekBarLayout.setVisibility(View.GONE);
                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }
            }
        });
        cancelSharpnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editingPhoto = false;
                templateView.setPictureImageBitmapNoReset(TemplateView.currentBitmap);
                bottomSubFunctions.setVisibility(View.VISIBLE);
                TemplateView.pictureView.setlongclickEnable(true);
                swipeLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastSeekBarLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.GONE);
                sharpnessSeekBarLayout.setVisibility(View.GONE);
                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }
            }
        });
        okBlendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editingPhoto = false;
                for (int i = 0; i < templateBitmaps.size(); i++) {
                    if (templateBitmaps.get(i) == templateView.getSelBitmap())
                        templateBitmaps.set(i, TemplateView.backupBitmap);
                }
                // Unlike the other OK handlers, this one makes currentBitmap the snapshot itself
                // rather than the view's selection, and it hides only the blend list.
                TemplateView.currentBitmap = TemplateView.backupBitmap;
                bottomSubFunctions.setVisibility(View.VISIBLE);
                TemplateView.pictureView.setlongclickEnable(true);
                swipeLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }
            }
        });
        closeBlendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editingPhoto = false;
                templateView.setPictureImageBitmapNoReset(TemplateView.currentBitmap);
                bottomSubFunctions.setVisibility(View.VISIBLE);
                TemplateView.pictureView.setlongclickEnable(true);
                swipeLayout.setVisibility(View.VISIBLE);
                blendLayout.setVisibility(View.GONE);
                contrastSeekBarLayout.setVisibility(View.GONE);
                blurSeekBarLayout.setVisibility(View.GONE);
                sharpnessSeekBarLayout.setVisibility(View.GONE);
                if (TemplateView.effectView != null) {
                    TemplateView.effectView.dispose();
                    templateView.layerListener.removeFilterBar(TemplateView.effectView);
                    TemplateView.effectView = null;
                }
            }
        });

        // The bottom bar routes each item to its show method, the top bar handles share, and the
        // back area opens the exit dialog.
        bottomBar.setOnTemplateBottomBarItemClickListener(new BottomBarListener());
        topBar = (TemplateTopBar) findViewById(R.id.templateTopBar);
        topBar.setOnTemplateTopBarListener(new TopBarListener());
        backContainer = findViewById(R.id.ly_back_container);
        backContainer.setOnClickListener(new BackClickListener());
        templateView = (TemplateView) findViewById(R.id.templateView);
        templateView.setDrawingCacheEnabled(true);
        templateView.setFilterBarListener(this);
        messageText = (TextView) findViewById(R.id.txtmessage);
        // With a single photo there is nothing to swap, so the hint text starts hidden;
        // ImageChangeListener also leaves it hidden in that case.
        if (imageUris != null && imageUris.size() == 1) {
            messageText.setVisibility(View.INVISIBLE);
        }
        templateView.messageListener = new TemplateMessageListener();
        templateView.exchangeListener = new ImageChangeListener();
        imageContainer = findViewById(R.id.collage_image_container);

        // Space kept free for the top and bottom bars, in dp. It is 225 with an ad mode and 175
        // with NoAD, plus 112 when the device has a navigation bar. The collage gets the height that is left.
        int bottomBarHeight = (getAdMode() != AdMode.NoAD ? 225 : 175);
        if (DeviceUtils.hasNavigationBar(this)) {
            bottomBarHeight = bottomBarHeight + 112;
        }
        // For example, a screen 640 dp tall with NoAD and a navigation bar leaves 640 - 175 - 112
        // = 353 dp, converted to px for the collage.
        viewHeight = DensityUtils.dpToPx(this, DensityUtils.getScreenHeightDp(this) - bottomBarHeight);

        screenWidth = DensityUtils.getScreenWidth(this);
        // The collage starts as a square whose side is the smaller of the free height and the
        // screen width. For a screen 1080 px wide with 1059 px free, it is 1059 x 1059, and scale
        // is set to 1 to match.
        if (viewHeight > screenWidth) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) templateView
                    .getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = screenWidth;
            scale = 1.0f;
            templateWidth = layoutParams.width;
            templateHeight = layoutParams.height;
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) templateView
                    .getLayoutParams();
            layoutParams.width = viewHeight;
            layoutParams.height = viewHeight;
            scale = 1.0f;
            templateWidth = layoutParams.width;
            templateHeight = layoutParams.height;
        }
    }

    /**
     * Needs the templateBitmaps that onBitmapsLoaded sets. With one photo, the adapter already
     * comes from onBitmapsLoaded; otherwise bindViews made it. A new one is built only if neither
     * exists, and template 0 is applied at the current collage size with all the photos.
     */
    private void setupTemplates() {
        if (templateAdapter == null) {
            templateAdapter = new TemplateAdapter(this, templateBitmaps.size());
        }
        TemplateRes firstTemplate = templateAdapter.getTemplate(0);
        if (firstTemplate == null) {
            new HashMap<String, String>().put("TemplateResIsNull", "TemplateResIsNull_" + templateBitmaps.size());
        }
        // Applied only when template 0 exists and at least one photo loaded; otherwise the view is
        // left without a template.
        if (firstTemplate != null && templateBitmaps.size() > 0) {
            templateView.templateCount = templateBitmaps.size();
            templateView.setTemplate(firstTemplate, templateHeight, templateWidth);
            templateView.setBitmapList(templateBitmaps);
            templateView.setPictures(templateBitmaps, true);
        }
    }

    /**
     * The template arrives as BaseRes and must be a TemplateRes, or the cast throws. It is laid
     * out at the current collage size, the rotation goes back to 0, and the shadow flag is applied
     * again to the new layout.
     */
    @Override
    public void onTemplateChanged(Bitmap bitmap, BaseRes template) {
        templateView.clearSelection();
        TemplateRes item = (TemplateRes) template;
        templateLabel = "template_" + template.getName();
        Log.e("this.useTemplateString:", templateLabel);
        templateView.setTemplate(item, templateHeight, templateWidth);
        templateView.setRotationDegree(0);
        templateView.setShadow(shadowEnabled);
        Log.e("Width:", "" + templateView.getCollageWidth());
        Log.e("height", "" + templateView.getCollageHeight());
    }

    /**
     * The shared reset run before a bottom-bar panel opens. It removes all views from both
     * containers, and it releases or disposes each panel and nulls every panel field, so the
     * toggle checks see nothing open. It then recycles templateBitmap, clears the bottom bar
     * highlight and menuOpen, and drops keyHandler. adjustPanel, commonPanel and gradientPanel are
     * only dropped, with no release call.
     */
    public void clearPanels() {
        templateView.clearSelection();
        subFunctionLayout.removeAllViews();
        seekBarContainer.removeAllViews();
        previewPanel = null;
        if (adjustPanel != null) {
            adjustPanel = null;
        }
        if (templatePanel != null) {
            // Anything dispose throws, including Errors that are not Exceptions, is logged; in
            // that case templatePanel stays set.
            try {
                templatePanel.dispose();
                templatePanel = null;

            } catch (Exception e) {
                Log.e("Erorrr..", e.toString());
            } catch (Throwable e) {
                Log.e("Erorrrrr:fitforPad()", "" + e.toString());
            }
        }
        if (toolPanel != null) {
            toolPanel.release();
            toolPanel = null;
        }
        if (framePanel != null) {
            framePanel.release();
            framePanel = null;
        }
        if (stickerPanel != null) {
            stickerPanel.release();
            stickerPanel = null;
        }
        if (backgroundPanel != null) {
            backgroundPanel.release();

            backgroundPanel = null;
        }

        // 清除其它panel
        if (commonPanel != null) {
            commonPanel = null;
        }
        if (filterView != null) {
            filterView.dispose();
            filterView = null;
        }
        if (gradientPanel != null) {
            gradientPanel = null;
        }
        if (templateBitmap != null && !templateBitmap.isRecycled()) {
            templateBitmap.recycle();
        }
        templateBitmap = null;
        bottomBar.resetItems();
        menuOpen = false;
        keyHandler = null;

    }

    /**
     * Toggles the template chooser: a second tap closes it and unhighlights the item. Otherwise a
     * new chooser 70 dp tall slides up, is bound to the shared templateAdapter, and reports picks
     * to this activity.
     */
    public void showTemplatePanel() {
        if (templatePanel != null) {
            clearPanels();
            bottomBar.setItemSelected(ViewTemplateBottomBar.Item.Template,
                    false);
        } else {
            clearPanels();
            menuOpen = true;
            bottomBar.setItemSelected(ViewTemplateBottomBar.Item.Template,
                    true);
            templatePanel = new TemplateChooserView(this, null);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) templatePanel
                    .getLayoutParams();
            int contentHeight = DensityUtils.dpToPx(this, 70f);
            if (layoutParams == null)
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, contentHeight);
            templatePanel.setLayoutParams(layoutParams);
            // Starting contentHeight px lower makes the panel rise exactly its own height into
            // place.
            Animation a = new TranslateAnimation(0, 0, contentHeight, 0);
            a.setDuration(animDuration);
            subFunctionLayout.addView(templatePanel);
            try {
                ((RelativeLayout.LayoutParams) subFunctionLayout.getLayoutParams()).bottomMargin = DensityUtils.dpToPx(this, bottomMargin);
                templatePanel.setTemplateAdapter(templateAdapter);
                templatePanel.setOnTemplateChangedListener(this);
                templatePanel.startAnimation(a);

            } catch (Exception e) {
                Log.e("Erorrr..66666666666666", e.toString());
            }

        }
    }

    /**
     * Toggles the adjust panel and seeds it with the view's current border widths, corner radius
     * and rotation. The rotation is shown shifted by 15, so -5 degrees sets the slider to 10, and
     * AdjustListener subtracts the 15 again.
     */
    public void showAdjustPanel() {
        if (adjustPanel != null) {
            clearPanels();
            bottomBar.setItemSelected(ViewTemplateBottomBar.Item.Adjust,
                    false);
        } else {
            clearPanels();
            menuOpen = true;
            bottomBar.setItemSelected(ViewTemplateBottomBar.Item.Adjust,
                    true);
            adjustPanel = new AdjustPanelView(this);
            try {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adjustPanel
                        .getLayoutParams();
                int contentHeight = DensityUtils.dpToPx(this, 80f);
                if (layoutParams == null)
                    layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, contentHeight);
                adjustPanel.setLayoutParams(layoutParams);
                Animation a = new TranslateAnimation(0, 0, contentHeight, 0);
                a.setDuration(animDuration);
                subFunctionLayout.addView(adjustPanel);
                ((RelativeLayout.LayoutParams) subFunctionLayout.getLayoutParams()).bottomMargin = DensityUtils.dpToPx(this, bottomMargin);
                adjustPanel.setOuterValue((int) templateView.getOuterWidth());
                adjustPanel.setInnerValue((int) templateView.getInnerWidth());
                adjustPanel.setCornerValue((int) templateView.getRadius());
                adjustPanel.setRotationValue(templateView.getRotationDegree() + 15);
                adjustPanel.adjustListener = new AdjustListener();
                adjustPanel.startAnimation(a);

            } catch (Exception e) {
                Log.e("Erorrr..8888888", e.toString());
            }

        }
    }

    /**
     * Toggles the background panel, which slides in from 120 dp below; choices go to
     * BackgroundSelectListener.
     */
    public void showBackgroundPanel() {
        if (backgroundPanel != null) {
            clearPanels();
            Log.e("bgselector null", "...");
            bottomBar.setItemSelected(ViewTemplateBottomBar.Item.Background,
                    false);
        } else {
            try {
                clearPanels();
                bottomBar.setItemSelected(ViewTemplateBottomBar.Item.Background,
                        true);
                menuOpen = true;
                backgroundPanel = new BackgroundPanelView(this, null);
                Animation a = new TranslateAnimation(0, 0, DensityUtils.dpToPx(this, 120f), 0);
                a.setDuration(animDuration);
                ((RelativeLayout.LayoutParams) subFunctionLayout.getLayoutParams()).bottomMargin = DensityUtils.dpToPx(this, bottomMargin);
                subFunctionLayout.addView(backgroundPanel);
                backgroundPanel.setOnNewBgItemClickListener(new BackgroundSelectListener());
                backgroundPanel.startAnimation(a);
            } catch (Exception e) {
                Log.e("erororxcvzxcvc", "" + e.toString());
            }
        }
    }

    /**
     * Not a toggle: every call closes the other panels and builds a new sticker panel, sized by
     * DensityUtils.getPanelHeight, with no bottom margin. onResume calls it when the sticker
     * picker asks for the panel again.
     */
    public void showStickerPanel() {

        try {
            clearPanels();
            bottomBar.setItemSelected(
                    ViewTemplateBottomBar.Item.Sticker, true);
            menuOpen = true;
            stickerPanel = new StickerPanelView(this, null);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stickerPanel
                    .getLayoutParams();
            int contentHeight = DensityUtils.getPanelHeight(this);
            if (layoutParams == null)
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, contentHeight);
            stickerPanel.setLayoutParams(layoutParams);
            Animation a = new TranslateAnimation(0, 0, contentHeight, 0);
            a.setDuration(animDuration);
            subFunctionLayout.addView(stickerPanel);
            ((RelativeLayout.LayoutParams) subFunctionLayout.getLayoutParams()).bottomMargin = DensityUtils.dpToPx(this, 0);
            stickerPanel.setOnStickerChooseListener(new StickerListener());
        } catch (Exception e) {

            Log.e("Errorfgfdgxvc", e.toString());
        }
    }

    /**
     * Opens the text dialog when the text view exists, and keeps the label item highlighted for
     * 500 ms before clearing it. The new Handler posts to the main thread because this runs from a
     * bottom bar click there.
     */
    public void showTextPanel() {
        clearPanels();
        bottomBar.setItemSelected(ViewTemplateBottomBar.Item.label,
                true);
        if (this.textView != null) {
            showTextDialog();
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    bottomBar.setItemSelected(ViewTemplateBottomBar.Item.label,
                            false);
                } catch (Exception e) {
                    Log.e("Erorrr..", e.toString());
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Toggles the frame panel. A chosen frame is applied at once and stored in the static
     * selectedFrame, which onResume and setScale apply again; a null choice changes nothing.
     */
    public void showFramePanel() {
        if (framePanel != null) {
            clearPanels();
            bottomBar.setItemSelected(ViewTemplateBottomBar.Item.Frame,
                    false);
        } else {
            clearPanels();
            bottomBar.setItemSelected(ViewTemplateBottomBar.Item.Frame,
                    true);
            menuOpen = true;
            framePanel = new FramePanelView(this, null);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) framePanel
                    .getLayoutParams();
            int contentHeight = DensityUtils.dpToPx(this, 70f);
            if (layoutParams == null)
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, contentHeight);
            framePanel.setLayoutParams(layoutParams);
            Animation a = new TranslateAnimation(0, 0, contentHeight, 0);

            a.setDuration(animDuration);
            subFunctionLayout.addView(framePanel);
            ((RelativeLayout.LayoutParams) subFunctionLayout.getLayoutParams()).bottomMargin = DensityUtils.dpToPx(this, bottomMargin);
            framePanel.setOnFrameSelectedListener(new FramePanelView.OnFrameSelectedListener() {

                @Override
                public void onFrameSelected(BaseRes res) {
                    templateView.clearSelection();
                    if (res != null) {
                        selectedFrame = (FrameResource) res;
                        templateView
                                .setFrame(selectedFrame);
                        frameLabel = "FrameUse_" + res.getName();
                    }
                }
            });
            framePanel.startAnimation(a);
        }
    }

    /**
     * 显示其它通用功能panel
     */
    private void showCommonPanel() {
        // Toggles the panel of shadow, ratio and gradient actions, whose clicks arrive in
        // onCommonClicked. The indexOfChild check keeps the panel from being added twice.
        if (commonPanel != null) {
            clearPanels();
            commonPanel = null;
        } else {
            clearPanels();
            if (commonPanel == null) {
                commonPanel = new CommonPanelView(this);
                commonPanel.setOnCommonClickedListener(this);
            }
            menuOpen = true;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) commonPanel.getLayoutParams();
            if (layoutParams == null)
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (subFunctionLayout.indexOfChild(commonPanel) < 0) {
                int tpad = 70;

                Animation a = new TranslateAnimation(0, 0, DensityUtils.dpToPx(this, tpad), 0);
                a.setDuration(animDuration);
                subFunctionLayout.addView(commonPanel, layoutParams);
                ((RelativeLayout.LayoutParams) subFunctionLayout.getLayoutParams()).bottomMargin = DensityUtils.dpToPx(this, bottomMargin);
                commonPanel.startAnimation(a);
            }
            bottomBar.setItemSelected(ViewTemplateBottomBar.Item.Common, true);
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the template view's bitmaps, the saved result and the loaded photos before
        // clearing the panels. bitmapList was filled from templateBitmaps in setupTemplates, so
        // both loops may meet the same bitmaps, and the isRecycled checks skip any that are
        // already recycled.
        if (templateView != null) {
            templateView.clearStickers();
            templateView.release();
            if (templateView.bitmapList != null) {
                for (int i = 0; i < templateView.bitmapList.size(); i++) {
                    Bitmap bitmap = templateView.bitmapList.get(i);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
        if (resultBitmap != null) {
            if (!resultBitmap.isRecycled())
                resultBitmap.recycle();
            resultBitmap = null;
        }
        if (templateBitmaps != null) {
            for (int i = 0; i < templateBitmaps.size(); i++) {
                if (templateBitmaps.get(i) != null && !templateBitmaps.get(i).isRecycled())
                    templateBitmaps.get(i).recycle();
            }
            templateBitmaps.clear();
            templateBitmaps = null;
        }
        if (templateBitmap != null && !templateBitmap.isRecycled()) {
            templateBitmap.recycle();
        }
        templateBitmap = null;
        clearPanels();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, the text view gets the first chance, then keyHandler. If neither consumes the
        // press, an open panel is closed, or else the exit dialog appears. The method returns
        // false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && !(textView != null && textView.handleBack())) {
            // 如果一个按键处理器已经消费了事件，不再继续处理
            if (keyHandler != null && keyHandler.handleKeyDown(keyCode, event)) {

            } else {
                if (menuOpen) {
                    clearPanels();
                } else {
                    confirmExit();
                }
            }
        }
        return false;
    }


    /**
     * Stickers are deselected and redrawn first, so no selection marks end up in the capture. The
     * image container is drawn at its current size into a new bitmap, which is kept in both
     * AppState and resultBitmap and saved as JPEG. On success with a uri, the path goes to
     * AppState and ShareActivity opens; on error the capture is recycled.
     */
    private void saveAndShare() {
        templateView.canvasView.unselectAll();
        templateView.canvasView.invalidate();
        DeviceUtils.getAlignIndex("middle");
        AppState.resultBitmap = captureView(imageContainer,imageContainer.getWidth(), imageContainer.getHeight());
        resultBitmap = AppState.resultBitmap;
        ImageSaver.saveImage(this, AppState.resultBitmap, SaveDirectory.PICTURESAPPDIR,
                Bitmap.CompressFormat.JPEG, new SaveCallback() {

                    @Override
                    public void onSaved(String path, Uri uri) {
                        if (uri != null) {
                            AppState.savedPath = path;
                            Log.e("File Path:", path);
                            Toast.makeText(PhotoCollageActivity.this, "Photo saved Sucessfully", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(PhotoCollageActivity.this, ShareActivity.class));
                        }
                        hideLoading();
                    }

                    @Override
                    public void onError(Exception ex) {
                        if (resultBitmap != null
                                && !resultBitmap.isRecycled()) {
                            resultBitmap.recycle();
                        }
                        resultBitmap = null;
                        savingInProgress = false;
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK
                && requestCode == stickerRequestCode) {
            addStickerFromIntent(data);
        }
        // Both pending flags are cleared on every result, so only the latest return can reopen a
        // panel. RESULT_REOPEN_PANEL sets the sticker flag and result code 257 sets the background
        // flag; onResume acts on them.
        pendingBackgroundRefresh = false;
        pendingMenuRefresh = false;
        if (resultCode == StickerPickerActivity.RESULT_REOPEN_PANEL) {
            pendingMenuRefresh = true;
        }
        if (resultCode == 257) {
            pendingBackgroundRefresh = true;
        }

        // Request 12345 is the gallery pick started by the change-photo button.
        if (resultCode == Activity.RESULT_OK && requestCode == 12345) {
            Bitmap bitmap = null;
            try {
                Uri path = data.getData();
                // The picked photo replaces the selected slot in both lists, so a later reset
                // brings back this photo rather than the one loaded first. A failed read only
                // shows a toast.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), path);
                Log.e("Ga;lery Bitmap:", bitmap.toString());
                for (int i = 0; i < templateBitmaps.size(); i++) {
                    if (templateBitmaps.get(i) == templateView.getSelBitmap()) {
                        templateBitmaps.set(i, bitmap);
                        originalBitmaps.set(i,bitmap);
                    }
                }
                TemplateView.currentBitmap = templateView.getSelBitmap();
                TemplateView.pictureView.setImageBitmapKeepState(null);
                TemplateView.pictureView.setPictureBitmap(bitmap, false);
                TemplateView.pictureView.invalidate();

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Image is not exist!", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * stickerType is a number string: 0 adds nothing, 1 to 4 pick emoji, heart, cute or comics,
     * and any other number shows a failure toast. A string that is not a number throws in
     * Integer.valueOf, and the catch shows the same toast. A loaded sticker is added only while
     * there are fewer than 8.
     */
    private void addStickerFromIntent(Intent data) {
        clearPanels();
        String stickerResName = data.getStringExtra("stickerResName");
        String typeName = data.getStringExtra("stickerType");
        if (stickerResName != null && stickerResName.length() > 0 && typeName != null
                && typeName.length() > 0) {
            try {
                int type = Integer.valueOf(typeName);
                if (type != 0) {
                    StickerLibrary.StickerType stickerType = StickerLibrary.StickerType.EMOJI;
                    if (type == 1) {
                        stickerType = StickerLibrary.StickerType.EMOJI;
                    } else if (type == 2) {
                        stickerType = StickerLibrary.StickerType.HEART;
                    } else if (type == 3) {
                        stickerType = StickerLibrary.StickerType.CUTE;
                    } else if (type == 4) {
                        stickerType = StickerLibrary.StickerType.COMICS;
                    } else {
                        Toast.makeText(this, "Sticker Add faile !", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    StickerManager stickerManager = new StickerLibrary(PhotoCollageActivity.this)
                            .getManager(stickerType);
                    if (stickerManager != null) {
                        stickerManager.attach(this);
                        stickerManager.init();
                        stickerManager.getImageRes(stickerResName).load(PhotoCollageActivity.this, new ImageRes.LoadCallback() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                if (templateView.getStickerCount() >= 8) {
                                    Toast.makeText(PhotoCollageActivity.this, getResources().getString(R.string.max_sticker_toast), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                templateView.addSticker(bitmap);
                            }

                            @Override
                            public void onFailed() {
                                Toast.makeText(PhotoCollageActivity.this, "Resource Load faile !", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                Log.e("Erorrr..", ex.toString());
                Toast.makeText(this, "Sticker Add faile !", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Called by the template view to show a filter bar. The bar gets a 60 dp height when it has no
     * params and is centered, and it becomes the only child of subFunctionLayout because
     * clearPanels runs first. If its existing params are not FrameLayout params, the cast throws,
     * the error is logged and the bar is not added.
     */
    @Override
    public void addFilterBar(RelativeLayout layout) {
        try {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
            if (layoutParams == null)
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 60.0f));
            layoutParams.gravity = Gravity.CENTER;
            layout.setLayoutParams(layoutParams);
            clearPanels();
            subFunctionLayout.addView(layout);
            ((RelativeLayout.LayoutParams) subFunctionLayout.getLayoutParams()).bottomMargin = DensityUtils.dpToPx(this, bottomMargin);
        } catch (Exception e) {
            Log.e("addFilterBar", e.toString());
        }

    }

    @Override
    public void removeFilterBar(RelativeLayout layout) {
        subFunctionLayout.removeView(layout);
    }

    /**
     * scale is height over width. When the full-width height fits inside viewHeight, the width is
     * the screen width; otherwise the height is viewHeight and the width follows. On a 1080 px
     * screen with viewHeight 1200, scale 0.75 gives 1080 x 810, while 1.3333334 would need 1440,
     * too tall, so it gives 900 x 1200. The template is applied again at that size and the frame
     * is resized 10 ms later.
     */
    public void setScale(float scale) {
        try {
            this.scale = scale;
            // Adding 0.5f before the int cast rounds to the nearest pixel.
            if (viewHeight > (int) (screenWidth * this.scale + 0.5f)) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) templateView
                        .getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = (int) (screenWidth * this.scale + 0.5f);
                templateWidth = layoutParams.width;
                templateHeight = layoutParams.height;
            } else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) templateView
                        .getLayoutParams();
                layoutParams.width = (int) (viewHeight / this.scale + 0.5f);
                layoutParams.height = viewHeight;

                templateWidth = layoutParams.width;
                templateHeight = layoutParams.height;
            }
            templateView.setTemplate(null, templateHeight,
                    templateWidth);
            templateView.setRotationDegree(templateView.getRotationDegree());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PhotoCollageActivity.selectedFrame != null) {
                        templateView.resizeFrame(PhotoCollageActivity.selectedFrame,
                                templateWidth, templateHeight);
                    }
                    templateView.setRotationDegree(templateView.getRotationDegree());
                }
            }, 10);
        } catch (Exception e) {
            Log.e("changeScale", e.toString());
        }

    }

    @Override
    public void onCommonClicked(int type) {
        //type 0    : 重置阴影
        //type 1    : 改变比例
        //type 3    : 渐变背景
        //type 4    : 更改阴影
        try {
            // Any shadow seek bar or preview panel is removed first. Because shadowSeekBar is
            // nulled here, type 4 builds a new bar each time, starting from the last shadowValue.
            // Type 1 cycles the ratio 1, 1.3333334, 0.75, then back to 1; the exact float
            // comparisons hold because this class only sets scale to these literal values.
            if (shadowSeekBar != null) {
                shadowSeekBar.destroyDrawingCache();
                seekBarContainer.removeView(shadowSeekBar);
                shadowSeekBar = null;

            }
            if (previewPanel != null) {
                previewPanel.destroyDrawingCache();
                seekBarContainer.removeView(previewPanel);
                previewPanel = null;

            }
            if (type == 0) {
                resetShadow();
            }
            if (type == 1) {
                if (scale == 1) {
                    setScale(1.3333334f);
                } else if (scale == 1.3333334f) {
                    setScale(0.75f);
                } else {
                    setScale(1f);
                }
            } else if (type == 3) {
                showGradientPanel();
            } else if (type == 4) {


                shadowEnabled = true;
                if (shadowSeekBar == null) {
                    shadowSeekBar = new SeekBar(this);
                    shadowSeekBar.setMax(25);
                    shadowSeekBar.setProgress(shadowValue);
                    shadowSeekBar
                            .setThumb(getResources()
                                    .getDrawable(R.drawable.collage_xml_seekthumb));
                    shadowSeekBar
                            .setProgressDrawable(getResources()
                                    .getDrawable(R.drawable.collage_xml_seekbar));
                    shadowSeekBar
                            .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                }

                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                public void onProgressChanged(SeekBar seekBar,
                                                              int progress, boolean fromUser) {
                                    shadowValue = progress;
                                    templateView.setShadowValue(shadowValue);
                                }
                            });
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shadowSeekBar.getLayoutParams();
                if (layoutParams == null)
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (seekBarContainer.indexOfChild(shadowSeekBar) < 0) {
                    seekBarContainer.addView(shadowSeekBar, layoutParams);
                }
                templateView.setShadow(shadowEnabled);
            }
        } catch (Exception e) {
            Log.e("CommonClicked", e.toString());
        }
    }

    /**
     * Turning the shadow off also resets the template view's background to white.
     */
    private void resetShadow() {
        shadowEnabled = false;
        templateView.setShadow(false);
        templateView.setBackgroundColor(Color.WHITE);
    }

    /**
     * Opens the gradient panel only when none is open. Each gradient choice is applied to the view
     * at once, and onClose restores the panel margin and removes the panel. Unlike the bottom-bar
     * panels, it does not call clearPanels, so it is added beside whatever subFunctionLayout
     * already holds, with no bottom margin.
     */
    protected void showGradientPanel() {
        try {
            if (gradientPanel == null) {
                Log.e("Gradient emptyyyyyy", ",,,,,");
                gradientPanel = new GradientPanelView(this, null);
                gradientPanel
                        .setOnGradientBgChangedListener(new GradientPanelView.OnGradientBgChangedListener() {
                            @Override
                            public void onClose() {
                                if (gradientPanel != null) {
                                    ((RelativeLayout.LayoutParams) subFunctionLayout.getLayoutParams()).bottomMargin = DensityUtils.dpToPx(PhotoCollageActivity.this, bottomMargin);
                                    subFunctionLayout.removeView(gradientPanel);
                                    subFunctionLayout.removeView(gradientPanel);
                                    gradientPanel = null;
                                }
                            }

                            @Override
                            public void onGradientSelected(BaseRes res) {
                                templateView.clearSelection();
                                templateView.setViewGradientBackground(((GradientRes) res).getGradient());
                            }
                        });
                subFunctionLayout.addView(gradientPanel);
                ((RelativeLayout.LayoutParams) subFunctionLayout.getLayoutParams()).bottomMargin = 0;
            } else {
                Log.e("Gradient not emptyyyyyy", ",,,,,");
            }
        } catch (Exception e) {

            Log.e("Errorfgfdgxvc", e.toString());
        }
    }

    /**
     * The positive button only dismisses the dialog, and the negative one exits. When the ad has
     * loaded, finish waits for onAdClosed, which also requests a new ad; otherwise the activity
     * finishes at once.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.com_back_title));
        builder.setMessage(getResources().getString(R.string.com_back_message));
        builder.setPositiveButton(getResources().getString(R.string.com_back_canel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.com_back_yes), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            dialog.dismiss();
                            finish();

                        }
                    });
                    interstitialAd.show();
                } else {
                    dialog.dismiss();
                    finish();
                }
            }


        });
        builder.create().show();
    }

    /**
     * Draws the text onto a transparent bitmap sized to the text plus 100 px on each axis.
     * With baseline = -ascent and x = 0, the glyph tops touch
     * the top-left, so all padding falls on the right and bottom. For example, text 800 px wide
     * with ascent -370 and descent 95 gives 900 x 565.
     */
    public Bitmap createTextBitmap(String text, float textSize, int textColor, Typeface tf) {
        int padding = 100;
        int w, h;
        Paint p = new Paint();
        p.setTextSize(textSize);
        p.setColor(textColor);
        p.setTypeface(tf);
        // get the baseline to position the text correctly
        p.setTextAlign(Paint.Align.LEFT);
        float baseline = -p.ascent();
        w = (int) (p.measureText(text) + padding + 0.5f);  // round
        h = (int) (baseline + p.descent() + padding + 0.5f);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawText(text, 0, baseline, p);

        return bmp;
    }

    /**
     * Sizes the bitmap the same way as createTextBitmap, but first stretches the image to fill w x
     * h, ignoring its aspect ratio, and then draws the text on top with the same paint.
     * scaleBitmap recycles the image passed in, so the caller must not use it afterwards.
     */
    public Bitmap createTextBitmapOnImage(String text, float textSize, int textColor, Typeface tf, Bitmap image) {
        int padding = 100;
        int w, h;
        Paint p = new Paint();
        p.setTextSize(textSize);
        p.setColor(textColor);
        p.setTypeface(tf);
        // get the baseline to position the text correctly
        p.setTextAlign(Paint.Align.LEFT);
        float baseline = -p.ascent();
        w = (int) (p.measureText(text) + padding + 0.5f);  // round
        h = (int) (baseline + p.descent() + padding + 0.5f);

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        image = scaleBitmap(image, w, h);
        canvas.drawBitmap(image, 0, 0, p);
        canvas.drawText(text, 0, baseline, p);


        return bmp;
    }

    /**
     * Builds a full-screen dialog from frag_editor_text, and looks up its views only after show
     * has created the dialog's content. The control area is set to half the screen height and the
     * full width. The dialog opens on the text tab with the font grid hidden, and the preview
     * takes the font at AppState.fontIndex and the color in AppState.textColor.
     */
    public void showTextDialog() {
        textDialog = new AlertDialog.Builder(PhotoCollageActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
        View view = getLayoutInflater().inflate(R.layout.frag_editor_text, null);
        textDialog.setView(view);
        textDialog.show();

        RelativeLayout controlLayout = (RelativeLayout) textDialog.findViewById(R.id.fg_editor_text_control_rl);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        controlLayout.getLayoutParams().height = height / 2;
        controlLayout.getLayoutParams().width = width;

        textDialog.show();
        textPreview = (TextView) textDialog.findViewById(R.id.TextviewName);
        colorButton = (ImageView) textDialog.findViewById(R.id.tvcolor);
        textButton = (ImageView) textDialog.findViewById(R.id.ivtext);
        fontGrid = (GridView) textDialog.findViewById(R.id.gridViewFont);
        backgroundGrid = (GridView) textDialog.findViewById(R.id.gridViewBackground);
        textInput = (EditText) textDialog.findViewById(R.id.edittext);
        textInput.setHintTextColor(Color.WHITE);

        textPreview.setTypeface(Typeface.createFromAsset(getAssets(), fontFiles[AppState.fontIndex]));
        final LinearLayout editTextLayout = (LinearLayout) textDialog.findViewById(R.id.edittextlayout);
        editTextLayout.setVisibility(View.VISIBLE);
        fontGrid.setVisibility(View.GONE);
        textPreview = (TextView) textDialog.findViewById(R.id.TextviewName);
        textPreview.setHintTextColor(Color.WHITE);
        doneButton = (ImageView) textDialog.findViewById(R.id.action_done);
        cancelButton = (ImageView) textDialog.findViewById(R.id.action_cancel);
        fontButton = (ImageView) textDialog.findViewById(R.id.ivfont);
        fontGrid = (GridView) textDialog.findViewById(R.id.gridViewFont);
        backgroundGrid = (GridView) textDialog.findViewById(R.id.gridViewBackground);
        backgroundGrid.setVisibility(View.VISIBLE);
        textPreview.setTextColor(AppState.textColor);
        FontAdapter fontAdapter = new FontAdapter();

        BackgroundAdapter bgAdapter = new BackgroundAdapter();
        fontGrid.setAdapter(fontAdapter);
        backgroundGrid.setAdapter(bgAdapter);
        // The font tab hides the keyboard and swaps the text input and background grid for the
        // font grid; the text tab button below swaps them back.
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!userTouched) {
                    userTouched = true;
                }
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                backgroundGrid.setVisibility(View.GONE);
                editTextLayout.setVisibility(View.GONE);
                fontGrid.setVisibility(View.VISIBLE);
            }
        });
        // Builds the typeface again from the current font index. Non-empty preview text becomes a
        // bitmap that is added to the collage: plain text at size 400 when no background is
        // chosen, or text at size 300 over the decoded background otherwise. The dialog is
        // dismissed either way.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Typeface tf = Typeface.createFromAsset(getAssets(), fontFiles[AppState.fontIndex]);

                if (textPreview.getText().toString().length() > 0) {
                    Bitmap bitmap;
                    Log.e("background", "" + backgroundResId);
                    if (backgroundResId == 0) {
                        bitmap = createTextBitmap(textPreview.getText().toString(), 400, AppState.textColor, tf);
                    } else {
                        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), backgroundResId);
                        Log.e("background Bitmap", "" + bitmap1.toString());
                        bitmap = createTextBitmapOnImage(textPreview.getText().toString(), 300, AppState.textColor, tf, bitmap1);
                    }

                    templateView.addTextBitmap(bitmap);
                }
                if (textPreview.getText().toString().length() > 0) {
                    textDialog.dismiss();
                } else {
                    textDialog.dismiss();
                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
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
        // Every edit copies the input into the preview, and the done button reads its text from
        // the preview, not from the input.
        textInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                textPreview.setText(textInput.getText().toString());

            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontGrid.setVisibility(View.GONE);
                editTextLayout.setVisibility(View.VISIBLE);
                backgroundGrid.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Picks the text color, and only the OK button applies it: the color goes to
     * AppState.textColor, which the done button uses, and to the preview. The picker's colors are
     * listed in a toast with null slots skipped; opaque red, for example, appears as #FFFF0000.
     */
    private void showColorPicker() {
        ColorPickerBuilder.with(this)
                .setTitle("Choose color") // dialog title
                .setInitialColor(AppState.textColor)        // initial selected color
                .setStyle(ColorPickerStyle.WheelType.FLOWER)
                .setDensity(12)
                .setOnColorSelectedListener(new ColorSelectListener() {

                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton("ok", new ColorOkListener() {
                    @Override
                    public void onOk(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        AppState.textColor = selectedColor;
                        textPreview.setTextColor(selectedColor);
                        textPreview.setHintTextColor(selectedColor);
                        StringBuilder sb = null;
                        if (allColors != null) {
                            for (Integer color : allColors) {
                                if (color == null)
                                    continue;
                                if (sb == null)
                                    sb = new StringBuilder("Color List:");
                                sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                            }
                            if (sb != null)
                                Toast.makeText(getApplicationContext(), sb.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setShowColorCode(true)
                .setHighlightColor(getResources().getColor(android.R.color.holo_blue_bright))
                .build()
                .show();
    }


    /**
     * Scales each axis on its own, so the result takes the target's aspect ratio: 500 x 250 to 900
     * x 565 uses factors 1.8 and 2.26. The source is recycled after the copy, so callers must
     * treat it as gone.
     */
    public Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {


        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
        // create a matrix for the manipulation
        final Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        // recreate the new Bitmap and set it back
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, matrix, false);
        bitmapToScale.recycle();
        return resizedBitmap;

    }

    /**
     * The output is width x height. The view is drawn in its current state from its top-left
     * corner.
     */
    public static Bitmap captureView(View view, int width, int height) {
        // A zero width or height makes createBitmap throw, so the view must already have been laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Grid of text backgrounds. Each cell is inflated fresh, and a click stores the choice in
     * backgroundResId and shows it behind the preview.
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
        public View getView(final int position, View contentView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.bglayout, null);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.grid_image);
            imageView.setImageResource(backgroundResIds[position]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        backgroundResId = 0;
                        textPreview.setBackgroundResource(0);
                    } else {
                        backgroundResId = backgroundResIds[position];
                        textPreview.setBackgroundResource(backgroundResId);
                    }
                    Log.e("bgselector[position]", "" + backgroundResIds[position]);
                }
            });
            return itemView;
        }
    }

    /**
     * Grid of fonts. Each cell loads its Typeface from assets when it is created and shows the
     * word Font in it; a click applies the font to the preview and stores its index in
     * AppState.fontIndex, which the done button reads.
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
        public View getView(final int position, View contentView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.fontlayout, null);
            TextView textView = (TextView) itemView.findViewById(R.id.grid_text);
            textView.setText("Font");
            textView.setTextSize(25.0f);
            final Typeface tf = Typeface.createFromAsset(getAssets(), fontFiles[position]);
            textView.setTypeface(tf);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textPreview.setTypeface(tf);
                    AppState.fontIndex = position;
                }
            });
            return itemView;
        }
    }

    /**
     * Closing the panel removes and releases it and unhighlights the sticker item. A chosen
     * sticker is loaded through StickerLoadCallback.
     */
    class StickerListener implements StickerPanelView.OnStickerChooseListener {
        @Override
        public void onStickerPanelClosed() {
            if (stickerPanel != null) {
                subFunctionLayout.removeView(stickerPanel);
                stickerPanel.release();
            }
            stickerPanel = null;
            bottomBar
                    .setItemSelected(ViewTemplateBottomBar.Item.Sticker,
                            false);
        }

        @Override
        public void onStickerChosen(BaseRes res) {
            if (!userTouched) {
                userTouched = true;
            }
            ((ImageRes) res).load(
                    PhotoCollageActivity.this, new StickerLoadCallback());

        }

        /**
         * At 8 stickers, the sticker is not added, a toast appears and the panel stays open;
         * otherwise the sticker is added and the panel closes. A failed load closes the panel and
         * shows a toast.
         */
        class StickerLoadCallback implements ImageRes.LoadCallback {
            @Override
            public void onLoaded(Bitmap bitmap) {

                if (templateView.getStickerCount() >= 8) {
                    Toast.makeText(
                            PhotoCollageActivity.this,
                            getResources().getString(
                                    R.string.max_sticker_toast),
                            Toast.LENGTH_LONG).show();
                } else {
                    Log.e("Sticker choose...", "...");

                    Log.e("bitmap....", "" + (bitmap == null));

                    templateView.addSticker(bitmap);
                    if (stickerPanel != null) {
                        subFunctionLayout.removeView(stickerPanel);
                        stickerPanel.release();
                    }
                    stickerPanel = null;
                    bottomBar
                            .setItemSelected(ViewTemplateBottomBar.Item.Sticker,
                                    false);
                }
            }

            @Override
            public void onFailed() {
                if (stickerPanel != null) {
                    subFunctionLayout.removeView(stickerPanel);
                    stickerPanel.release();
                }
                stickerPanel = null;
                bottomBar
                        .setItemSelected(ViewTemplateBottomBar.Item.Sticker,
                                false);
                Toast.makeText(PhotoCollageActivity.this, "Resource Load faile !",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 背景选择监听
     */
    class BackgroundSelectListener implements BackgroundPanelView.OnNewBgItemClickListener {
        /**
         * Color and gradient choices are applied directly. An image background is copied into a
         * new BgImageRes that carries the file name, location type and fit type; a location or fit
         * type other than the two checked is left at the new object's default.
         */
        @Override
        public void onBgItemClicked(BaseRes res, int pos) {
            Log.e("bgselector Clicked", "..." + pos);
            if (res instanceof ColorRes) {
                Log.e("res=WBColorRes", "...");
                ColorRes colorRes = (ColorRes) res;
                templateView.clearSelection();
                templateView.setBackgroundColor(colorRes.getColor());

            } else if (res instanceof GradientRes) {
                Log.e("res=GradientRes", "...");
                GradientRes gradientRes = (GradientRes) res;
                templateView.clearSelection();
                templateView.setViewGradientBackground(gradientRes.getGradient());
            } else if (res instanceof BgImageRes) {
                Log.e("res=BgRes", "...");
                ImageRes imageRes = (ImageRes) res;
                ImageRes bgRes = new BgImageRes();
                bgRes.setContext(PhotoCollageActivity.this);
                bgRes.setImageFileName(
                        imageRes.getImageFileName());
                if (imageRes
                        .getImageType() == BaseRes.LocationType.ASSERT) {
                    bgRes.setImageType(BaseRes.LocationType.ASSERT);
                } else if (imageRes.getImageType() == BaseRes.LocationType.CACHE) {
                    bgRes.setImageType(BaseRes.LocationType.CACHE);
                }

                if (imageRes.getFitType() == ImageRes.FitType.TITLE) {
                    bgRes.setFitType(ImageRes.FitType.TITLE);
                } else if (imageRes
                        .getFitType() == ImageRes.FitType.SCALE) {
                    bgRes.setFitType(ImageRes.FitType.SCALE);
                }
                templateView.setBackgroundRes(1, bgRes);
            }
        }

    }

    class AdjustListener implements AdjustPanelView.OnAdjustChangedListener {
        @Override
        public void onAdjustChanged(int type, int value) {
            templateView.clearSelection();
            if (type == 1) {
                templateView.setSpacing(value, -1, value * 2);
                templateView.setRotationDegree(templateView.getRotationDegree());
            }
            else if (type == 2) {
                templateView.setSpacing(value, value * 2, -1);
                templateView.setRotationDegree(templateView.getRotationDegree());
            } else if (type == 3) {
                templateView.setCornerRadius(DensityUtils.dpToPx(
                        PhotoCollageActivity.this, value));
            } else {
                // values near the middle snap to no rotation
                if (value >= 13 && value <= 17) {
                    value = 15;
                }
                templateView.setRotationDegree(value - 15);
            }
        }

    }

    class TemplateMessageListener implements TemplateView.MessageListener {

        @Override
        public void onMessage(View view, String message) {
            messageText.setVisibility(View.INVISIBLE);
            // A swap ends here: the originals change places with their photos, so that reset puts
            // back each photo's own.
            int to = templateBitmaps.indexOf(swapBitmap);
            // indexOf returns -1 when the bitmap is no longer in the list, and then nothing moves.
            // For example, a photo moved from slot 0 to slot 2 swaps original entries 0 and 2.
            if (to >= 0 && to != swapFrom) {
                Collections.swap(originalBitmaps, swapFrom, to);
            }
            swapBitmap = null;

        }

    }

    class ImageChangeListener implements TemplateView.ExchangeListener {
        @Override
        public void onExchange(View v1, int index, String urlAddr) {
            swapFrom = index;
            swapBitmap = templateBitmaps.get(index);
            messageText.setText(getString(R.string.exchangeimage));
            if (imageUris != null && imageUris.size() != 1) {
                messageText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles only the share item. With a loaded ad, saving waits until the ad closes and a new ad
     * has been requested; otherwise it saves at once.
     */
    class TopBarListener implements TemplateTopBar.OnTopBarListener {
        @Override
        public void onTopBarItemClick(
                TemplateTopBar.TopBarItem item) {
            if (item == TemplateTopBar.TopBarItem.TOP_SHARE) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            saveAndShare();
                        }
                    });
                    interstitialAd.show();
                } else {
                    saveAndShare();
                }

            }
        }

    }

    /**
     * Maps each bottom bar item to its panel method; any item not listed does nothing.
     */
    class BottomBarListener implements ViewTemplateBottomBar.OnItemClickListener {

        @Override
        public void onItemClick(ViewTemplateBottomBar.Item item) {
            if (item == ViewTemplateBottomBar.Item.Template) {
                showTemplatePanel();
            } else if (item == ViewTemplateBottomBar.Item.Adjust) {
                showAdjustPanel();
            } else if (item == ViewTemplateBottomBar.Item.Background) {
                showBackgroundPanel();
            } else if (item == ViewTemplateBottomBar.Item.label) {
                showTextPanel();
            } else if (item == ViewTemplateBottomBar.Item.Frame) {
                showFramePanel();
            } else if (item == ViewTemplateBottomBar.Item.Sticker) {
                showStickerPanel();
            } else if (item == ViewTemplateBottomBar.Item.Common) {
                showCommonPanel();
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
     * onLoadStart shows the progress indicator and onLoadEnd hides it.
     */
    class CollageLoadListener implements ImageLoader.LoadListener {

        @Override
        public void onLoadStart() {
            showProgress();
        }

        @Override
        public void onBitmapsLoaded(List<Bitmap> bitmaps) {
            Log.e("successs...", bitmaps.size() + ":Bitmaps.....");
            // The list is kept as given, and each bitmap is deep-copied into originalBitmaps, so
            // changes to the loaded bitmaps do not reach the copies.
            templateBitmaps = bitmaps;
            originalBitmaps = new ArrayList<Bitmap>();
            for (int i = 0; i < templateBitmaps.size(); i++) {
                originalBitmaps.add(templateBitmaps.get(i).copy(templateBitmaps.get(i).getConfig(), true));
            }
            if (templateBitmaps == null || templateBitmaps.size() < 1) {
                Toast.makeText(PhotoCollageActivity.this, "Image is not exist!", Toast.LENGTH_LONG).show();
                return;
            } else if (templateBitmaps.size() == 1) {

                // With one photo, the template adapter is built with that photo's width and height
                // when the width is positive, and with the count alone otherwise.
                if (bitmaps.get(0) != null && bitmaps.get(0).getWidth() > 0)
                    templateAdapter = new TemplateAdapter(PhotoCollageActivity.this, templateBitmaps.size(), bitmaps.get(0).getWidth(),
                            bitmaps.get(0).getHeight());
                else
                    templateAdapter = new TemplateAdapter(PhotoCollageActivity.this, templateBitmaps.size());
            }
            try {
                // If building the templates fails, the error is logged and hideLoading is
                // skipped.
                setupTemplates();
                showTemplatePanel();
                hideLoading();
            } catch (Exception e) {
                Log.e("erorererererererer", e.toString());
            }
        }

        @Override
        public void onLoadEnd() {
            hideLoading();
        }
    }

}
