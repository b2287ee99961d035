/*
 * Routes recognized text to a music app through standard media key events and a deep-link search
 * intent. handleText sends each text to handleCommand, which declines install or download requests
 * and launches the app for general music requests. It maps exact English words such as "next" or
 * "stop" to media keys and sends anything else as a search. Two package fields are kept:
 * launchPackage for openApp and spotifyPackage for the search intent, set through setPackageName
 * and onResultChanged.
 */
package app.music.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;

public class SpotifyMusicHandler extends MusicAppHandler {
    private String tag = "SpotifyMusic";
    private Context context;
    /**
     * Both package fields start null until setPackageName or onResultChanged supplies a value.
     */
    private String launchPackage = null;
    private String spotifyPackage = null;
    
    public SpotifyMusicHandler(Context _context) {
        super();
        context = _context;
    }
    
    private boolean searchSong(final Context context, final String text) {
        try {
            MyLog.d(tag,"search song:" + text);
            String intentStr = "spotify://search/" + Uri.encode(text);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setPackage(spotifyPackage);
            intent.setData(Uri.parse(intentStr));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    private boolean handleCommand(final Context context, final String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (context == null) {
            return false;
        }

        String lowerStr = text.toLowerCase();

        // Install or download wording is refused with false before anything else, leaving it
        // unhandled by this handler.
        if ((lowerStr.contains("下载") == true) ||
            (lowerStr.contains("安装") == true) ||
            (lowerStr.contains("install") == true) ||
            (lowerStr.contains("download") == true)) {
            return false;
        }
        
        if (MusicUtils.isMusicRequest(lowerStr)) {
            openApp();
            return true;
        }
        
        // Each command must equal the whole lowercased text, so "next song" is not a command and
        // goes to search. "continue" sends the play/pause toggle key.
        if (lowerStr.equals("next")) {
            playNextSong();
            return true;
        } else if (lowerStr.equals("previous")) {
            playPreviousSong();
            return true;
        } else if (lowerStr.equals("pause")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PAUSE);
            return true;
        } else if (lowerStr.equals("play")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PLAY);
            return true;
        } else if (lowerStr.equals("continue")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            return true;
        } else if (lowerStr.equals("stop")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_STOP);
            return true;
        } else {
            // The search uses the original text, not the lowercased copy.
            return searchSong(context, text);
        }
    }

    @Override
    public boolean isExclusive() {
        return false;
    }

    @Override
    public boolean handleText(final String text) {
        return handleCommand(context,text);
    }
    
    @Override
    public void openApp() {
        MyLog.d(tag, "open music");
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(launchPackage);
            // If no launch intent exists for launchPackage, the failure is caught and only logged;
            // no reply is spoken.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex)
        {
            MyLog.d(tag, "open music fail, no music app installed!");
        }
    }
    
    @Override
    public void onStateChanged(String strState) {

    }
        
    @Override
    public void onResultChanged(String strName) {
        // Only a non-empty name replaces spotifyPackage.
        if (!TextUtils.isEmpty(strName)) {
            spotifyPackage = strName;
        }
    }
    
    @Override
    public void setPackageName(String strName) {
        // spotifyPackage is filled here only while it is still empty, so a value set earlier by
        // onResultChanged survives later calls.
        launchPackage = strName;
        if(TextUtils.isEmpty(spotifyPackage)) {
            spotifyPackage = strName;
        }
    }

    public void playNextSong() {
        MyLog.i(tag, "nextSong");
        SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_NEXT);
    }
    
    public void playPreviousSong() {
        MyLog.i(tag, "preSong");
        SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

}
