package folder;

/**
 * What the Launcher knows about one of its pages. The page registers itself as the callback
 * (FolderBase.setFolderInfo), so the holder can reach the page that shows it.
 */
public class FolderInfo {

    /** Implemented by FolderBase; its life-cycle and key methods are the callback's. */
    public interface Callback {
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
