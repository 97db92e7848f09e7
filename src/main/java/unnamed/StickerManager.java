package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One group of stickers: the PNG files in the assets folder sticker/&lt;group&gt;/. A sticker's name
 * is its file name without the folder, e.g. "emoji_1.png".
 */
public class StickerManager {
    private final String group;
    private final List<String> names = new ArrayList<>();
    private Context context;

    public StickerManager(String group) {
        this.group = group;
    }

    public void attach(Context context) {
        this.context = context;
    }

    /** Lists the group's files, sorted by name. */
    public void init() {
        names.clear();
        try {
            String[] files = context.getAssets().list(folder());
            if (files != null) {
                Arrays.sort(files);
                for (String file : files) {
                    if (file.endsWith(".png")) {
                        names.add(file);
                    }
                }
            }
        } catch (IOException e) {
            // an unreadable folder leaves the group empty
        }
    }

    public int getCount() {
        return names.size();
    }

    /** The sticker at the given place in the listed group. */
    public ImageRes getImageRes(int index) {
        String name = names.get(index);
        ImageRes res = new ImageRes(name, folder() + "/" + name);
        res.setImageType(BaseRes.LocationType.ASSERT);
        res.setContext(context);
        return res;
    }

    /** The sticker of that name, or null when the group has none of that name. */
    public ImageRes getImageRes(String name) {
        int index = names.indexOf(name);
        return index < 0 ? null : getImageRes(index);
    }

    private String folder() {
        return "sticker/" + group;
    }
}
