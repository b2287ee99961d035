package app.music.control;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;

/**
 * A music or karaoke app whose own protocol no file shows: it is opened by its launch intent,
 * takes the transport words (English, or Chinese as KtvMusicHandler knows them) as media keys,
 * and gets a song as the assistant's broadcast action (with the text in "text") when one is set,
 * else as a play-from-search request.
 */
public class DefaultMusicHandler extends MusicAppHandler {
    private String tag = "DefaultMusic";
    private Context context;
    private String packageName = null;

    public DefaultMusicHandler(Context context) {
        super();
        this.context = context;
    }

    private boolean startSearch(String text) {
        try {
            if (!TextUtils.isEmpty(intentAction)) {
                Intent intent = new Intent(intentAction);
                intent.setPackage(packageName);
                intent.putExtra("text", text);
                context.sendBroadcast(intent);
                return true;
            }
            String song = MusicUtils.stripCommandWords(text);
            Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
            intent.setPackage(packageName);
            intent.putExtra(SearchManager.QUERY, song);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                // The app takes no search request: it is opened instead.
                return launch();
            }
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            MyLog.d(tag, "search fail:" + ex.getMessage());
        }
        return false;
    }

    @Override
    public boolean isExclusive() {
        return false;
    }

    @Override
    public boolean handleText(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String lowerStr = text.toLowerCase();
        if (lowerStr.contains("下载") || lowerStr.contains("安装")
                || lowerStr.contains("install") || lowerStr.contains("download")) {
            return false;
        }
        if (MusicUtils.isMusicRequest(lowerStr)) {
            return launch();
        }
        int key;
        switch (lowerStr.trim()) {
            case "next": case "下一首": case "下一曲": case "切歌": key = KeyEvent.KEYCODE_MEDIA_NEXT; break;
            case "previous": case "上一首": case "上一曲": key = KeyEvent.KEYCODE_MEDIA_PREVIOUS; break;
            case "pause": case "暂停": case "停止播放": key = KeyEvent.KEYCODE_MEDIA_PAUSE; break;
            case "play": case "播放": key = KeyEvent.KEYCODE_MEDIA_PLAY; break;
            case "continue": case "继续播放": key = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE; break;
            case "stop": key = KeyEvent.KEYCODE_MEDIA_STOP; break;
            default: key = 0;
        }
        if (key != 0) {
            SystemUtils.requireKeyActionDefault(context, key);
            return true;
        }
        return startSearch(text);
    }

    @Override
    public void openApp() {
        launch();
    }

    /** Starts the app; false when it has no launch intent (not installed). */
    private boolean launch() {
        try {
            String launch = TextUtils.isEmpty(actionName) ? packageName : actionName;
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(launch);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            MyLog.d(tag, "open music fail, no music app installed!");
            return false;
        }
    }

    @Override
    public void onStateChanged(String state) {

    }

    @Override
    public void onResultChanged(String result) {

    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
