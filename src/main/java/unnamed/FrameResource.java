package unnamed;

/** A frame: an image with a see-through middle, stretched over the whole collage. */
public class FrameResource extends ImageRes {
    public FrameResource(String name, String imageFileName) {
        super(name, imageFileName);
    }
}
