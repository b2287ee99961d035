/*
 * Drives a video app from recognized text. Install questions get a spoken hint, mentions of the
 * app or general music requests launch it, exact English words map to media keys, and other text
 * becomes a search. handleText calls handleCommand, which lowercases the text, tests these cases
 * in that order, strips leading request phrases and hands the rest to searchYouTube. The single
 * packageName field, replaceable through setPackageName, is used for the install check, the launch
 * intent and the search target.
 */
package app.music.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;

public class YouTubeMusicHandler extends MusicAppHandler {
    private String tag = "YouTubeMusic";
    private Context context;
    /**
     * Default target package until setPackageName replaces it.
     */
    private String packageName = "com.google.android.youtube.tv";
    
    public YouTubeMusicHandler(Context _context) {
        super();
        context = _context;
    }

    /**
     * Both outcomes are spoken in English; neither opens a store nor the app.
     */
    private void showInstallHint() {
        boolean ret = AppInstallChecker.isInstalled(context, packageName);
        if (ret == true) {
            String reply = "sorry, youtube has been installed in this device.";
            SystemUtils.sendAudioTextToSynthesizerService(context, reply);
        } else {
            String reply = "sorry, you should install from google play market.";
            SystemUtils.sendAudioTextToSynthesizerService(context, reply);
        }
    }

    private boolean handleCommand(final Context context, final String singer, final String text) {
        MyLog.d(tag, "openMusicSearch--");
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (context == null) {
            return false;
        }

        String lowerStr = text.toLowerCase();

        // Install wording is handled only when it also mentions youtube; otherwise false leaves
        // the text unhandled.
        if ((lowerStr.contains("下载") == true) ||
            (lowerStr.contains("安装") == true) ||
            (lowerStr.contains("install") == true) ||
            (lowerStr.contains("download") == true)) {
            if (lowerStr.contains("youtube") == true) {
                showInstallHint();
                return true;
            }
            return false;
        }

        // Any other text mentioning youtube opens the app rather than searching, so "youtube cats"
        // only launches it.
        if (lowerStr.contains("youtube")) {
            openApp();
            return true;
        }
        
        if (MusicUtils.isMusicRequest(lowerStr)) {
            openApp();
            return true;
        }

        String lowerStr1 = text.toLowerCase();

        // Only whole-text matches count here; "continue" sends the play/pause toggle.
        if (lowerStr1.equals("next")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_NEXT);
            return true;
        } else if (lowerStr1.equals("previous")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            return true;
        } else if (lowerStr1.equals("pause")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PAUSE);
            return true;
        } else if (lowerStr1.equals("play")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PLAY);
            return true;
        } else if (lowerStr1.equals("continue")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            return true;
        } else if (lowerStr1.equals("stop")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_STOP);
            return true;
        }

        // The lowercased text goes through six deleteStartWords calls, each taking the previous
        // result, with Chinese and English request prefixes. The trailing spaces in the English
        // prefixes are part of them, and the query that reaches the search stays lowercase.
        String filterText1 = WordsUtils.deleteStartWords(lowerStr, "我要看");
        String filterText2 = WordsUtils.deleteStartWords(filterText1, "我想看");
        String filterText3 = WordsUtils.deleteStartWords(filterText2, "i want to watch ");
        String filterText4 = WordsUtils.deleteStartWords(filterText3, "i want to see ");
        String filterText5 = WordsUtils.deleteStartWords(filterText4, "watch ");
        String filterText6 = WordsUtils.deleteStartWords(filterText5, "play ");
        
        return searchYouTube(filterText6);
    }

    private boolean searchYouTube(String query) {
        // An empty query returns false and starts nothing.
        if (TextUtils.isEmpty(query)) {
            return false;
        }

        try {
            String spotifyPackage = getPackageName();
            Intent sintent = new Intent(android.content.Intent.ACTION_VIEW);
            sintent.setData(Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(query)));
            sintent.setPackage(spotifyPackage);
            // The intent is built with ACTION_VIEW, but setAction then replaces that action with
            // MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH. The search URL therefore travels as
            // data on a play-from-search intent limited to packageName; for "lo fi" the URL ends
            // in search_query=lo%20fi.
            sintent.setAction(android.provider.MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
            sintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sintent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isExclusive() {
        return false;
    }

    @Override
    public boolean handleText(final String text) {
        return handleCommand(context, null, text);
    }
    
    @Override
    public void openApp() {
        try {
            // A null launch intent makes addFlags throw, and the catch speaks an English reply
            // saying the app is not installed.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex)
        {
            String reply = "sorry, youtube has not been installed";
            SystemUtils.sendAudioTextToSynthesizerService(context, reply);
            MyLog.d(tag, "open video app fail, no video app installed!");
        }
    }
    
    @Override
    public void onStateChanged(String strState) {

    }
    
    @Override
    public void onResultChanged(String strText) {

    }
    
    @Override
    public void setPackageName(String strName) {
        // Changes the target of the install check, the launch intent and the search intent
        // together.
        packageName = strName;
    }
    
    public String getPackageName() {
        return packageName;
    }
}
