package chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.utils.SystemUtils;

import app.semantic.AppListAnalyzer;

/**
 * Chat (bit 0x8000). With a chat app in front, each text goes to it as a message (ACTION_SEND).
 * Otherwise "陪我聊天" starts chat mode: the texts that follow go to the Q&A panel
 * (InteractService, "asr.interact.query"), which keeps its view open in chat mode, until one says
 * "退出聊天".
 */
public class AppCategoryChecker extends AppListAnalyzer {
    private static final String INTERACT_SERVICE = "com.sellator.aispeech.analyze.interact.InteractService";
    private static AppCategoryChecker instance;
    private volatile boolean chatMode;

    private AppCategoryChecker(Context context) {
        super(context, null, new String[0], "com.tencent.mm", "微信", "com.tencent.mobileqq", "QQ");
    }

    public static synchronized AppCategoryChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AppCategoryChecker(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSupportedApp(String packageName) {
        return checkCategory(packageName);
    }

    public boolean isChatMode() {
        return chatMode;
    }

    public void setChatMode(boolean on) {
        chatMode = on;
    }

    /** In chat mode every text is the conversation's. */
    public boolean isBusy() {
        return chatMode;
    }

    @Override
    public boolean analyzeAsr(String topApp, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (isSupportedApp(topApp)) {
            Intent send = new Intent(Intent.ACTION_SEND).setPackage(topApp).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (send.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(send);
            return true;
        }
        Intent interact = new Intent().setClassName(context, INTERACT_SERVICE);
        if (!chatMode) {
            chatMode = true;
            SystemUtils.sendAudioTextToSynthesizerService(context, "好的，我们来聊天吧");
            return true;
        }
        if (text.contains("退出") || text.contains("结束") || text.contains("不聊了")) {
            chatMode = false;
            interact.putExtra("asr.interact", "asr.interact.cancel").putExtra("asr.interact.force.close", true);
        } else {
            interact.putExtra("asr.interact.query", text);
        }
        context.startService(interact);
        return true;
    }
}
