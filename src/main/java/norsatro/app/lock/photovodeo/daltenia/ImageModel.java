package norsatro.app.lock.photovodeo.daltenia;

/**
 * One entry of a vault folder listing: a file or a sub folder. Two models are equal when they
 * name the same path, so a model from an older listing still removes its entry.
 */
public class ImageModel {
    public String path;
    public boolean isFile;
    public String fileName;
    public boolean isPreview;
    public int type;

    public ImageModel(String path, boolean isFile, String fileName, boolean isPreview, int type) {
        this.path = path;
        this.isFile = isFile;
        this.fileName = fileName;
        this.isPreview = isPreview;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ImageModel))
            return false;
        ImageModel other = (ImageModel) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
