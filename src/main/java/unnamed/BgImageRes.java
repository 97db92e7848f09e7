package unnamed;

/** An image that fills a collage's background. */
public class BgImageRes extends ImageRes {
    public BgImageRes() {
    }

    public BgImageRes(String name, String imageFileName) {
        super(name, imageFileName);
    }
}
