package chat;

import android.content.Context;

/**
 * The chat category (0x8000). So far only its chat mode, in which the Q&A panel stays open between
 * answers; the router's members come with the semantic analysis.
 */
public class AppCategoryChecker {
    private static AppCategoryChecker instance;
    private boolean chatMode;

    public static synchronized AppCategoryChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AppCategoryChecker();
        }
        return instance;
    }

    public boolean isChatMode() {
        return chatMode;
    }

    public void setChatMode(boolean chatMode) {
        this.chatMode = chatMode;
    }
}
