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
 * takes the transport words as media keys, and gets a song as the assistant's broadcast action
 * (with the text in "text") when one is set, else as a play-from-search request.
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
                openApp();
                return true;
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
            openApp();
            return true;
        }
        int key = lowerStr.equals("next") ? KeyEvent.KEYCODE_MEDIA_NEXT
                : lowerStr.equals("previous") ? KeyEvent.KEYCODE_MEDIA_PREVIOUS
                : lowerStr.equals("pause") ? KeyEvent.KEYCODE_MEDIA_PAUSE
                : lowerStr.equals("play") ? KeyEvent.KEYCODE_MEDIA_PLAY
                : lowerStr.equals("continue") ? KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                : lowerStr.equals("stop") ? KeyEvent.KEYCODE_MEDIA_STOP : 0;
        if (key != 0) {
            SystemUtils.requireKeyActionDefault(context, key);
            return true;
        }
        return startSearch(text);
    }

    @Override
    public void openApp() {
        try {
            String launch = TextUtils.isEmpty(actionName) ? packageName : actionName;
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(launch);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception ex) {
            MyLog.d(tag, "open music fail, no music app installed!");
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
