package norsatro.app.lock.photovodeo.daltenia;

/**
 * One picture or video of a gallery album in the import pickers, with its selection state.
 */
public class ImagesImageModel {
    public String path;
    public boolean isFile;
    public String name;
    public boolean isPreview;
    public boolean isChecked;

    public ImagesImageModel(String path, boolean isFile, String name, boolean isPreview) {
        this.path = path;
        this.isFile = isFile;
        this.name = name;
        this.isPreview = isPreview;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public boolean getchecked() {
        return isChecked;
    }
}
