package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.InputStream;

/** An image in the assets or the cache folder. */
public class ImageRes extends BaseRes {
    /** How a background image fills its area: repeated (TITLE, a tile) or stretched. */
    public enum FitType {
        TITLE, SCALE
    }

    /** Result of load, on the caller's thread. */
    public interface LoadCallback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    private Context context;
    private String imageFileName;
    private LocationType imageType = LocationType.ASSERT;
    private FitType fitType = FitType.SCALE;

    public ImageRes() {
    }

    public ImageRes(String name, String imageFileName) {
        this.name = name;
        this.imageFileName = imageFileName;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public LocationType getImageType() {
        return imageType;
    }

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    public FitType getFitType() {
        return fitType;
    }

    public void setFitType(FitType fitType) {
        this.fitType = fitType;
    }

    /** Decodes the image with the context given last; null when it can't be read. */
    public Bitmap getBitmap() {
        try {
            InputStream in = imageType == LocationType.CACHE
                    ? new java.io.FileInputStream(new File(context.getCacheDir(), imageFileName))
                    : context.getAssets().open(imageFileName);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The image as a background drawable, tiled for TITLE, stretched for SCALE; null when unreadable. */
    public BitmapDrawable getBackgroundDrawable(Resources resources) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        if (fitType == FitType.TITLE) {
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return drawable;
    }

    public void load(Context context, LoadCallback callback) {
        setContext(context);
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            callback.onLoaded(bitmap);
        } else {
            callback.onFailed();
        }
    }
}
