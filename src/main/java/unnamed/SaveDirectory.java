package unnamed;

/** Where ImageSaver writes a picture, as a MediaStore relative path. */
public enum SaveDirectory {
    /** The app's own folder under the shared Pictures folder. */
    PICTURESAPPDIR("Pictures/PhotoCollage");

    final String relativePath;

    SaveDirectory(String relativePath) {
        this.relativePath = relativePath;
    }
}
