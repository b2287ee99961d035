package app.update2;

/** What ApkDownloadTask reports to the progress window. */
public interface DownloadListener {
    void show();

    void setTitle(String title);

    void setProgress(int progress);

    /** True once the user has cancelled. */
    boolean onCancel();

    /** reason: "cancel", "confail" (server not reached) or "updatefail" (transfer failed). */
    void onFinish(boolean success, String reason);
}
