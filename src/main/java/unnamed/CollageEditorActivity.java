/*
 * Runs the collage editor. It parses the image URIs from the "uris" extra, decodes them through
 * ImageLoader, and hands the bitmaps to TemplateView with the first template from TemplateAdapter.
 * The bottom bar opens one panel at a time in subFunctionLayout (template, adjust, background,
 * label, frame, sticker, common), and each of those openers calls clearPanels first. The per-photo
 * tools copy TemplateView.currentBitmap into backupBitmap, and their OK buttons write that copy
 * into templateBitmaps, while templateBitmapBackups keeps each slot's earlier bitmap for reset.
 * Sharing captures the collage container into a bitmap, saves it as JPEG and then opens
 * ShareActivity.
 */
package unnamed;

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
import daily.tools.photocollage.maker.data.ViewTemplateBottomBar.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Receives template changes from its own chooser, filter-bar add and remove requests from
 * TemplateView, and clicks from the common panel. Many views and panels live in static fields, so
 * they outlive any one instance of the activity, and the constructor resets the two flags that
 * must start clear.
 */
public class CollageEditorActivity extends BaseActivity implements TemplateChooserView.OnTemplateChangedListener,
		TemplateView.FilterBarListener, CommonPanelView.OnCommonClickedListener {
	
	/**
	 * Request code checked in onActivityResult together with RESULT_OK; a matching result is
	 * passed to addStickerFromIntent.
	 */
	private int stickerRequestCode = 291;
	/** The slot and photo a swap starts from, so that their backups follow them. */
	private int swapFrom;
	/**
	 * The bitmap that sat at swapFrom when the exchange began. HintHideListener later finds it
	 * again by its position in the list, and it is set back to null after each swap.
	 */
	private Bitmap swapBitmap;

    /**
     * True while a bottom panel is open. It decides whether the back key closes the panels or asks
     * to exit. clearPanels and the constructor set it to false.
     */
    public static boolean panelActive;
    private TemplateTopBar topBar;
    /**
     * Shared with the panels and handlers through a static field; dismissButton shows it again
     * after a tool row has hidden it.
     */
    public static ViewTemplateBottomBar bottomBar;
    public static ToolPanelView effectPanel;
    FrameLayout mainLayout;
    private View backContainer;
    /**
     * Parent for every bottom panel and filter bar. clearPanels empties it with removeAllViews,
     * and each opener resets its bottom margin.
     */
    public static RelativeLayout subFunctionLayout;
    public static GradientPanelView gradientPanel;
    public static KeyInterceptor keyHandler;
    public static EffectBarView filterPanel;
    public static RelativeLayout blurSeekBarLayout;
    public static RelativeLayout contrastSeekBarLayout;
    public static RelativeLayout sharpnessSeekBarLayout;
    public static RelativeLayout blendListLayout;
    public  static RelativeLayout swipeLayout;
    public static HorizontalListView blendList;
    public static SeekBar contrastSeekBar;
    public static SeekBar blurSeekBar;
    public static SeekBar sharpnessSeekBar;
    public static FramePanelView framePanel;
    public static BackgroundPanelView backgroundPanel;
    public static StickerPanelView stickerPanel;
    public static TemplateChooserView templateChooser;
    public static AdjustPanelView adjustPanel;
    /**
     * Kept in a static field so that onResume can reapply it after another activity returns and
     * setScale can resize it. It is set only by the frame panel, and the constructor clears it.
     */
    public static FrameResource selectedFrame;
    public static TemplateView templateView;
    /**
     * Holds the shadow slider and seekBarOverlay. clearPanels and onCommonClicked remove views
     * from it.
     */
    public static FrameLayout seekBarContainer;
    public static SliderPanelView seekBarOverlay;
    /**
     * The last collage captured by saveCollage. It is the same object as AppState.resultBitmap and
     * is recycled by onDestroy or by a failed save.
     */
    Bitmap capturedBitmap;
    private String frameUsageLabel = "";
    private String templateUsageLabel = "";
    public static LinearLayout bottomSubFunctionsLayout;
    public LinearLayout changePhotoButton;
    public LinearLayout swapButton;
    public ImageView resetButton;
    public ImageView rotateButton;
    public ImageView mirrorButton;
    public ImageView blurButton;
    public ImageView blendButton;
    public ImageView contrastButton;
    public ImageView sharpenButton;
    public ImageView dismissButton;
    public ImageView blendCloseButton;
    public ImageView effectButton;
    public static ImageView okBlurButton;
    public static ImageView cancelBlurButton;
    public static ImageView okSharpnessButton;
    public static ImageView cancelSharpnessButton;
    public static ImageView okBlendButton;
    public static ImageView closeBlendButton;
    public static ImageView cancelContrastButton;
    public static ImageView okContrastButton;
    /**
     * This static bitmap is separate from templateView.currentBitmap. clearPanels and onDestroy
     * recycle it if it is still live and then set it to null.
     */
    public static Bitmap currentBitmap;
    /**
     * Drawable id of the background chosen in the text dialog. 0 means no background, and the done
     * button then draws plain text.
     */
    int selectedBackgroundRes =0;
    /**
     * Set in onActivityResult when the result code asks for it. onResume then rebuilds the sticker
     * panel and clears the flag.
     */
    private boolean pendingPanelRefresh;
    /**
     * Set in onActivityResult for result code 257 and handled in onResume, which reopens the
     * background panel.
     */
    private boolean pendingBackgroundRefresh;
    /**
     * Working bitmap for each collage slot. The tool OK handlers and the gallery pick replace
     * entries after finding the selected bitmap by reference.
     */
    public static List<Bitmap> templateBitmaps;
    /**
     * One mutable copy per slot made when loading finishes. Reset copies an entry back into
     * templateBitmaps, a gallery pick replaces it, and swaps reorder it together with the photos.
     */
    public static List<Bitmap> templateBitmapBackups;
    /**
     * Thumbnails for the text-background grid. Position 0 is treated as "no background" whatever
     * its drawable is, and the other positions apply their own drawable.
     */
    int[] backgroundResIds = new int[] {
    		R.drawable.bggg,R.drawable.txtbg,R.drawable.txtbg,R.drawable.txtbg,R.drawable.txtbg,R.drawable.txtbg,R.drawable.txtbg,R.drawable.txtbg,R.drawable.txtbg,R.drawable.txtbg,R.drawable.txtbg
    };
    /**
	 * Adapter for the blend overlay list
	 */
    private BaseAdapter blendAdapter = new BaseAdapter() {
		
		@Override
		public int getCount() {
			// One tile for each entry of blendResIds, so the array order is the order shown in the
			// list.
			return blendResIds.length;
		}
		
		@Override
		public Object getItem(int position) {
			// No item objects are used; each tile's click handler reads blendResIds directly by
			// position.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blend_item, null);
			final ImageView imageViewFilter = (ImageView) view.findViewById(R.id.imageView_filter);
			imageViewFilter.setImageResource(blendResIds[position]);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks that a blend has been chosen. The flag is static and is not cleared in
					// this class.
					filterSelected = true;
					// The first tile shows blendResIds[0] as its thumbnail but applies
					// R.drawable.blank, so choosing it removes the blend instead of applying that
					// drawable.
					if(position==0)
					{
						templateView.setBlendResource(R.drawable.blank);
					}
					else
					{
					templateView.setBlendResource(blendResIds[position]);
					}
				}
			});
			return view;
		}
	};
	/**
	 * Thumbnails and blend sources for blendAdapter. Index 0 is handled specially by the tile
	 * click, so new masks should be added after it.
	 */
	public static final Integer[] blendResIds = new Integer[] {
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
	     R.drawable.i_mask_lights_38

    };
	/**
	 * All overlays
	 */
	public static final Integer[] overlayResIds = new Integer[] {
		R.drawable.gradient1,
		R.drawable.overlay_01,
		R.drawable.overlay_02,
		R.drawable.overlay_03,
		R.drawable.overlay_04,
		R.drawable.overlay_05,
		R.drawable.overlay_06,
		R.drawable.overlay_07,
		R.drawable.overlay_08,
		R.drawable.overlay_09,
		R.drawable.overlay_10,
		R.drawable.overlay_11,
		R.drawable.overlay_12,
		R.drawable.overlay_13,
		R.drawable.overlay_14,
		R.drawable.overlay_15,
		R.drawable.overlay_16,
		R.drawable.overlay_17,
		R.drawable.overlay_18,
		R.drawable.overlay_19,
		R.drawable.overlay_20,
		R.drawable.overlay_21,
		R.drawable.overlay_22,
		R.drawable.overlay_23,
		R.drawable.overlay_24,
		R.drawable.overlay_26,
		R.drawable.overlay_27,
		R.drawable.overlay_28
	};
	
	public static int filterIndex = 0;
	public static int adIndex = 0;
	/**
	 * True while a tool row (contrast, blur, sharpness, blend or effect) has been opened. The OK,
	 * cancel and dismiss handlers set it to false.
	 */
	public static boolean subFunctionsVisible = false;
	public static boolean filterSelected = false;
	/**
	 * Filled in onCreate from the "uris" extra. Its size decides whether bindViews creates the
	 * template adapter and whether the swap hint is shown.
	 */
	List<Uri> imageUris;
	/**
	 * Passed to computeTemplateSize as its first argument. That method's result depends only on
	 * the image count and the screen orientation.
	 */
	int maxSize = 960;
	/**
	 * Created lazily by onCommonClicked type 4. It is removed and set to null at the start of
	 * every common-panel click, so it is rebuilt each time it is shown again.
	 */
	private SeekBar shadowSeekBar;
	private TextView messageText;
	/**
	 * Supplies templates for the chooser and for refreshTemplates. It is created in bindViews for
	 * several images, or in onBitmapsLoaded for a single image.
	 */
	private TemplateAdapter templateAdapter;
	int pendingRotation = 0;
	/**
	 * Remembered so that onTemplateChanged can reapply the shadow to each new template. Type 4
	 * sets it true and resetShadow sets it false.
	 */
	private boolean shadowEnabled = false;
	
	TextView textPreview;
	 /**
	  * Font asset names read through AppState.fontIndex and by FontAdapter position. There are 29
	  * entries, so a stored font index must stay between 0 and 28.
	  */
	 String[] fontFiles = {
		        "1.otf",
		        "2.ttf",
		        "3.ttf",
		        "4.ttf",
		        "5.ttf",
		        "6.ttf",
		        "7.ttf",
		        "8.ttf",
		        "9.ttf",
		        "10.ttf",
		        "11.ttf",
		        "12.ttf",
		        "13.ttf",
		        "14.ttf",
		        "15.ttf",
		        "16.ttf",
		        "17.ttf",
		        "18.otf",
		        "19.ttf",
		        "20.ttf",
		        "21.ttf",
		        "22.ttf",
		        "23.ttf",
		        "24.otf",
		        "25.ttf",
		        "26.ttf",
		        "27.ttf",
		        "28.ttf",
		        "29.ttf",
		  
		    };
	
	 /**
	  * Created when the activity object is constructed, so its posted runnables run on that
	  * thread's looper. setScale uses it.
	  */
	 Handler handler = new Handler();
	 GridView backgroundGrid;
	 ImageView colorButton;
	 EditText textInput;
	 /**
	  * Pixel size of the collage area. bindViews and setScale set it, and it is passed to
	  * setTemplate with the height first and the width second.
	  */
	 int templateHeight;
	 private int templateWidth;
	 /**
	  * Ratio of height to width for the collage area. Common-panel type 1 cycles it through 1, 4/3
	  * and 0.75.
	  */
	 float scale = 1.0f;
	 /**
	  * Duration in milliseconds of the slide-up animation used when panels open.
	  */
	 int animationDuration = 300;
	 AlertDialog textDialog;
	 ImageView textButton;
	 boolean savingInProgress = false;
	 GridView fontGrid;
	 ImageView fontButton;
	 private InstaTextView instaTextView;
	 private AdType adPosition = AdType.TopAD;
	 ImageView doneButton;
	 ImageView cancelButton;
	 int templateHeightWithBottom = 0;
	 /**
	  * A dp value that dpToPx converts into subFunctionLayout's bottom margin whenever a panel
	  * opens. fitForPad raises it to 80.
	  */
	 private int bottomMargin = 50;
	 int maxLayoutHeight;
	 int maxLayoutWidth;
	 int pendingCounter = 0;
	 /**
	  * Progress of the shadow slider. It is updated on every change, so a re-created slider starts
	  * where the last one stopped.
	  */
	 int shadowValue = 10;
	 int shadowDefault = 20;
	/**
	 * Replaced by initInterstitialAd each time an ad closes, so the next share sees a new object
	 * rather than one that was already shown.
	 */
	InterstitialAd interstitialAd;

	/**
	 * The static panelActive and selectedFrame keep their values between instances, so each new
	 * editor starts with no panel marked open and no frame.
	 */
	public CollageEditorActivity() {
		panelActive = false;
		selectedFrame = null;
	}
	
	 /**
	  * Creates the ad object and starts loading it right away. Whether it has finished loading is
	  * checked only when the user shares.
	  */
	 private void initInterstitialAd() {
		    interstitialAd = new InterstitialAd(this);
		    interstitialAd.setAdUnitId(getString(R.string.inst_placement));

		    AdRequest adRequest = new AdRequest.Builder().build();
		    interstitialAd.loadAd(adRequest);
		  }
	
	
	/**
	 * Steps run in a fixed order. The content view must be set before bindViews finds its views,
	 * bindViews must assign templateView before the loader's callbacks use it, and the sticker
	 * canvas can only be linked after templateView exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collageframe_activity_template);
		initInterstitialAd();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The launching intent must carry a "uris" string list; without it, uris.size() throws and
		// the activity does not start.
		ArrayList<String> uris = getIntent().getStringArrayListExtra("uris");
		this.imageUris = new ArrayList<Uri>();
		for(int i = 0; i < uris.size(); i++) {
			this.imageUris.add(Uri.parse(uris.get(i)));
		}
		
		// One Typeface is loaded for each FontProvider entry in index order and given to
		// InstaTextView through a static setter, so every text view shares the list.
		List<Typeface> tfList = new LinkedList<Typeface>();
		FontProvider fp = new FontProvider();
		int count = fp.getCount();
		for(int idx = 0; idx < count; idx++) {
			tfList.add(fp.getRes(idx).getTypeface(this));
		}
		Log.e("Font List Size:",""+tfList.size());
		InstaTextView.setTfList(tfList);
		bindViews();
		
		// The banner container is emptied on every create. It is filled again only on the top-ad
		// path.
		LinearLayout addLayout = (LinearLayout)findViewById(R.id.ad_banner);
		addLayout.removeAllViews();
		// load the selected images asynchronously
		ImageLoader.load(this, imageUris, computeTemplateSize(maxSize, imageUris.size()), new TemplateLoadListener());
		
		instaTextView=(InstaTextView)findViewById(R.id.instaTextView);
		instaTextView.getShowTextView().setStickerCanvasView(templateView.getStickerCanvasView());
		templateView.setTextStickerView(instaTextView.getShowTextView());
		// In this class getAdType always returns NoAD, so applyNoAdMargins runs unless a subclass
		// overrides the hook.
		if (getAdType() == AdType.NoAD) {
			applyNoAdMargins();
		} else if (getAdType() == AdType.TopAD) {
			applyTopAdMargins();
			addAdBanner(addLayout);
		}
		
		applyHiddenBottomItems();
		fitForPad();
	}

	/**
	 * Enlarges the bars for tablets. With this class's hooks, isTablet returns false, so nothing
	 * changes. When it does run, bottomMargin becomes 80, and every panel opened later uses an 80
	 * dp margin instead of 50. Any exception is logged, and the remaining steps are skipped.
	 */
	private void fitForPad() {
		try {
		   if (isTablet() && getAdType() == AdType.TopAD) {
				RelativeLayout.LayoutParams topBarParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
				topBarParams.height = DensityUtils.dpToPx(this, 80.0f);
				topBar.resizeForPad();

				RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
				bottomBarParams.height = DensityUtils.dpToPx(this, 80.0f);
				bottomBar.resizeForPad();

				RelativeLayout.LayoutParams seekBarParams = (RelativeLayout.LayoutParams) seekBarContainer.getLayoutParams();
				seekBarParams.bottomMargin = DensityUtils.dpToPx(this, 135.0f);

				RelativeLayout.LayoutParams adBannerParams = (RelativeLayout.LayoutParams) findViewById(R.id.ad_banner)
						.getLayoutParams();
				adBannerParams.topMargin = DensityUtils.dpToPx(this, 80.0f);
				adBannerParams.height = DensityUtils.dpToPx(this, 100.0f);
                bottomMargin=80;
			}
		} catch (Exception e) {
    Log.e("Erorrrrr:fitforPad()", "" + e.toString());
		}

	}

	/**
	 * A null list, which this class's hook always returns, leaves every bottom-bar item visible.
	 */
	private void applyHiddenBottomItems() {
	    List<Item> items = getHiddenBottomItems();
	    if (items != null) {
	    	bottomBar.setHiddenItems(items);
	    }
	}
	
	/**
	 * Hook that fills the banner container. Here it adds nothing and returns false.
	 */
	public boolean addAdBanner(final LinearLayout container) {
	    return false;
	}
	
	/**
	 * Hook that chooses the ad layout. Here it always returns NoAD.
	 */
	public AdType getAdType(){
		return AdType.NoAD;
	}

	/**
	 * Hook for tablet sizing, read by fitForPad. Here it always returns false.
	 */
	public boolean isTablet() {
	    return false;
	}

	/**
	 * Hook that lists bottom-bar items to hide. Here it always returns null.
	 */
	public List<Item> getHiddenBottomItems() {
	   return null;
	}
	
	
	/**
	 * Runs after every return from another activity, including right after onActivityResult. It
	 * reapplies the frame, redraws, and then acts on the panel flags set there. Any exception, for
	 * example when bitmaps have not loaded yet on the first resume, is logged and ignored.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		try {
			if(selectedFrame!=null){
		templateView.setFrame(selectedFrame);
			
			}
		templateView.refresh();
		if(templateBitmaps!=null&&templateAdapter!=null&&templateView!=null){
			// Setting the rotation to its own current value makes TemplateView lay the pictures
			// out again at that angle.
			templateView.setRotationDegree(templateView.getRotationDegree());
			}
		// The sticker panel flag is checked before the background flag. Because onActivityResult
		// clears both flags before setting them, only one of them can be true here.
		if (pendingPanelRefresh) {
			clearPanels();
			toggleStickerPanel();
			  pendingPanelRefresh = false;
	        }
		if(pendingBackgroundRefresh){
			clearPanels();
			toggleBackgroundPanel();
			pendingBackgroundRefresh=false;
		}
		
	   } catch (Exception e) {
				Log.e("..................", "...................");
		   }

	
	}

	/**
	 * Picks the per-image target size that ImageLoader decodes to. More images give a smaller
	 * size, and portrait gives a larger one. Example: 4 images give 400 in landscape and 600
	 * in portrait. Counts 0 and 10 or more give 612. The orientation is read at each call.
	 */
	public int computeTemplateSize(int scale, int count) {
		boolean portrait = !LayoutHelper.isLandscape();
        switch (count) {
	        case 1:
	            return portrait?960:800;
	        case 2:
	            return portrait?800:600;
	        case 3:
	            return portrait?700:500;
	        case 4:
	            return portrait?600:400;
	        case 5:
	            return portrait?520:340;
	        case 6:
	        	  return portrait?460:300;
	        case 7:
	        	return portrait?450:300;
	        case 8:
	        	return portrait?430:280;
	        case 9:
	        	 return portrait?400:260;
	        default:
	            return 612;
        }
	}
	
	/**
	 * Must run before any panel or tool is used, because it assigns the static views that every
	 * handler reads. It also fixes the first square size of templateView from the screen size.
	 */
	private void bindViews() {
	    
		mainLayout = (FrameLayout) findViewById(R.id.main);
		subFunctionLayout = (RelativeLayout) findViewById(R.id.ly_sub_function);
		 seekBarContainer = (FrameLayout) findViewById(R.id.seekbarlayout);
		// With a single image, no adapter is made here. onBitmapsLoaded makes one later that can
		// use that image's width and height.
		if (imageUris.size() > 1) {
		    templateAdapter = new TemplateAdapter(this, imageUris.size());
		}
		bottomBar = (ViewTemplateBottomBar) findViewById(R.id.viewTemplateBottomBar1);
		bottomSubFunctionsLayout = (LinearLayout) findViewById(R.id.bottomSubFunctions);
		swipeLayout = (RelativeLayout) findViewById(R.id.swiplayout);

		effectButton = (ImageView) findViewById(R.id.effect);
		rotateButton = (ImageView) findViewById(R.id.rorate);
		mirrorButton = (ImageView) findViewById(R.id.mirror);
		dismissButton = (ImageView) findViewById(R.id.dismis);
		contrastButton = (ImageView) findViewById(R.id.contrast);
		blendButton = (ImageView) findViewById(R.id.blend);
		resetButton = (ImageView) findViewById(R.id.reset);
		changePhotoButton = (LinearLayout) findViewById(R.id.changePhoto);
		swapButton = (LinearLayout) findViewById(R.id.swip);
		blurButton = (ImageView) findViewById(R.id.blur);
		sharpenButton = (ImageView) findViewById(R.id.sharpen);
		blendListLayout = (RelativeLayout) findViewById(R.id.blend_horizontalListView);

		blendList = (HorizontalListView) findViewById(R.id.blend_scrollView);
		blendCloseButton = (ImageView) findViewById(R.id.ivCloseBlend);
		blendList.setAdapter(blendAdapter);

		contrastSeekBarLayout = (RelativeLayout) findViewById(R.id.contrast_seekbar);
		contrastSeekBar = (SeekBar) findViewById(R.id.contrast_seekbar1);
		blurSeekBar = (SeekBar) findViewById(R.id.blur_seekbar1);
		// Blur progress runs from 0 to 400 and is passed straight to setBlur. The contrast and
		// sharpness bars keep SeekBar's default maximum of 100.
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

		// Tapping outside the collage unselects every sticker and then runs the dismiss handler,
		// which confirms any open tool and returns to the bottom bar.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				templateView.canvasView.unselectAll();
				templateView.canvasView.invalidate();
				dismissButton.performClick();
			}
		});
		// Selects the photo at AppState.selectedIndex and confirms any open tool through dismiss,
		// then starts an exchange in TemplateView. ExchangeHintListener and HintHideListener keep
		// templateBitmapBackups in the same order as the photos.
		swapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				templateView.selectPicture(AppState.selectedIndex);
				dismissButton.performClick();
				 templateView.backupBitmap=null;
				 // A fresh mutable copy of currentBitmap is kept before the swap starts.
				 templateView.backupBitmap = templateView.currentBitmap.copy(templateView.currentBitmap.getConfig(), true);
				 Log.e("Selected:", ""+AppState.selectedIndex);
				templateView.swapPicture(AppState.selectedIndex);
			}
		});

		// Opens the gallery picker. The chosen image is handled in onActivityResult under request
		// code 12345.
		changePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 12345);
			}
		});

		// Finds the slot whose bitmap is the selected one by reference and puts that slot's backup
		// back. If no slot matches, nothing is restored, and the picture view is still redrawn
		// with the selected bitmap.
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < templateBitmaps.size(); ++i) {
					 if(templateBitmaps.get(i)==templateView.getSelBitmap())
					 {
						 templateBitmaps.set(i, templateBitmapBackups.get(i));
						 templateView.currentBitmap=templateBitmapBackups.get(i);
					 
					 }
						
				}
			    // This replaces the value set inside the loop, so the picture is redrawn from
			    // whatever TemplateView now reports as selected.
			    templateView.currentBitmap=templateView.getSelBitmap();
				// The canvas image is cleared before the new bitmap is set. false is passed as
				// setPictureBitmap's second argument.
				templateView.pictureView.setImageBitmapKeepState(null);
				templateView.pictureView.setPictureBitmap(templateView.currentBitmap,false);
				templateView.pictureView.invalidate();
			}
		});

		rotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same order is used in every tool button. First a fresh mutable copy of
				// currentBitmap goes into backupBitmap. Then any open tool is confirmed through
				// its OK button, so that OK handler stores this new copy. The effect overlay is
				// closed, and the slider and blend layouts are hidden. A failed copy is ignored
				// and leaves backupBitmap null.
				templateView.selectPicture(AppState.selectedIndex);
				 templateView.backupBitmap=null;
					try {
						 templateView.backupBitmap = templateView.currentBitmap.copy(templateView.currentBitmap.getConfig(), true);
					} catch (Exception e) {
						
					}
				
				  if(blurSeekBarLayout.isShown()){
					  okBlurButton.performClick();
					  Log.e("ivOkBlur.clicked", ".............."); }
				  if(contrastSeekBarLayout.isShown()){
					  okContrastButton.performClick(); 
					  Log.e("ivOkContrast.clicked", ".............."); 
				    }
				  if(sharpnessSeekBarLayout.isShown()){
					  okSharpnessButton.performClick();
					  Log.e("ivOkSharpen.clicked", ".............."); 
				     } 
				  if(blendListLayout.isShown()){
					  okBlendButton.performClick();
					  Log.e("ivOkBlend.clicked", ".............."); 
				     }
				   if(templateView.effectView!=null){
					   LibCollageViewSelectorFilter.closeButton.performClick();
					   Log.e("ivCloseEffect.clicked", ".............."); 
					   }
				blendListLayout.setVisibility(View.GONE);
				contrastSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.GONE);
				sharpnessSeekBarLayout.setVisibility(View.GONE);
				// Each tap turns the selected photo by 90 degrees, so four taps bring it back to
				// where it started.
				templateView.rotatePicture(90.0f);
				// This only acts if closing the effect overlay earlier in the handler left
				// effectView set. The overlay is disposed, taken out of the layout and set to
				// null.
				if(templateView.effectView!=null)
				 {
					 templateView.effectView.dispose();
					 templateView.layerListener.removeFilterBar(templateView.effectView);
					 templateView.effectView=null;
				}
			}
		});
		// Shows the tool row and then toggles the effect overlay for the selected photo. The
		// overlay is built from templateView.currentBitmap as it stands after the open tools have
		// been confirmed.
		effectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				templateView.selectPicture(AppState.selectedIndex);
				 templateView.backupBitmap=null;
					try {
						 templateView.backupBitmap = templateView.currentBitmap.copy(templateView.currentBitmap.getConfig(), true);
					} catch (Exception e) {
						
					}
				
				  if(blurSeekBarLayout.isShown()){
					  okBlurButton.performClick();
					  Log.e("ivOkBlur.clicked", ".............."); }
				  if(contrastSeekBarLayout.isShown()){ 
					  okContrastButton.performClick(); 
					  Log.e("ivOkContrast.clicked", ".............."); 
					  }
				  if(sharpnessSeekBarLayout.isShown()){ 
					  okSharpnessButton.performClick();
					  Log.e("ivOkSharpen.clicked", ".............."); 
					  }
				  if(blendListLayout.isShown()){
					  okBlendButton.performClick(); 
					  Log.e("ivOkBlend.clicked", ".............."); 
					  }
				  
				  // The effect close button is clicked while effectView is still set. What that
				  // click leaves in effectView decides whether the toggle below creates a new
				  // overlay or removes the current one.
				  if(templateView.effectView!=null){
					   LibCollageViewSelectorFilter.closeButton.performClick();
					   Log.e("ivCloseEffect.clicked", ".............."); 
					   }
				subFunctionsVisible=true;
				bottomSubFunctionsLayout.setVisibility(View.VISIBLE);
				templateView.pictureView.setlongclickEnable(true);
				swipeLayout.setVisibility(View.VISIBLE);
				blendListLayout.setVisibility(View.GONE);
				contrastSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.GONE);
				sharpnessSeekBarLayout.setVisibility(View.GONE);
				// Slides the view up from 50 pixels below its place over 300 ms.
				TranslateAnimation imageTransAnim=new TranslateAnimation(0.0f,0.0f,50.0f,0.0f);
                imageTransAnim.setDuration(300);
                // When layerListener is null, the effect button changes nothing here. Otherwise it
                // toggles: it creates and shows the overlay when none exists, and dismisses and
                // removes it when one does.
                if(templateView.layerListener!=null){
                if(templateView.effectView==null)
				templateView.effectView = new EffectBarView(templateView.context, templateView.currentBitmap);
				else{
					templateView.effectView.dispose();
					templateView.layerListener.removeFilterBar(templateView.effectView);
					templateView.effectView = null;
					 bottomBar.setVisibility(View.GONE);
						bottomSubFunctionsLayout.setVisibility(View.VISIBLE);
						templateView.pictureView.setlongclickEnable(true);
						swipeLayout.setVisibility(View.VISIBLE);
				}
                // The overlay is handed to layerListener, which may be this activity's
                // addFilterBar, and that clears the other panels before adding the overlay.
                if(templateView.effectView!=null&&templateView.layerListener!=null){
                	templateView.layerListener.addFilterBar(templateView.effectView);
                	templateView.effectView.startAnimation(imageTransAnim);
                	
                }
               }
			}
		});

		// Closes the tool row and shows the bottom bar again. Unlike the other tool buttons, it
		// copies currentBitmap only when it is non-null and does not select a picture first.
		// Long-click is turned off, so only the open tool rows allow long-click.
		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(templateView.currentBitmap!=null){
				 templateView.backupBitmap=null;
				 try {
					 templateView.backupBitmap = templateView.currentBitmap.copy(templateView.currentBitmap.getConfig(), true);
				} catch (Exception e) {
					
				}}
				
				  if(blurSeekBarLayout.isShown()){
					  okBlurButton.performClick();
					  Log.e("ivOkBlur.clicked", ".............."); }
				  if(contrastSeekBarLayout.isShown()){ 
					  okContrastButton.performClick(); 
					  Log.e("ivOkContrast.clicked", ".............."); 
				    }
				  if(sharpnessSeekBarLayout.isShown()){
					  okSharpnessButton.performClick();
					  Log.e("ivOkSharpen.clicked", ".............."); 
				     } 
				  if(blendListLayout.isShown()){
					  okBlendButton.performClick();
					  Log.e("ivOkBlend.clicked", ".............."); }
				  if(templateView.effectView!=null){
					   LibCollageViewSelectorFilter.closeButton.performClick();
					   Log.e("ivCloseEffect.clicked", ".............."); 
					   }
				subFunctionsVisible=false;
				blendListLayout.setVisibility(View.GONE);
				contrastSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.GONE);
				sharpnessSeekBarLayout.setVisibility(View.GONE);
				bottomBar.setVisibility(View.VISIBLE);
				bottomSubFunctionsLayout.setVisibility(View.GONE);
				// pictureView may be null here, for example when the main layout is tapped before
				// any picture is selected, so it is checked before use.
				if(templateView.pictureView!=null)
				templateView.pictureView.setlongclickEnable(false);
				swipeLayout.setVisibility(View.GONE);
				if(templateView.effectView!=null)
				{
					templateView.effectView.dispose();
					templateView.layerListener.removeFilterBar(templateView.effectView);
					templateView.effectView = null;
				}
			}
		});

		// Shares the confirm-and-hide steps of the rotate button, but it does not open a tool row.
		mirrorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				templateView.selectPicture(AppState.selectedIndex);
				 templateView.backupBitmap=null;
					try {
						 templateView.backupBitmap = templateView.currentBitmap.copy(templateView.currentBitmap.getConfig(), true);
					} catch (Exception e) {
						
					}
				
				  if(blurSeekBarLayout.isShown()){
					  okBlurButton.performClick();
					  Log.e("ivOkBlur.clicked", ".............."); }
				  if(contrastSeekBarLayout.isShown()){ 
					  okContrastButton.performClick();
					  Log.e("ivOkContrast.clicked", ".............."); 
					  }
				  if(sharpnessSeekBarLayout.isShown()){ 
					  okSharpnessButton.performClick();
					  Log.e("ivOkSharpen.clicked", ".............."); 
					  }
				  if(blendListLayout.isShown()){
					  okBlendButton.performClick();
					  Log.e("ivOkBlend.clicked", ".............."); 
					  }
				   if(templateView.effectView!=null){
					   LibCollageViewSelectorFilter.closeButton.performClick();
					   Log.e("ivCloseEffect.clicked", ".............."); 
					   }
				blendListLayout.setVisibility(View.GONE);
				contrastSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.GONE);
				sharpnessSeekBarLayout.setVisibility(View.GONE);
				// Asks TemplateView to mirror the selected photo, passing 180.
				templateView.mirrorPicture(180.0f);
				if(templateView.effectView!=null)
				 {
					 templateView.effectView.dispose();
					 templateView.layerListener.removeFilterBar(templateView.effectView);
					 templateView.effectView=null;
				}
			}
		});
		// Opens the contrast slider for the selected photo after confirming any tool that was
		// already open. The animation starts before the layout becomes visible, so the slide plays
		// as it appears.
		contrastButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				templateView.selectPicture(AppState.selectedIndex);
				 templateView.backupBitmap=null;
					try {
						 templateView.backupBitmap = templateView.currentBitmap.copy(templateView.currentBitmap.getConfig(), true);
					} catch (Exception e) {
						
					}
				  if(blurSeekBarLayout.isShown()){
					  okBlurButton.performClick();
					  Log.e("ivOkBlur.clicked", ".............."); }
				  if(contrastSeekBarLayout.isShown()){
					  okContrastButton.performClick();
					  Log.e("ivOkContrast.clicked", ".............."); 
				    }
				  if(sharpnessSeekBarLayout.isShown()){ 
					  okSharpnessButton.performClick();
					  Log.e("ivOkSharpen.clicked", ".............."); 
				     } 
				  if(blendListLayout.isShown()){
					  okBlendButton.performClick();
					  Log.e("ivOkBlend.clicked", ".............."); 
					  }
				
				 if(templateView.effectView!=null){
					   LibCollageViewSelectorFilter.closeButton.performClick();
					   Log.e("ivCloseEffect.clicked", ".............."); 
					   }
				subFunctionsVisible=true;
				bottomSubFunctionsLayout.setVisibility(View.VISIBLE);
				templateView.pictureView.setlongclickEnable(true);
				swipeLayout.setVisibility(View.VISIBLE);
				TranslateAnimation imageTransAnim=new TranslateAnimation(0.0f,0.0f,50.0f,0.0f);
                imageTransAnim.setDuration(300);
                contrastSeekBarLayout.startAnimation(imageTransAnim);
				blendListLayout.setVisibility(View.GONE);
				contrastSeekBarLayout.setVisibility(View.VISIBLE);
				sharpnessSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.GONE);
				
				if(templateView.effectView!=null)
				 {
					 templateView.effectView.dispose();
					 templateView.layerListener.removeFilterBar(templateView.effectView);
					 templateView.effectView=null;
				}
				
			}
		});
		// Opens the blur slider. Its range of 0 to 400 is set in bindViews.
		blurButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				templateView.selectPicture(AppState.selectedIndex);
				 templateView.backupBitmap=null; 
					try {
						 templateView.backupBitmap = templateView.currentBitmap.copy(templateView.currentBitmap.getConfig(), true);
					} catch (Exception e) {
						
					}
				
				  if(blurSeekBarLayout.isShown()){
					  okBlurButton.performClick();
					  Log.e("ivOkBlur.clicked", ".............."); }
				  if(contrastSeekBarLayout.isShown()){ 
					  okContrastButton.performClick(); 
					  Log.e("ivOkContrast.clicked", ".............."); 
				    }
				  if(sharpnessSeekBarLayout.isShown()){
					  okSharpnessButton.performClick();
					  Log.e("ivOkSharpen.clicked", ".............."); 
				     } 
				  if(blendListLayout.isShown()){
					  okBlendButton.performClick(); 
					  Log.e("ivOkBlend.clicked", ".............."); 
					  }
				  if(templateView.effectView!=null){
					   LibCollageViewSelectorFilter.closeButton.performClick();
					   Log.e("ivCloseEffect.clicked", ".............."); 
					   }
				subFunctionsVisible=true;
				TranslateAnimation imageTransAnim=new TranslateAnimation(0.0f,0.0f,50.0f,0.0f);
                imageTransAnim.setDuration(300);
                blurSeekBarLayout.startAnimation(imageTransAnim);
				bottomSubFunctionsLayout.setVisibility(View.VISIBLE);
				templateView.pictureView.setlongclickEnable(true);
				swipeLayout.setVisibility(View.VISIBLE);
				blendListLayout.setVisibility(View.GONE);
				contrastSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.VISIBLE);
				sharpnessSeekBarLayout.setVisibility(View.GONE);
				if(templateView.effectView!=null)
				 {
					 templateView.effectView.dispose();
					 templateView.layerListener.removeFilterBar(templateView.effectView);
					 templateView.effectView=null;
				}
				
			}
		});
		// Opens the horizontal list of blend masks. The blend is applied as soon as a tile is
		// clicked, and this list's OK or close button ends the tool.
		blendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				templateView.selectPicture(AppState.selectedIndex);
				 templateView.backupBitmap=null;
					try {
						 templateView.backupBitmap = templateView.currentBitmap.copy(templateView.currentBitmap.getConfig(), true);
					} catch (Exception e) {
						
					}
				
				  if(blurSeekBarLayout.isShown()){
					  okBlurButton.performClick();
					  Log.e("ivOkBlur.clicked", ".............."); }
				  if(contrastSeekBarLayout.isShown()){
					  okContrastButton.performClick(); 
					  Log.e("ivOkContrast.clicked", ".............."); 
				    }
				  if(sharpnessSeekBarLayout.isShown()){
					  okSharpnessButton.performClick();
					  Log.e("ivOkSharpen.clicked", ".............."); 
				     } 
				  if(blendListLayout.isShown()){
					  okBlendButton.performClick();
					  Log.e("ivOkBlend.clicked", ".............."); 
					  }
				   if(templateView.effectView!=null){
					   LibCollageViewSelectorFilter.closeButton.performClick();
					   Log.e("ivCloseEffect.clicked", ".............."); 
					   }
				subFunctionsVisible=true;
				TranslateAnimation imageTransAnim=new TranslateAnimation(0.0f,0.0f,50.0f,0.0f);
                imageTransAnim.setDuration(300);
                blendListLayout.startAnimation(imageTransAnim);
				bottomSubFunctionsLayout.setVisibility(View.VISIBLE);
				templateView.pictureView.setlongclickEnable(true);
				swipeLayout.setVisibility(View.VISIBLE);
				blendListLayout.setVisibility(View.VISIBLE);
				contrastSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.GONE);
				sharpnessSeekBarLayout.setVisibility(View.GONE);
				
				if(templateView.effectView!=null)
				 {
					 templateView.effectView.dispose();
					 templateView.layerListener.removeFilterBar(templateView.effectView);
					 templateView.effectView=null;
				}
			}
		});
		// Opens the sharpness slider in the same way as contrast and blur.
		sharpenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				templateView.selectPicture(AppState.selectedIndex);
				 templateView.backupBitmap=null; 
					try {
						 templateView.backupBitmap = templateView.currentBitmap.copy(templateView.currentBitmap.getConfig(), true);
					} catch (Exception e) {
						
					}
				
				  if(blurSeekBarLayout.isShown()){ 
					  okBlurButton.performClick();
					  Log.e("ivOkBlur.clicked", ".............."); }
				  if(contrastSeekBarLayout.isShown()){ 
					  okContrastButton.performClick();
					  Log.e("ivOkContrast.clicked", ".............."); 
				    }
				  if(sharpnessSeekBarLayout.isShown()){ 
					  okSharpnessButton.performClick();
					  Log.e("ivOkSharpen.clicked", ".............."); 
				     } 
				  if(blendListLayout.isShown()){ 
					  okBlendButton.performClick();
					  Log.e("ivOkBlend.clicked", ".............."); 
					  }
				   if(templateView.effectView!=null){
					   LibCollageViewSelectorFilter.closeButton.performClick();
					   Log.e("ivCloseEffect.clicked", ".............."); 
					   }
				subFunctionsVisible=true;
				TranslateAnimation imageTransAnim=new TranslateAnimation(0.0f,0.0f,50.0f,0.0f);
                imageTransAnim.setDuration(300);
                sharpnessSeekBarLayout.startAnimation(imageTransAnim);
				bottomSubFunctionsLayout.setVisibility(View.VISIBLE);
				templateView.pictureView.setlongclickEnable(true);
				swipeLayout.setVisibility(View.VISIBLE);
				blendListLayout.setVisibility(View.GONE);
				contrastSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.GONE);
				sharpnessSeekBarLayout.setVisibility(View.VISIBLE);
				if(templateView.effectView!=null)
				 {
					 templateView.effectView.dispose();
					 templateView.layerListener.removeFilterBar(templateView.effectView);
					 templateView.effectView=null;
				}
			}
		});

		// Every change to the progress, whether from the user or set in code, goes straight to
		// setContrast. The range is SeekBar's default of 0 to 100.
		contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
           
          templateView.setContrast(progress);
            }
        });
		// The source passed on every change is the selected bitmap from getSelBitmap, together
		// with the raw progress from 0 to 400.
		blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	templateView.setBlur(templateView.getSelBitmap(),progress);
            }
        });
		
		// Every change to the progress is passed to setSharpness, with the default range of 0 to
		// 100.
		sharpnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
            	templateView.setSharpness(progress);
            }
        });
		
		
		// Also clicked by every tool button while the blur row is visible, so switching tools
		// keeps the blur and does not drop it.
		okBlurButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subFunctionsVisible = false;
				// Confirming a tool writes backupBitmap into the templateBitmaps slot that holds
				// the selected bitmap, found by identity. backupBitmap is the copy taken by the
				// button that opened the tool. currentBitmap then follows the list's selected
				// bitmap.
				for (int i = 0; i < templateBitmaps.size(); ++i) {
					 if(templateBitmaps.get(i)==templateView.getSelBitmap())
						 templateBitmaps.set(i, templateView.backupBitmap);
					
				}
				// currentBitmap now follows the list's selected entry, so the next tool or cancel
				// starts from the confirmed result.
				templateView.currentBitmap=templateView.getSelBitmap();
				
				bottomSubFunctionsLayout.setVisibility(View.VISIBLE);
				templateView.pictureView.setlongclickEnable(true);
				swipeLayout.setVisibility(View.VISIBLE);
				blendListLayout.setVisibility(View.GONE);
				contrastSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.GONE);
				sharpnessSeekBarLayout.setVisibility(View.GONE);
				if(templateView.effectView!=null)
				 {
					 templateView.effectView.dispose();
					 templateView.layerListener.removeFilterBar(templateView.effectView);
					 templateView.effectView=null;
				}

			}
		});

		cancelBlurButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subFunctionsVisible = false;
				// Cancelling redraws the picture from currentBitmap. templateBitmaps is left
				// unchanged.
				templateView.setPictureImageBitmapNoReset(templateView.currentBitmap);
				bottomSubFunctionsLayout.setVisibility(View.VISIBLE);
				templateView.pictureView.setlongclickEnable(true);
				swipeLayout.setVisibility(View.VISIBLE);
				
				blendListLayout.setVisibility(View.GONE);
				contrastSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.GONE);
				sharpnessSeekBarLayout.setVisibility(View.GONE);
				if(templateView.effectView!=null)
				 {
					 templateView.effectView.dispose();
					 templateView.layerListener.removeFilterBar(templateView.effectView);
					 templateView.effectView=null;
				}
				
				
			}
		});
		// Confirms contrast by the same path as blur: the copy in backupBitmap replaces the
		// matching templateBitmaps slot, and currentBitmap follows the selection.
		okContrastButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subFunctionsVisible = false;
				for (int i = 0; i < templateBitmaps.size(); ++i) {
					 if(templateBitmaps.get(i)==templateView.getSelBitmap())
						 templateBitmaps.set(i, templateView.backupBitmap);
					
				}
				templateView.currentBitmap=templateView.getSelBitmap();
				bottomSubFunctionsLayout.setVisibility(View.VISIBLE);
				templateView.pictureView.setlongclickEnable(true);
				swipeLayout.setVisibility(View.VISIBLE);
				blendListLayout.setVisibility(View.GONE);
				contrastSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.GONE);
				sharpnessSeekBarLayout.setVisibility(View.GONE);
				if(templateView.effectView!=null)
				 {
					 templateView.effectView.dispose();
					 templateView.layerListener.removeFilterBar(templateView.effectView);
					 templateView.effectView=null;
				}

			}
		});
		// Restores the picture from currentBitmap without changing any slot, so the contrast
		// changes shown during the session are dropped.
		cancelContrastButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subFunctionsVisible = false;
				templateView.setPictureImageBitmapNoReset(templateView.currentBitmap);
				bottomSubFunctionsLayout.setVisibility(View.VISIBLE);
				templateView.pictureView.setlongclickEnable(true);
				swipeLayout.setVisibility(View.VISIBLE);
				blendListLayout.setVisibility(View.GONE);
				contrastSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.GONE);
				sharpnessSeekBarLayout.setVisibility(View.GONE);
				if(templateView.effectView!=null)
				 {
					 templateView.effectView.dispose();
					 templateView.layerListener.removeFilterBar(templateView.effectView);
					 templateView.effectView=null;
				}
				
			}
		});
		// Sharpness
		okSharpnessButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Confirms sharpness the same way as blur and contrast.
				subFunctionsVisible = false;
				for (int i = 0; i < templateBitmaps.size(); ++i) {
					 if(templateBitmaps.get(i)==templateView.getSelBitmap())
						 templateBitmaps.set(i, templateView.backupBitmap);
					
				}
				templateView.currentBitmap=templateView.getSelBitmap();
				bottomSubFunctionsLayout.setVisibility(View.VISIBLE);
				templateView.pictureView.setlongclickEnable(true);
				swipeLayout.setVisibility(View.VISIBLE);
				
				blendListLayout.setVisibility(View.GONE);
				contrastSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.GONE);
				sharpnessSeekBarLayout.setVisibility(View.GONE);
				if(templateView.effectView!=null)
				 {
					 templateView.effectView.dispose();
					 templateView.layerListener.removeFilterBar(templateView.effectView);
					 templateView.effectView=null;
				}

			}
		});
		// Drops the sharpness preview by redrawing from currentBitmap.
		cancelSharpnessButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subFunctionsVisible = false;
				templateView.setPictureImageBitmapNoReset(templateView.currentBitmap);
				bottomSubFunctionsLayout.setVisibility(View.VISIBLE);
				templateView.pictureView.setlongclickEnable(true);
				swipeLayout.setVisibility(View.VISIBLE);
				
				blendListLayout.setVisibility(View.GONE);
				contrastSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.GONE);
				sharpnessSeekBarLayout.setVisibility(View.GONE);
				if(templateView.effectView!=null)
				 {
					 templateView.effectView.dispose();
					 templateView.layerListener.removeFilterBar(templateView.effectView);
					 templateView.effectView=null;
				}

			}
		});
		// Confirms the blend. Only the blend row is hidden here, and the other tool layouts keep
		// their current visibility.
		okBlendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subFunctionsVisible = false;
				for (int i = 0; i < templateBitmaps.size(); ++i) {
					 if(templateBitmaps.get(i)==templateView.getSelBitmap())
						 templateBitmaps.set(i, templateView.backupBitmap);
					
				}
				// After confirming a blend, currentBitmap is set to backupBitmap itself, unlike
				// the other OK handlers.
				templateView.currentBitmap=templateView.backupBitmap;
				bottomSubFunctionsLayout.setVisibility(View.VISIBLE);
				templateView.pictureView.setlongclickEnable(true);
				swipeLayout.setVisibility(View.VISIBLE);
				blendListLayout.setVisibility(View.GONE);
				if(templateView.effectView!=null)
				 {
					 templateView.effectView.dispose();
					 templateView.layerListener.removeFilterBar(templateView.effectView);
					 templateView.effectView=null;
				}

			}
		});
		// closeBlendButton and blendCloseButton refer to the same view, R.id.ivCloseBlend, so this
		// listener is the one that view runs. It drops the blend preview and keeps templateBitmaps
		// as they are.
		closeBlendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subFunctionsVisible = false;
				templateView.setPictureImageBitmapNoReset(templateView.currentBitmap);
				bottomSubFunctionsLayout.setVisibility(View.VISIBLE);
				templateView.pictureView.setlongclickEnable(true);
				swipeLayout.setVisibility(View.VISIBLE);
				blendListLayout.setVisibility(View.GONE);
				contrastSeekBarLayout.setVisibility(View.GONE);
				blurSeekBarLayout.setVisibility(View.GONE);
				sharpnessSeekBarLayout.setVisibility(View.GONE);
				if(templateView.effectView!=null)
				 {
					 templateView.effectView.dispose();
					 templateView.layerListener.removeFilterBar(templateView.effectView);
					 templateView.effectView=null;
				}
				

			}
		});
		bottomBar.setOnTemplateBottomBarItemClickListener(new BottomBarListener());
		topBar = (TemplateTopBar) findViewById(R.id.templateTopBar);
		topBar.setOnTemplateTopBarListener(new TopBarListener());

		backContainer = findViewById(R.id.ly_back_container);
		// The back area asks for confirmation before finishing, the same as the back key when no
		// panel is open.
		backContainer.setOnClickListener(new BackClickListener());

		// Assigned after the tool listeners are set up. This works because each listener reads the
		// static templateView only when it is clicked.
		templateView = (TemplateView) findViewById(R.id.templateView);
		
		templateView.setDrawingCacheEnabled(true);
		templateView.setFilterBarListener(this);
		messageText = (TextView) findViewById(R.id.txtmessage);
		// With a single photo there is nothing to swap, so the exchange hint stays hidden.
		if(imageUris!=null && imageUris.size()==1){
			messageText.setVisibility(View.INVISIBLE);
		}
		templateView.messageListener = new HintHideListener();
		templateView.exchangeListener = new ExchangeHintListener();
		collageImageContainer = this.findViewById(R.id.collage_image_container);

		// Screen height kept free for the bars, in dp: 175 at the base, plus 50 with an ad and 112
		// with a navigation bar. For example, a 640 dp screen with neither gives 465 dp, which
		// dpToPx converts to pixels for maxLayoutHeight.
		int bottomBarHeight = 175;
		if(getAdType() != AdType.NoAD) {
			bottomBarHeight += 50;
		}

		if(DeviceUtils.hasNavigationBar(this)) {
			bottomBarHeight += 112;
		}
		this.maxLayoutHeight = DensityUtils.dpToPx(this, DensityUtils.getScreenHeightDp(this) - bottomBarHeight);
		this.maxLayoutWidth = DensityUtils.getScreenWidth(this);
	
		// The collage starts as a square whose side is the smaller of the two limits. For example,
		// a width of 1080 px and a height limit of 1395 px give 1080 by 1080 with scale 1.
		if(this.maxLayoutHeight > this.maxLayoutWidth) {
			
			FrameLayout.LayoutParams params  = (FrameLayout.LayoutParams) this.templateView.getLayoutParams();
            params.width = this.maxLayoutWidth;
            params.height = this.maxLayoutWidth;           
            this.scale = 1.0f;
            this.templateWidth = params.width;
            this.templateHeight = params.height;
            
		} else {
			
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.templateView.getLayoutParams();
            params.width = this.maxLayoutHeight;
            params.height = this.maxLayoutHeight;
            this.scale = 1.0f;
            this.templateWidth = params.width;
            this.templateHeight = params.height;
        }
	}

	
	/**
	 * The view that saveCollage draws into the saved bitmap, at its current width and height.
	 */
	public static View collageImageContainer;
	/**
	 * Margins in dp for the top-ad layout: collage area 110 at the top and 120 at the bottom,
	 * panel host 50, slider host 110, bottom bar 0, banner 50 from the top. The banner is then
	 * made visible.
	 */
	protected void applyTopAdMargins() {
		FrameLayout.LayoutParams collageImageParams = (FrameLayout.LayoutParams) this.collageImageContainer.getLayoutParams();
		if (collageImageParams != null) {
			collageImageParams.bottomMargin = DensityUtils.dpToPx(this, 120.0f);
			collageImageParams.topMargin = DensityUtils.dpToPx(this, 110.0f);
		}

		RelativeLayout.LayoutParams subFunctionLayoutParm = (RelativeLayout.LayoutParams)this.findViewById(R.id.ly_sub_function).getLayoutParams();
		if(subFunctionLayoutParm != null){
			subFunctionLayoutParm.bottomMargin = DensityUtils.dpToPx(this, 50.0f);
		}

		View seekBarLayout = this.findViewById(R.id.seekbarlayout);
		RelativeLayout.LayoutParams seekBarLayoutParam = (RelativeLayout.LayoutParams) seekBarLayout.getLayoutParams();
		if (seekBarLayoutParam != null) {
			seekBarLayoutParam.bottomMargin = DensityUtils.dpToPx(this, 110.0f);
		}

		seekBarLayout.setLayoutParams(seekBarLayoutParam);

		RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams)this.findViewById(R.id.viewTemplateBottomBar1).getLayoutParams();
		if(bottomParams != null){
			bottomParams.bottomMargin = DensityUtils.dpToPx(this, 0.0f);
		}

		View adBanner = this.findViewById(R.id.ad_banner);
		FrameLayout.LayoutParams adContainerLayoutParams = (FrameLayout.LayoutParams) adBanner.getLayoutParams();
		if (adContainerLayoutParams != null) {
			adContainerLayoutParams.topMargin = DensityUtils.dpToPx(this, 50.0f);
		}

		adBanner.setVisibility(View.VISIBLE);
	}
	/**
	 * Same bottom margins as the top-ad layout, but no top margin for the collage. The banner is
	 * set INVISIBLE, so it keeps its space. A thrown exception is logged and skips the steps after
	 * it.
	 */
	protected void applyNoAdMargins() {
		try {
		FrameLayout.LayoutParams collageImageParams = (FrameLayout.LayoutParams) this.collageImageContainer.getLayoutParams();
		if (collageImageParams != null) {
			collageImageParams.bottomMargin = DensityUtils.dpToPx(this, 120.0f);
		}

		RelativeLayout.LayoutParams subFunctionLayoutParm = (RelativeLayout.LayoutParams)this.findViewById(R.id.ly_sub_function).getLayoutParams();
		if(subFunctionLayoutParm != null){
			subFunctionLayoutParm.bottomMargin = DensityUtils.dpToPx(this, 50.0f);
		}

		View seekBarLayout = this.findViewById(R.id.seekbarlayout);
		FrameLayout.LayoutParams seekBarLayoutParam = (FrameLayout.LayoutParams) seekBarLayout.getLayoutParams();
		if (seekBarLayoutParam != null) {
			seekBarLayoutParam.bottomMargin = DensityUtils.dpToPx(this, 110.0f);
		}

		seekBarLayout.setLayoutParams(seekBarLayoutParam);

		LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams)this.findViewById(R.id.viewTemplateBottomBar1).getLayoutParams();
		if(bottomParams != null){
			bottomParams.bottomMargin = DensityUtils.dpToPx(this, 0.0f);
		}
		findViewById(R.id.ad_banner).setVisibility(View.INVISIBLE);
		} catch(Exception e) {
			Log.e("Erorrr..5555555555555", e.toString());
		}
	}
	/**
	 * Result of loading a sticker picked in the sticker panel. On success it closes the panel and
	 * clears the bottom-bar mark. On failure it does the same and shows a toast.
	 */
	class StickerResultCallback implements ImageRes.LoadCallback {

		@Override
		public void onLoaded(Bitmap bitmap) {

			// At most 8 stickers are allowed. With 8 already placed, the toast shows and the
			// return leaves the sticker panel open.
			if (templateView.getStickerCount() >= 8) {
				Toast.makeText(CollageEditorActivity.this,
						getResources().getString(R.string.max_sticker_toast), Toast.LENGTH_LONG).show();
				return;
			}
			Log.e("Sticker choose...","...");
			Log.e("bitmap....",""+(bitmap==null));
			templateView.addSticker(bitmap);
			if (stickerPanel != null) {
				subFunctionLayout.removeView(stickerPanel);
				stickerPanel.release();
			}
			stickerPanel = null;
			bottomBar.setItemSelected(Item.Sticker, false);
		}

		@Override
		public void onFailed() {

			if (stickerPanel != null) {
				subFunctionLayout.removeView(stickerPanel);
				stickerPanel.release();
			}
			stickerPanel = null;
			bottomBar.setItemSelected(Item.Sticker, false);

			Toast.makeText(CollageEditorActivity.this, "Resource Load faile !",
					Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Runs when TemplateView reports the end of an exchange. It hides the hint first and then
	 * moves the backups.
	 */
	class HintHideListener implements TemplateView.MessageListener {

		@Override
		public void onMessage(View v, String hint) {
			messageText.setVisibility(View.INVISIBLE);
			// A swap ends here: the backups change places with their photos, so that reset puts
			// back each photo's own.
			int to = templateBitmaps.indexOf(swapBitmap);
			// For example, if swapFrom is 0 and its bitmap is now found at index 2, backups 0 and
			// 2 change places. A result of -1 or the same index leaves the backups as they are.
			if (to >= 0 && to != swapFrom) {
				Collections.swap(templateBitmapBackups, swapFrom, to);
			}
			swapBitmap = null;
		}
	}

	/**
	 * Runs when an exchange begins at slot index, which must be a valid position in
	 * templateBitmaps. It records where the swap starts and shows the hint when there is more than
	 * one photo.
	 */
	class ExchangeHintListener implements TemplateView.ExchangeListener {

		@Override
		public void onExchange(View v, int index, String hint) {
			swapFrom = index;
			swapBitmap = templateBitmaps.get(index);
			messageText.setText(getString(R.string.exchangeimage));
			if(imageUris!=null && imageUris.size()!=1){
				messageText.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Callbacks from ImageLoader for the selected URIs. On success they install the bitmaps,
	 * choose the first template and open the template chooser.
	 */
	class TemplateLoadListener implements ImageLoader.LoadListener {

		@Override
		public void onLoadStart() {
			showProgress();
		}

		@Override
		public void onBitmapsLoaded(List<Bitmap> bmps) {
			
			// bmps must be non-null and have no null entries, because size() and copy are called
			// on them before the checks below.
			Log.e("successs...", (bmps.size()) + ":Bitmaps.....");
			CollageEditorActivity.this.templateBitmaps =bmps;
			templateBitmapBackups=new ArrayList<Bitmap>();
			// Each backup is a new mutable copy, so edits made to a working bitmap do not reach
			// the bitmap that reset restores.
			for(int i=0;i<templateBitmaps.size();++i)
				templateBitmapBackups.add(templateBitmaps.get(i).copy(templateBitmaps.get(i).getConfig(),true));
			if (CollageEditorActivity.this.templateBitmaps != null && CollageEditorActivity.this.templateBitmaps.size() >= 1) {
				if(CollageEditorActivity.this.templateBitmaps.size() == 1) {
					// A single image uses its own width and height for the adapter if they are
					// valid. Otherwise it falls back to the constructor that takes only the count.
					if(bmps.get(0) != null && bmps.get(0).getWidth() > 0) {
						CollageEditorActivity.this.templateAdapter = new TemplateAdapter(CollageEditorActivity.this, CollageEditorActivity.this.templateBitmaps.size(), bmps.get(0).getWidth(), bmps.get(0).getHeight());
					} else {
						CollageEditorActivity.this.templateAdapter = new TemplateAdapter(CollageEditorActivity.this, CollageEditorActivity.this.templateBitmaps.size());
					}
				}
				try {
					CollageEditorActivity.this.refreshTemplates();
					  // This opens the chooser because no panel is open yet. If one were already
					  // open, the same call would close it.
					  CollageEditorActivity.this.toggleTemplatePanel();
					  CollageEditorActivity.this.hideLoading();
					} catch (Exception e) {
				Log.e("erorererererererer", e.toString());
					}
			} else {
				// Reached when the loader returns an empty list.
				Toast.makeText(CollageEditorActivity.this, "Image is not exist!", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onLoadEnd() {
		
			CollageEditorActivity.this.hideLoading();
			
		}
		
	}
	
	/**
	 * The adapter is created lazily if neither bindViews nor onBitmapsLoaded made one. Template 0 is
	 * shown first, and only when it exists and at least one bitmap was loaded.
	 */
	private void refreshTemplates() {
		if (this.templateAdapter == null) {
			this.templateAdapter = new TemplateAdapter(this, templateBitmaps.size());
		}
		TemplateRes firstTemplate = this.templateAdapter.getTemplate(0);
		if (firstTemplate == null) {
			Map<String, String> event = new HashMap<String, String>();
			event.put("TemplateResIsNull", "TemplateResIsNull_" + templateBitmaps.size());
		}
		// templateCount is set before setTemplate, and the size is passed with the height first
		// and the width second, matching the other callers.
		if(firstTemplate != null && templateBitmaps.size() > 0) {
			templateView.templateCount = templateBitmaps.size();
			templateView.setTemplate(firstTemplate, this.templateHeight, this.templateWidth);
			templateView.setBitmapList(this.templateBitmaps);
			templateView.setPictures(this.templateBitmaps, true);
		}
	}

	/**
	 * The bitmap argument is not read. res must be a TemplateRes, or the cast throws. The rotation
	 * goes back to 0 and the shadow setting is applied again, so a template change keeps the
	 * shadow on or off.
	 */
	@Override
	public void onTemplateChanged(Bitmap bitmap, BaseRes res) {
		templateView.clearSelection();
		TemplateRes template = (TemplateRes) res;
		templateUsageLabel = "template_" + res.getName();
		Log.e("this.useTemplateString:", templateUsageLabel);
		templateView.setTemplate(template, this.templateHeight, this.templateWidth);
		templateView.setRotationDegree(0);
		templateView.setShadow(shadowEnabled);
		Log.e("Width:", "" + templateView.getCollageWidth());
		Log.e("height", "" + templateView.getCollageHeight());
	}
	
	/**
	 * Applies a solid color, a gradient or an image background. Resource types other than these
	 * three are ignored.
	 */
	class BackgroundSelectListener implements BackgroundPanelView.OnNewBgItemClickListener {
	
		@Override
		public void onBgItemClicked(BaseRes res, int position) {
			Log.e("bgselector Clicked", "..."+position);
		
			if (res instanceof ColorRes) {
				Log.e("res=WBColorRes","...");
				ColorRes colorRes = (ColorRes) res;
				templateView.clearSelection();
				templateView.setBackgroundColor(colorRes.getColor());
			} else if (res instanceof GradientRes) {
				Log.e("res=GradientRes","...");
				GradientRes resBg = (GradientRes) res;
				templateView.clearSelection();
				templateView.setViewGradientBackground(resBg.getGradient());
			} else if (res instanceof BgImageRes) {
				Log.e("res=BgRes","...");
				// BgImageRes is cast to ImageRes. Path, origin and display mode are copied
				// into a new BgImageRes attached to this activity. Origins and modes other than
				// those listed keep the new object's own values.
				ImageRes imageRes = (ImageRes) res;
				ImageRes bgRes = new BgImageRes();
				bgRes.setContext(CollageEditorActivity.this);
				bgRes.setImageFileName(imageRes.getImageFileName());
				if (imageRes.getImageType() == BaseRes.LocationType.ASSERT) {
					bgRes.setImageType(BaseRes.LocationType.ASSERT);
				} else if (imageRes.getImageType() == BaseRes.LocationType.CACHE) {
					bgRes.setImageType(BaseRes.LocationType.CACHE);
				}

				if (imageRes.getFitType() == ImageRes.FitType.TITLE) {
					bgRes.setFitType(ImageRes.FitType.TITLE);
				} else if (imageRes.getFitType() == ImageRes.FitType.SCALE) {
					bgRes.setFitType(ImageRes.FitType.SCALE);
				}
				templateView.setBackgroundRes(1, bgRes);
			}
		}
	}
	/**
	 * Central reset called before any panel opens and when the back key closes panels. It empties
	 * both host layouts, releases or drops every panel reference, recycles the static
	 * currentBitmap, clears the bottom-bar selection and sets panelActive to false.
	 */
	public void clearPanels() {
		templateView.clearSelection();
		subFunctionLayout.removeAllViews();
		seekBarContainer.removeAllViews();
		seekBarOverlay = null;
		// The adjust, common and gradient panels are only dereferenced, because they have no
		// release call here.
		if (adjustPanel != null) {
			adjustPanel = null;
		}
		if(templateChooser != null) {
			try {
			templateChooser.dispose();
			templateChooser = null;
			
			} catch (Exception e) {
				Log.e("Erorrr..", e.toString());
			} catch (Throwable e) {
				Log.e("Erorrrrr:fitforPad()", "" + e.toString());
			}
		}
		if(effectPanel != null) {
			effectPanel.release();
			effectPanel = null;
		}
		if (framePanel != null) {
			framePanel.release();
			framePanel = null;
		}

		if(stickerPanel != null) {
			stickerPanel.release();
			stickerPanel = null;
		}
		if(backgroundPanel != null) {
			backgroundPanel.release();
			backgroundPanel = null;
		}
		if(commonPanel != null) {
			commonPanel = null;
		}
		if(filterPanel != null) {
			filterPanel.dispose();
			filterPanel = null;
		}
		if(gradientPanel != null){
			gradientPanel = null;
		}
		
		if(currentBitmap!=null&&!currentBitmap.isRecycled())
			currentBitmap.recycle();
		currentBitmap=null;
	
		
		bottomBar.resetItems();
		panelActive = false;
		keyHandler = null;
		
	}

	/**
	 * Toggles the template chooser: the same bottom-bar item closes it if open and otherwise opens
	 * it. The chooser is 70 dp high, slides up by its own height, and sends changes to
	 * onTemplateChanged.
	 */
	public void toggleTemplatePanel() {
		
		if (templateChooser != null) {
			clearPanels();
			bottomBar.setItemSelected(Item.Template, false);
		} else {
			clearPanels();
			panelActive = true;
			bottomBar.setItemSelected(Item.Template, true);
			templateChooser = new TemplateChooserView(this, null);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)templateChooser.getLayoutParams();
			int height = DensityUtils.dpToPx(this, 70.0f);
			if (lp == null) {
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
			}
			
			templateChooser.setLayoutParams(lp);
			
			TranslateAnimation imageTransAnim = new TranslateAnimation(0.0f, 0.0f, height, 0.0f); 
			imageTransAnim.setDuration(animationDuration);
			subFunctionLayout.addView(templateChooser);
			try {	
			RelativeLayout.LayoutParams lp_ = (RelativeLayout.LayoutParams)subFunctionLayout.getLayoutParams();
		
				lp_.bottomMargin = DensityUtils.dpToPx(this, bottomMargin);
				
			
			templateChooser.setTemplateAdapter(templateAdapter);
			templateChooser.setOnTemplateChangedListener(this);
			templateChooser.startAnimation(imageTransAnim);
			
			} catch (Exception e) {
				Log.e("Erorrr..66666666666666", e.toString());
			}
		}
	}

	/**
	 * Opens the adjust panel with the current spacing, corner and rotation values filled in. A
	 * second tap closes it.
	 */
	public void toggleAdjustPanel() {
		if (adjustPanel != null) {
			clearPanels();
			bottomBar.setItemSelected(Item.Adjust, false);
		} else {
			clearPanels();
			panelActive = true;
			bottomBar.setItemSelected(Item.Adjust, true);
			adjustPanel = new AdjustPanelView(this);
			
			try {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)adjustPanel.getLayoutParams();
			int height = DensityUtils.dpToPx(this, 80.0f);
			if (lp == null) {
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
			}
			adjustPanel.setLayoutParams(lp);
			
			
			TranslateAnimation imageTransAnim = new TranslateAnimation(0.0f, 0.0f, height, 0.0f); 
			imageTransAnim.setDuration(animationDuration);
			subFunctionLayout.addView(adjustPanel);
			RelativeLayout.LayoutParams lp_ = (RelativeLayout.LayoutParams)subFunctionLayout.getLayoutParams();
			
			lp_.bottomMargin = DensityUtils.dpToPx(this, bottomMargin);
			
			adjustPanel.setOuterValue((int)templateView.getOuterWidth());
			adjustPanel.setInnerValue((int)templateView.getInnerWidth());
			adjustPanel.setCornerValue((int)templateView.getRadius());
			// The slider holds the rotation offset by 15, so 0 degrees shows as 15 and 5 degrees
			// shows as 20. AdjustListener subtracts the offset again.
			adjustPanel.setRotationValue(templateView.getRotationDegree() + 15);
			
			adjustPanel.adjustListener = new AdjustListener();
			adjustPanel.startAnimation(imageTransAnim);
			} catch (Exception e) {
				Log.e("Erorrr..8888888", e.toString());
			}
		}
	}

	/**
	 * Sends slider changes to TemplateView. Type 1 puts twice the value in setSpacing's third
	 * argument and type 2 in its second. Type 3 is a corner radius in dp, and any other type is
	 * rotation.
	 */
	class AdjustListener implements AdjustPanelView.OnAdjustChangedListener {

		@Override
		public void onAdjustChanged(int type, int value) {
			templateView.clearSelection();
			if (type == 1) {
				templateView.setSpacing(value, -1, 2 * value);
				// After spacing changes, the current angle is applied again so the layout keeps
				// its rotation.
				templateView.setRotationDegree(templateView.getRotationDegree());
			} else if (type == 2) {
				templateView.setSpacing(value, 2 * value, -1);
				templateView.setRotationDegree(templateView.getRotationDegree());
			} else if (type == 3) {
				templateView.setCornerRadius(DensityUtils.dpToPx(CollageEditorActivity.this, value));
			} else {
				// Slider values from 13 to 17 snap to 15, which gives 0 degrees. For example, 16
				// gives 0 degrees, 20 gives 5 and 10 gives -5.
				if (value >= 13 && value <= 17) {
					value = 15;
				}
				templateView.setRotationDegree(value - 15);
			}

		}

	}

	/**
	 * Toggles the background panel. It slides up 120 dp, and clicks on it go to
	 * BackgroundSelectListener.
	 */
	public void toggleBackgroundPanel() {
		if (backgroundPanel != null) {
			clearPanels();
			Log.e("bgselector null","...");
			bottomBar.setItemSelected(Item.Background, false);
		} else {
			try {
			clearPanels();
			bottomBar.setItemSelected(Item.Background, true);
			panelActive = true;
			backgroundPanel = new BackgroundPanelView(this, null);
			TranslateAnimation imageTransAnim = new TranslateAnimation(0.0f, 0.0f,  DensityUtils
					.dpToPx(this, 120.0f), 0.0f); 
			imageTransAnim.setDuration(animationDuration);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)subFunctionLayout.getLayoutParams();
		
				lp.bottomMargin = DensityUtils.dpToPx(this, bottomMargin);
				
		
			subFunctionLayout.addView(backgroundPanel);
			backgroundPanel.setOnNewBgItemClickListener(new BackgroundSelectListener());
			backgroundPanel.startAnimation(imageTransAnim);
			} catch(Exception e) {
				Log.e("erororxcvzxcvc", ""+e.toString());
			}
		}
	}

	/**
	 * Always opens the sticker panel, unlike the other panel openers, which toggle. The panel
	 * closes through StickerListener or after a successful load. Its height comes from
	 * DensityUtils.getPanelHeight, and the host's bottom margin is 0.
	 */
	public void toggleStickerPanel() {
		try{
			clearPanels();
			bottomBar.setItemSelected(Item.Sticker, true);
			panelActive = true;
			stickerPanel = new StickerPanelView(this, null);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)stickerPanel.getLayoutParams();
			int height =  DensityUtils.getPanelHeight(this);
			if (lp == null) {
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
			}
			stickerPanel.setLayoutParams(lp);	
			TranslateAnimation imageTransAnim = new TranslateAnimation(0.0f, 0.0f, height, 0.0f); 
			imageTransAnim.setDuration(animationDuration);
			subFunctionLayout.addView(stickerPanel);
			RelativeLayout.LayoutParams lp_ = (RelativeLayout.LayoutParams)subFunctionLayout.getLayoutParams();
		
				lp_.bottomMargin = DensityUtils.dpToPx(this, 0.0f);
			
			stickerPanel.setOnStickerChooseListener(new StickerListener());
			} catch(Exception e) {
				Log.e("Errorfgfdgxvc", e.toString());
			}
	}

	/**
	 * A chosen sticker is cast to ImageRes and loaded asynchronously. StickerResultCallback then
	 * places it on the collage.
	 */
	class StickerListener implements StickerPanelView.OnStickerChooseListener {

		@Override
		public void onStickerPanelClosed() {
			if(stickerPanel != null) {
				subFunctionLayout.removeView(stickerPanel);
				stickerPanel.release();
			}
			stickerPanel = null;
			bottomBar.setItemSelected(Item.Sticker, false);
		}

		@Override
		public void onStickerChosen(BaseRes res) {
			ImageRes bitmapRes = (ImageRes)res;
			bitmapRes.load(CollageEditorActivity.this, new StickerResultCallback());
			
		}
	}
	/**
	 * Opens the full-screen text editor when instaTextView was found. The label item is only
	 * marked for 500 ms and then cleared, because this opener leaves no panel open.
	 */
	public void showLabelPanel()
	{
		clearPanels();
		bottomBar.setItemSelected(Item.label, true);
		
		if(instaTextView!=null ){
			showTextEditor();
		}
		
		
		final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
				try {
					bottomBar.setItemSelected(Item.label, false);
				} catch (Exception e) {
					Log.e("Erorrr..", e.toString());
					e.printStackTrace();
				}
                
               
            }
        }, 500);
		
		
	}
	/**
	 * Toggles the frame panel. A chosen frame is stored in the static selectedFrame, so onResume
	 * and setScale can apply it again. A null choice keeps the current frame.
	 */
	public void toggleFramePanel() {
		if (framePanel != null) {
			clearPanels();
			bottomBar.setItemSelected(Item.Frame, false);
			
		} else {
			clearPanels();
			bottomBar.setItemSelected(Item.Frame, true);
			panelActive = true;
			framePanel = new FramePanelView(this, null);
		
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)framePanel.getLayoutParams();
			int height = DensityUtils.dpToPx(this, 70.0f);
			if (lp == null) {
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
			}
			framePanel.setLayoutParams(lp);
			TranslateAnimation imageTransAnim = new TranslateAnimation(0.0f, 0.0f, height, 0.0f); 
			imageTransAnim.setDuration(animationDuration);
			subFunctionLayout.addView(framePanel);
			RelativeLayout.LayoutParams lp_ = (RelativeLayout.LayoutParams)subFunctionLayout.getLayoutParams();
		
				lp_.bottomMargin = DensityUtils.dpToPx(this, bottomMargin);
				
		
			framePanel.setOnFrameSelectedListener(new FramePanelView.OnFrameSelectedListener() {
				
				@Override
				public void onFrameSelected(BaseRes res) {
					templateView.clearSelection();
					if (res != null) {
						selectedFrame = (FrameResource) res;
						templateView.setFrame(selectedFrame);
						frameUsageLabel = "FrameUse_" + res.getName();
					}
				}
				
			});
			framePanel.startAnimation(imageTransAnim);
		}
	}
	
	public static CommonPanelView commonPanel;
	
	/**
	 * Because clearPanels has just set commonPanel to null and emptied subFunctionLayout, a new
	 * panel is created and added each time this opens.
	 */
	private void toggleCommonPanel() {
		if(commonPanel != null) {
			this.clearPanels();
			commonPanel = null;
		} else {
			this.clearPanels();
			if (commonPanel == null) {
				commonPanel = new CommonPanelView(this);
				commonPanel.setOnCommonClickedListener(this);
			}
			panelActive = true;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) commonPanel.getLayoutParams();
			if(lp == null) {
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			if(subFunctionLayout.indexOfChild(commonPanel) < 0) {
				TranslateAnimation anim = new TranslateAnimation(0, 0,  DensityUtils.dpToPx(this, 70.0f),0);
				anim.setDuration(animationDuration);
				subFunctionLayout.addView(commonPanel, lp);
				RelativeLayout.LayoutParams lp_ = (RelativeLayout.LayoutParams)subFunctionLayout.getLayoutParams();
			
					lp_.bottomMargin = DensityUtils.dpToPx(this, bottomMargin);
					
			
				commonPanel.startAnimation(anim);
            }
			bottomBar.setItemSelected(Item.Common, true);
		}
	}
	
	
	/**
	 * Frees the bitmaps in this order: stickers and TemplateView first, then every bitmap in its
	 * list, the captured result, the working slots and the static currentBitmap. clearPanels runs
	 * before super.onDestroy, while the views still exist.
	 */
	@Override
	public void onDestroy() {
		
		if(templateView != null) {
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
		
		if (capturedBitmap != null) {
			if (!capturedBitmap.isRecycled()) {
				capturedBitmap.recycle();
			}
			capturedBitmap = null;
		}
		if(templateBitmaps!=null){
			for(int i=0;i<templateBitmaps.size();++i)
			{
				if(templateBitmaps.get(i)!=null&&!templateBitmaps.get(i).isRecycled())
				  templateBitmaps.get(i).recycle();
			}
			templateBitmaps.clear();
			templateBitmaps=null;
		}
		
		if(currentBitmap!=null&&!currentBitmap.isRecycled())
			currentBitmap.recycle();
		currentBitmap=null;
		clearPanels();
		super.onDestroy();
	}
	/**
	 * On the back key, the text view and then keyHandler get the first chance to handle it. If
	 * neither does, open panels are closed, or the exit dialog appears when none are open. The
	 * method returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && ! (this.instaTextView != null && this.instaTextView.handleBack())
				&& !(keyHandler != null && keyHandler.handleKeyDown(keyCode, event))) {
			if(panelActive) {
				clearPanels();
			} else {
				confirmExit();
			}
		}
		return false;
	}

	/**
	 * Stickers are unselected and redrawn first, so selection marks are not in the capture. The
	 * container is drawn at its current size, saved as JPEG, and ShareActivity opens only when the
	 * save returns a URI.
	 */
	private void saveCollage() {
		templateView.canvasView.unselectAll();
		templateView.canvasView.invalidate();
		DeviceUtils.getAlignIndex("middle");
		AppState.resultBitmap =captureView(collageImageContainer,collageImageContainer.getWidth(),collageImageContainer.getHeight()); 
		// AppState.resultBitmap and capturedBitmap are the same object. onDestroy recycles
		// capturedBitmap, and so does a failed save.
		capturedBitmap = AppState.resultBitmap;
		ImageSaver.saveImage(this, AppState.resultBitmap, SaveDirectory.PICTURESAPPDIR, Bitmap.CompressFormat.JPEG, new SaveCallback() {
			
			@Override
			public void onSaved(String path, Uri uri) {
				if (uri != null) {
					AppState.savedPath = path;
					Log.e("File Path:",path);
					Toast.makeText(CollageEditorActivity.this, "Photo saved Sucessfully",
							Toast.LENGTH_LONG).show();
					startActivity(new Intent(CollageEditorActivity.this, ShareActivity.class));
				}
				hideLoading();
			}
			
			@Override
			public void onError(Exception e) {
				if (capturedBitmap != null) {
					if (!capturedBitmap.isRecycled()) {
						capturedBitmap.recycle();
					}
				}
				capturedBitmap = null;
				savingInProgress = false;
				hideLoading();
			}
		});
	}

	/**
	 * Share shows the interstitial ad first if it has loaded and saves after it closes. Otherwise
	 * it saves at once. A new ad is requested after each one closes.
	 */
	class TopBarListener implements TemplateTopBar.OnTopBarListener {

		@Override
		public void onTopBarItemClick(TemplateTopBar.TopBarItem item) {
			if (item == TemplateTopBar.TopBarItem.TOP_SHARE) {
				  if (interstitialAd.isLoaded()) {
				        interstitialAd.setAdListener(new AdListener() {
				          @Override
				          public void onAdClosed() {
				            super.onAdClosed();
				            initInterstitialAd();
				            saveCollage();
				          }
				        });
				        interstitialAd.show();
				      } else {
				        saveCollage();
				      }
			}
		}
	}

	/**
	 * Sends each bottom-bar item to its panel opener. Items not listed here do nothing.
	 */
	class BottomBarListener implements ViewTemplateBottomBar.OnItemClickListener {

		@Override
		public void onItemClick(Item item) {
			if (item == ViewTemplateBottomBar.Item.Template) {
				toggleTemplatePanel();
			}
			else if (item == ViewTemplateBottomBar.Item.Adjust) {
				toggleAdjustPanel();
			} else if (item == ViewTemplateBottomBar.Item.Background) {
				toggleBackgroundPanel();
			}
			else if(item== ViewTemplateBottomBar.Item.label){
				showLabelPanel();
			}
			else if (item == ViewTemplateBottomBar.Item.Frame) {
				toggleFramePanel();
			}
			else if (item == ViewTemplateBottomBar.Item.Sticker) {
				toggleStickerPanel();
			} else if(item == ViewTemplateBottomBar.Item.Common) {
				toggleCommonPanel();
			}
		}
	}

	/**
	 * Used for the back area in the top layout.
	 */
	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			confirmExit();
		}
	}
	
	/**
	 * Every result first clears both refresh flags, so only the latest result can ask onResume to
	 * rebuild a panel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   
		if (resultCode == RESULT_OK&&requestCode==stickerRequestCode) {
			addStickerFromIntent(data);
		}
		
		// result codes asking to rebuild the sticker or background panel on resume
        pendingBackgroundRefresh = false;
        pendingPanelRefresh = false;
        
        if (resultCode == StickerPickerActivity.RESULT_REOPEN_PANEL) {
        	pendingPanelRefresh = true;
        }
        
        if(resultCode == 257) {
        	pendingBackgroundRefresh = true;
        }
        
		// 12345 is the request code used by changePhotoButton's gallery pick.
		if (resultCode == RESULT_OK && requestCode == 12345) {
			try {
				// The picked image replaces the selected slot and that slot's backup with the same
				// bitmap, so reset afterwards shows the new photo. If no slot matches by
				// reference, the image is only shown in the picture view.
				Bitmap b = MediaStore.Images.Media.getBitmap(CollageEditorActivity.this.getContentResolver(), data.getData());
				Log.e("Ga;lery Bitmap:", b.toString());
				for (int i = 0; i < templateBitmaps.size(); ++i) {
					 if(templateBitmaps.get(i)==templateView.getSelBitmap())
						 {
						 templateBitmaps.set(i, b);
						 templateBitmapBackups.set(i, b);
					
						 }
				}
				templateView.currentBitmap=templateView.getSelBitmap();
				templateView.pictureView.setImageBitmapKeepState(null);
				templateView.pictureView.setPictureBitmap(b,false);
				templateView.pictureView.invalidate();
			} catch (IOException e) {

				e.printStackTrace();
				Toast.makeText(this, "Image is not exist!", Toast.LENGTH_LONG).show();
			}
		}

	}
	/**
	 * Reads the "stickerResName" extra and "stickerType", a decimal string. Type 0 or empty extras
	 * add nothing. 1 to 4 choose EMOJI, HEART, CUTE or COMICS, and any other number shows a
	 * failure toast. For example, "3" selects CUTE.
	 */
	private void addStickerFromIntent(Intent data) {
		clearPanels();
    final String previewName = data.getStringExtra("stickerResName");
	final String typeStr = data.getStringExtra("stickerType");
	    if(previewName != null && previewName.length() > 0 && typeStr != null && typeStr.length() > 0) {
	    	try {
			    // Text that is not a number throws NumberFormatException, which the catch below
			    // turns into the failure toast.
			    int type = Integer.valueOf(typeStr);
		    	if(type != 0) {
			    	StickerLibrary.StickerType t = StickerLibrary.StickerType.EMOJI;
			    	switch (type) {
					case 1:
						t = StickerLibrary.StickerType.EMOJI;
						break;
					case 2:
						t = StickerLibrary.StickerType.HEART;
						break;
					case 3:
						t = StickerLibrary.StickerType.CUTE;
						break;
					case 4:
						t = StickerLibrary.StickerType.COMICS;
						break;
		
					default:
						Toast.makeText(this, "Sticker Add faile !",
								Toast.LENGTH_LONG).show();
						return;
					}
			    	StickerLibrary library = new StickerLibrary(this);
			    	StickerManager stickerManager = library.getManager(t);
			    	if(stickerManager != null) {
				    	stickerManager.attach(this);
				    	stickerManager.init();
				    	stickerManager.getImageRes(previewName).load(this, new ImageRes.LoadCallback() {
							
							@Override
							public void onLoaded(Bitmap bitmap) {
								// The same limit of 8 stickers applies as for stickers picked from
								// the panel.
								if (templateView.getStickerCount() >= 8) {
									Toast.makeText(CollageEditorActivity.this,
											getResources().getString(R.string.max_sticker_toast), Toast.LENGTH_LONG).show();
									return;
								}
								CollageEditorActivity.this.templateView.addSticker(bitmap);
							}
							
							@Override
							public void onFailed() {
								Toast.makeText(CollageEditorActivity.this, "Resource Load faile !",
										Toast.LENGTH_LONG).show();
							}
						});
			    	}
			    	
		    	}
	    	} catch(Exception e) {
	    		Log.e("Erorrr..", e.toString());
	    		Toast.makeText(this, "Sticker Add faile !",
						Toast.LENGTH_LONG).show();
	    	}
	    	
	    }
		
	}
	/**
	 * Places a filter bar, given as a RelativeLayout, in the panel host. Without layout params it
	 * gets full width, a height of 60 dp and centered gravity. clearPanels runs first, so the bar
	 * replaces any open panel. Errors are logged.
	 */
	@Override
	public void addFilterBar(RelativeLayout bar) {
		try {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bar.getLayoutParams();
		if(lp == null) {
			lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 60.0f));
		}
		lp.gravity = Gravity.CENTER;
		bar.setLayoutParams(lp);
		this.clearPanels();
		subFunctionLayout.addView(bar);
		RelativeLayout.LayoutParams lp_ = (RelativeLayout.LayoutParams)subFunctionLayout.getLayoutParams();
		
			lp_.bottomMargin = DensityUtils.dpToPx(this, bottomMargin);
			
		
		} catch (Exception e) {
			Log.e("addFilterBar", e.toString());
		}
		
	}

	/**
	 * Removes only the given bar and leaves panelActive and the bottom bar unchanged.
	 */
	@Override
	public void removeFilterBar(RelativeLayout bar) {
		subFunctionLayout.removeView(bar);
		
	}
    
	public enum AdType {
		TopAD,
		BottomAD,
		NoAD
	}
	/**
	 * scale is height divided by width. The full width is used when height allows, otherwise the
	 * full height. For example, with 1080 by 1395 px limits, 0.75 gives 1080 by 810, and 4/3 gives
	 * 1046 by 1395, because 1080 times 4/3 rounds to 1440, which is above 1395.
	 */
	public void setScale(float scale) {
		try {
			this.scale = scale;
			if(this.maxLayoutHeight > (int)(this.maxLayoutWidth * this.scale + 0.5f)) {
				FrameLayout.LayoutParams params  = (FrameLayout.LayoutParams) this.templateView.getLayoutParams();
	            params.width = this.maxLayoutWidth;
	            params.height = (int)(this.maxLayoutWidth*this.scale + 0.5f);           
	            this.templateWidth = params.width;
	            this.templateHeight = params.height;
			} else {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.templateView.getLayoutParams();
	            params.width = (int)(this.maxLayoutHeight/this.scale + 0.5f);
	            params.height = this.maxLayoutHeight;
	            this.templateWidth = params.width;
	            this.templateHeight = params.height;
	        }
			// Only the size changes here; null goes in the template argument.
			this.templateView.setTemplate(null, this.templateHeight, this.templateWidth);
			this.templateView.setRotationDegree(this.templateView.getRotationDegree());
			
	        // Runs 10 ms later on the handler, after this method has returned. It resizes the
	        // selected frame to the new size and applies the rotation again.
	        handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	if (selectedFrame != null) {
	            		templateView.resizeFrame(selectedFrame, templateWidth, templateHeight);
					}
	            	templateView.setRotationDegree(templateView.getRotationDegree());
	            }
	        }, 10);
			
			
		} catch(Exception e) {
			Log.e("changeScale", e.toString());
		}
	}
	
	
	// 0: no shadow, 1: switch aspect ratio, 3: gradient background, 4: shadow
	@Override
	public void onCommonClicked(int type) {
		
		try {
			if(shadowSeekBar!=null){
				shadowSeekBar.destroyDrawingCache();
				seekBarContainer.removeView(shadowSeekBar);
				shadowSeekBar = null; 
			}
			if(seekBarOverlay!=null){
				seekBarOverlay.destroyDrawingCache();
				seekBarContainer.removeView(seekBarOverlay);
				seekBarOverlay = null; 
			}
		
		if (type == 0) {
             resetShadow();
		} 
	   if(type == 1) {
		   // Exact float comparison works because setScale stores these same constants. Any other
		   // stored value falls to the else branch and returns to 1.
		   if(scale == 1.0f) {
			   this.setScale(4.0f/3.0f);
		   } else if(scale == 4.0f/3.0f) {
			   this.setScale(0.75f);
		   } else {
			   this.setScale(1.0f);
		   }
	   } else if(type==3) { 
		    showGradientPanel(); 
	   } else if(type == 4) {
		   shadowEnabled = true;
			// The slider runs from 0 to 25 and starts at the last value used. Each change is
			// stored in shadowValue and sent to setShadowValue.
			if (this.shadowSeekBar == null) {
				shadowSeekBar = new SeekBar(this);
				this.shadowSeekBar.setMax(25);
				shadowSeekBar.setProgress(shadowValue);
			shadowSeekBar.setThumb(getResources().getDrawable(R.drawable.collage_xml_seekthumb));
			shadowSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.collage_xml_seekbar));
				shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						
						shadowValue = progress;
						templateView.setShadowValue(progress);
					}
				});
			}
			
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shadowSeekBar.getLayoutParams();
			if(lp == null) {
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			if(seekBarContainer.indexOfChild(shadowSeekBar) < 0) {
				seekBarContainer.addView(shadowSeekBar, lp);
				
			}
			
			templateView.setShadow(shadowEnabled);
		}
	} catch(Exception e) {
		Log.e("CommonClicked", e.toString());
	}
	}
	/**
	 * Turning the shadow off also sets the collage background to white.
	 */
	private void resetShadow() {
		shadowEnabled = false;
		templateView.setShadow(false);
		templateView.setBackgroundColor(Color.WHITE);
	}
	/**
	 * Adds the gradient panel only if none is open and sets the host's bottom margin to 0 while it
	 * is shown. Closing it restores bottomMargin dp. clearPanels also removes it and drops the
	 * reference.
	 */
	protected void showGradientPanel() {
	 
	    try{
	    
	       if(gradientPanel == null) {
	    	  Log.e("Gradient emptyyyyyy",",,,,,");
				gradientPanel = new GradientPanelView(this, null);
				gradientPanel.setOnGradientBgChangedListener(new GradientPanelView.OnGradientBgChangedListener(){

				    @Override
				    public void onGradientSelected(BaseRes res) {
				    	 templateView.clearSelection();
				        templateView.setViewGradientBackground(((GradientRes)res).getGradient());
				        }

				    @Override
				    public void onClose() {
				    	if (gradientPanel != null) {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)subFunctionLayout.getLayoutParams();
						    lp.bottomMargin = DensityUtils.dpToPx(CollageEditorActivity.this, bottomMargin);
							subFunctionLayout.removeView(gradientPanel);
							subFunctionLayout.removeView(gradientPanel);
							 gradientPanel = null;
						}
					    
				    }});
				subFunctionLayout.addView(gradientPanel);
				 RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)subFunctionLayout.getLayoutParams();
				lp.bottomMargin = 0;
	       } else {
	    	   Log.e("Gradient not emptyyyyyy",",,,,,");
	       }
	    	 
	    } catch(Exception e) {
	    	Log.e("Errorfgfdgxvc", e.toString());
	    }
	}
	/**
	 * The positive button only dismisses the dialog, and the negative button finishes the
	 * activity.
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
		builder.create().show();
		
	}
	
	
	/**
	 * The bitmap size is the text box plus 100 px in each direction, truncated. For example, a
	 * text width of 812.3 gives 912. The text is drawn at x 0 with its baseline at minus ascent,
	 * so the extra space lies to the right and below.
	 */
	public  Bitmap renderTextBitmap(String text, float textSize, int textColor, Typeface font) {
	    // Create a Paint object to establish the proper text attributes
	    Paint paint= new Paint();   
	    // Set the text size
	    paint.setTextSize(textSize);   
	    // Apply the text color
	    paint.setColor(textColor);   
	    paint.setTypeface(font);
	    paint.setTextAlign(Paint.Align.LEFT);
	    // Establish text measurement values
	    float baseline= -paint.ascent(); // ascent() is negative
	    int width= (int) (paint.measureText(text) + 100.5f);
	    int height= (int) (baseline + paint.descent() + 100.5f);
	    Bitmap image= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    // Instantiate the canvas for the bitmap that will be returned
	    Canvas canvas= new Canvas(image);
	    // Render the text
	    canvas.drawText(text, 0, baseline, paint);
	    return image;
	    
	}
	
	/**
	 * Uses the same sizing as renderTextBitmap. The background is stretched to exactly that size
	 * without keeping its aspect, and scaleBitmap recycles the passed bitmap. The paint's alpha,
	 * taken from textColor, also applies when the background is drawn.
	 */
	public  Bitmap renderTextOnBitmap(String text, float textSize, int textColor, Typeface font,Bitmap bitmapBackground) {
	    // Create a Paint object to establish the proper text attributes
	    Paint paint= new Paint();   
	    // Set the text size
	    paint.setTextSize(textSize);   
	    // Apply the text color
	    paint.setColor(textColor);   
	    paint.setTypeface(font);
	    paint.setTextAlign(Paint.Align.LEFT);
	    // Establish text measurement values
	    float baseline= -paint.ascent(); // ascent() is negative
	    int width= (int) (paint.measureText(text) + 100.5f);
	    int height= (int) (baseline + paint.descent() + 100.5f);
	    Bitmap image= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas= new Canvas(image);
	    	bitmapBackground=scaleBitmap(bitmapBackground,width,height);
	    canvas.drawBitmap(bitmapBackground, 0,0, paint);
	    // Render the text
	    canvas.drawText(text, 0, baseline, paint);
	    return image;
	    
	}
	
	/**
	 * The dialog is shown before its views are looked up, because an AlertDialog installs its
	 * content only when created or shown. The control area is set to half the screen height and
	 * the full width, and the dialog is shown again after that change.
	 */
	public  void showTextEditor()
	{
	
	
	     textDialog = new AlertDialog.Builder(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
		
		
		textDialog.setView(getLayoutInflater().inflate(R.layout.frag_editor_text,null));
		textDialog. show();
		RelativeLayout rlControl = (RelativeLayout)textDialog. findViewById(R.id.fg_editor_text_control_rl);
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        rlControl.getLayoutParams().height = metrics.heightPixels/2;
        rlControl.getLayoutParams().width = metrics.widthPixels;
		textDialog. show();    
		textPreview=(TextView)textDialog.findViewById(R.id.TextviewName);
		colorButton=(ImageView)textDialog.findViewById(R.id.tvcolor);
		textButton=(ImageView)textDialog.findViewById(R.id.ivtext);
		fontGrid=(GridView)textDialog.findViewById(R.id.gridViewFont);
		backgroundGrid=(GridView)textDialog.findViewById(R.id.gridViewBackground);
		textInput=(EditText)textDialog.findViewById(R.id.edittext);
		textInput.setHintTextColor(Color.WHITE);
		// The preview starts in the font last chosen, through AppState.fontIndex, which must index
		// fontFiles.
		textPreview.setTypeface( Typeface.createFromAsset(getAssets(),fontFiles[AppState.fontIndex]));
		final LinearLayout editLayout=(LinearLayout)textDialog.findViewById(R.id.edittextlayout);
		editLayout.setVisibility(View.VISIBLE);
		fontGrid.setVisibility(View.GONE);
		textPreview=(TextView)textDialog.findViewById(R.id.TextviewName);
		textPreview.setHintTextColor(Color.WHITE);
		doneButton=(ImageView)textDialog.findViewById(R.id.action_done);
		cancelButton=(ImageView)textDialog.findViewById(R.id.action_cancel);
		fontButton=(ImageView)textDialog.findViewById(R.id.ivfont);
		fontGrid=(GridView)textDialog.findViewById(R.id.gridViewFont);
		backgroundGrid=(GridView)textDialog.findViewById(R.id.gridViewBackground);
		backgroundGrid.setVisibility(View.VISIBLE);
		textPreview.setTextColor(AppState.textColor);
		FontAdapter fontAdapter=new FontAdapter();
		BackgroundAdapter backadapter=new BackgroundAdapter();

		fontGrid.setAdapter(fontAdapter);
		backgroundGrid.setAdapter(backadapter);
		// font Button clicked
		fontButton.setOnClickListener(new View.OnClickListener()
	 {
		@Override
		public void onClick(View v)
		{
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
			backgroundGrid.setVisibility(View.GONE);
			editLayout.setVisibility(View.GONE);
			fontGrid.setVisibility(View.VISIBLE);
		   
		}
	 });
		/**
		 * done button clicked: renders the text into a bitmap and adds it to the collage
		 */
		doneButton.setOnClickListener(new View.OnClickListener(){

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				// With empty text, nothing is added and the dialog is just dismissed. Otherwise
				// the text is added to the template as a sticker. It is drawn at size 400
				// without a background image and 300 with one.
				Typeface typeface = Typeface.createFromAsset(getAssets(),fontFiles[AppState.fontIndex]);
				
				if(textPreview.getText().toString().length()>0)
				{
					Bitmap bitmap;
					Log.e("background",""+selectedBackgroundRes);
					if (selectedBackgroundRes==0)
						 bitmap=renderTextBitmap(textPreview.getText().toString(), 400f,AppState.textColor, typeface);
				
					else{
						 // The chosen drawable is decoded at full size here and recycled inside
						 // renderTextOnBitmap after scaling.
						 Bitmap bitmapBackground=BitmapFactory.decodeResource(getResources(),selectedBackgroundRes);
						 Log.e("background Bitmap",""+bitmapBackground.toString());
						 bitmap=renderTextOnBitmap(textPreview.getText().toString(), 300f,AppState.textColor, typeface,bitmapBackground);
						}
					templateView.addTextBitmap(bitmap);
				}
				// Both branches dismiss, so the dialog closes whether or not text was added.
				if(textPreview.getText().toString().length()>0)
				  textDialog.dismiss();
            else
            	textDialog.dismiss();
		}});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textDialog.dismiss();
			}
		});
		colorButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showColorPicker();
				
			}});
		// Each edit copies the input into the preview, and the done button reads its text from the
		// preview.
		textInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				
				textPreview.setText(textInput.getText().toString());
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
		 // Returns from the font grid to the text field and the background grid.
		 textButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 fontGrid.setVisibility(View.GONE);
					 editLayout.setVisibility(View.VISIBLE);
					 backgroundGrid.setVisibility(View.VISIBLE);
				}
			});
		 
		
	}
	/**
	 * Opens a color wheel starting at AppState.textColor. Only OK takes effect: it stores the
	 * color for later text and colors the preview. When allColors has entries, they are shown in a
	 * toast as hex, for example 0xFFFF0000 shown as #FFFF0000.
	 */
	private void showColorPicker() {
		 
		 ColorPickerBuilder dialog =ColorPickerBuilder.with(CollageEditorActivity.this);
	     dialog.setTitle("Choose color");
	  
	     dialog.setInitialColor(AppState.textColor);
	  
	     dialog.setStyle(ColorPickerStyle.WheelType.FLOWER);
	
	     dialog.setDensity(12);
	     dialog.setOnColorSelectedListener(new ColorSelectListener() {
	         @Override
	         public void onColorSelected(int selectedColor) {
	             
	         }
	     });
	     
	     dialog.setPositiveButton("ok", new ColorOkListener() {
	         @Override
	         public void onOk(DialogInterface dialog, int selectedColor, 
	                 Integer[] allColors) {
	        
	        	AppState. textColor=selectedColor;
	            textPreview.setTextColor(selectedColor);
	         
				textPreview.setHintTextColor(selectedColor);
	             if (allColors != null) {
	                 StringBuilder sb = null;
	                 for (Integer color : allColors) {
	                     if (color == null) continue;
	                     if (sb == null) sb = new StringBuilder("Color List:");
	                     String hexColor = Integer.toHexString(color).toUpperCase();
	                     sb.append("\r\n#" + hexColor);
	                 }
	                 if (sb != null)
	                     Toast.makeText(getApplicationContext(), sb.toString(), 
	                             Toast.LENGTH_SHORT).show();
	             }
	         }
	     });
	     dialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
	         @Override
	         public void onClick(DialogInterface dialog, int which) {
	         }
	     });
	     dialog.setShowColorCode(true); 
	     dialog.setHighlightColor(getResources().getColor(android.R.color.holo_blue_bright));
	     dialog.build().show();
		
	}
	/**
	 * Grid of text backgrounds. A click stores the drawable id for the done button and shows it
	 * behind the preview, and position 0 clears it.
	 */
	public class BackgroundAdapter extends BaseAdapter {
		
		public BackgroundAdapter(){
			super();
		}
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

			// A new cell is inflated on every call, and convertView is not reused.
			LayoutInflater gridInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = gridInflater.inflate(R.layout.bglayout, null);
			ImageView iv=(ImageView)view.findViewById(R.id.grid_image);
			iv.setImageResource(backgroundResIds[position]);
			iv.setOnClickListener(new View.OnClickListener()
			 {
				@Override
				public void onClick(View v)
				{
					if (position==0)
					{
						selectedBackgroundRes=0;
						textPreview.setBackgroundResource(0);
					}
					else {
						selectedBackgroundRes=backgroundResIds[position];
						textPreview.setBackgroundResource(selectedBackgroundRes);
						
					}
				}
			 });
			return view;
		}
		}
	/**
	 * Grid of fonts, one cell for each fontFiles entry, showing the word "Font" at size 25 in that
	 * typeface. A click sets the preview font and AppState.fontIndex, so done renders with the
	 * same font.
	 */
	public class FontAdapter extends BaseAdapter {

		public FontAdapter(){
			super();
		}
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

			LayoutInflater gridInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = gridInflater.inflate(R.layout.fontlayout, null);
		    TextView tv=(TextView)view.findViewById(R.id.grid_text);
		    tv.setText("Font");
		    tv.setTextSize(25);
			// The typeface is loaded from assets each time a cell is built.
			final Typeface typeface=Typeface.createFromAsset(getAssets(), fontFiles[position]);
			tv.setTypeface(typeface);
			tv.setOnClickListener(new View.OnClickListener()
			 {
				@Override
				public void onClick(View v)
				{
					 textPreview.setTypeface(typeface);
					 AppState. fontIndex=position;
				}
			 });
			return view;
		}
		}
	/**
	 * Draws the view into a new ARGB_8888 bitmap of the given size. Both sizes must be above 0, or
	 * createBitmap throws, so this needs a view that has been laid out.
	 */
	public static Bitmap captureView(View view, int width, int height) {
	    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    view.draw(canvas);
	    return bitmap;
	}
	/**
	 * Scales x and y separately to exactly width by height. For example, 200 by 100 to 400 by 400
	 * uses factors 2 and 4. The input is recycled, so the caller must not use it afterwards.
	 */
	public Bitmap scaleBitmap(Bitmap bitmapToScale,int width,int height) {
	   
	    int bitmapToScaleWidth = bitmapToScale.getWidth();
	    int bitmapToScaleHeight = bitmapToScale.getHeight();
	    Matrix matrix = new Matrix();
	    matrix.postScale((float)width / (float)bitmapToScaleWidth,(float)height / (float)bitmapToScaleHeight);
	    Bitmap newBitmap=Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScaleWidth, bitmapToScaleHeight, matrix, false);
	    bitmapToScale.recycle();
	    return newBitmap;
	}
	 
}
