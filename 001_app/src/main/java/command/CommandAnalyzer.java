package command;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.utils.SystemUtils;

/**
 * Search commands (bit 0x4000), over one or two turns: "搜索刘德华" searches at once; a bare "搜索"
 * asks what to look for and waits, and the router then hands it the next text ("取消" ends the
 * wait). The search goes to the app in front when it takes one (ACTION_SEARCH), else to the web
 * search.
 */
public class CommandAnalyzer {
    private static final String[] VERBS = {"帮我搜索", "搜索一下", "搜索", "帮我查找", "查找"};
    private static CommandAnalyzer instance;
    private final Context context;
    private volatile boolean waiting;

    private CommandAnalyzer(Context context) {
        this.context = context;
    }

    public static synchronized CommandAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new CommandAnalyzer(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public boolean analyzeAsr(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (waiting) {
            waiting = false;
            return text.contains("取消") || search(text);
        }
        for (String verb : VERBS) {
            if (text.startsWith(verb)) {
                String words = text.substring(verb.length()).trim();
                if (words.isEmpty()) {
                    waiting = true;
                    SystemUtils.sendAudioTextToSynthesizerService(context, "请说出要搜索的内容");
                    return true;
                }
                return search(words);
            }
        }
        return false;
    }

    private boolean search(String words) {
        String top = BaseUtils.getTopApp(context);
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, words)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(top)) {
            intent.setPackage(top);
        }
        if (TextUtils.isEmpty(top) || intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, words)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
