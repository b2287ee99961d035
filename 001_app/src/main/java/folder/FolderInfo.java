package folder;

/**
 * What the Launcher knows about one of its pages. The page registers itself as the callback
 * (FolderBase.setFolderInfo); nothing reaches the page through the holder, so it is not kept.
 */
public class FolderInfo {

    /** Implemented by FolderBase; its life-cycle and key methods are the callback's. */
    public interface Callback {
    }

    public void setCallback(Callback callback) {
    }
}
