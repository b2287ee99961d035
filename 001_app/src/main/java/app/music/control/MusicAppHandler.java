package app.music.control;

/**
 * One music app as MusicControllerManager drives it: the handlers override the abstract slots;
 * the launch package and the intent action that the manager sets are kept here for the handlers
 * that use them.
 */
public abstract class MusicAppHandler {
    /** Package to launch when it differs from the app's package (null: the app's own). */
    protected String actionName = null;
    /** Broadcast action the app takes spoken text under (null: none). */
    protected String intentAction = null;

    public abstract boolean isExclusive();

    public abstract boolean handleText(String text);

    public abstract void openApp();

    public abstract void onStateChanged(String state);

    public abstract void onResultChanged(String result);

    public abstract void setPackageName(String packageName);

    /** The app is launched before the text is passed when the request came from elsewhere. */
    public boolean needsLaunch() {
        return true;
    }

    public boolean open(String rawText) {
        return handleText(rawText);
    }

    public void setActionName(String launchPackage) {
        this.actionName = launchPackage;
    }

    public void setIntentAction(String action) {
        this.intentAction = action;
    }
}
