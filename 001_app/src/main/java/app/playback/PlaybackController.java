/*
 * Starts a look-back TV app for a spoken channel request. The constructor posts loadChannelId to a
 * Handler, which later fills the known package list and the launch intents of the installed ones;
 * until then, lookups find nothing. openByChannelName checks feature authorisation and then calls
 * resolvePackage. That maps the channel to a package and starts its cached launch intent, falling
 * back to the first installed known package. isPlaybackPackage tells whether a foreground package
 * counts as a look-back player.
 */
package app.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.sellator.aispeech.authorize.AuthorizeController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;

import tracker.ForegroundActivityTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaybackController {

    private static PlaybackController instance;
    private static String TAG = "PlaybackController";
    /**
     * Maps a package name to its launch Intent with FLAG_ACTIVITY_NEW_TASK. It holds only packages
     * that have a launch intent.
     */
    private HashMap channelCache;
    /**
     * All seven known packages in a fixed order, installed or not; findInstalledPackage returns
     * the first installed one in this order.
     */
    private ArrayList packageNames;
    private Context context;

    private PlaybackController(Context ctx) {
        this.context = ctx;
        this.channelCache = new HashMap();
        this.packageNames = new ArrayList();
        scheduleInit();
    }

    private String getPreferredPackage() {
        String key = null;
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (BaseUtils.checkPackageInstalled(this.context, key)) {
            return key;
        }
        return null;
    }

    /**
     * Returns null when the list is empty or none of its packages is installed.
     */
    private String findInstalledPackage() {
        String key = null;
        if (this.packageNames != null) {
            if (this.packageNames.isEmpty()) {
                return null;
            }
            for (int i = 0; i < this.packageNames.size(); i++) {
                String sName = (String) this.packageNames.get(i);
                if (BaseUtils.checkPackageInstalled(this.context, sName)) {
                    key = sName;
                    break;
                }
            }
            MyLog.d(TAG, "got installed:" + key);
        }
        return key;
    }

    public static PlaybackController getInstance(Context ctx) {
        if (instance == null) {
            // The first caller's context is kept for the instance's lifetime.
            instance = new PlaybackController(ctx);
        }
        return instance;
    }

    /**
     * Channel names containing one of the known labels map to a fixed package name. Otherwise the
     * channel id is the cache key. The cached launch of that package is started; failing that, of
     * the preferred or first installed one. True when one was started.
     */
    private boolean resolvePackage(String channelId, String channelName) {
        // The key defaults to the channel id. A channel name containing one of the four labels
        // replaces it with that label's package name.
        String key = channelId;
        if (!TextUtils.isEmpty(channelName)) {
            if (channelName.contains("木星回看")) {
                key = "com.android.v5.playback.jupiter";
            } else if (channelName.contains("金星影视")) {
                key = "com.yby.v10.mercury.tv";
            } else if (channelName.contains("恒星影视")) {
                key = "com.yby.v10.chaoneng";
            } else if (channelName.contains("鲨鱼影视")) {
                key = "com.yby.v10.shark";
            }
        }
        boolean opened = false;
        try {
            if (!TextUtils.isEmpty(key)) {
                // A key with no cached intent, or any exception from startActivity, leaves opened
                // false; the exception is swallowed.
                this.context.startActivity((Intent) this.channelCache.get(key));
                opened = true;
            }
        } catch (Exception e) {
        }
        // Without a channel name there is no fallback, and the first attempt's result is returned.
        if (TextUtils.isEmpty(channelName) || opened) {
            return opened;
        }
        // Example: channel id "5" with a name containing no label fails on the "5" key and then
        // starts the first installed known package.
        String sPackagePlayback = getPreferredPackage();
        if (TextUtils.isEmpty(sPackagePlayback)) {
            sPackagePlayback = findInstalledPackage();
        }
        try {
            if (!TextUtils.isEmpty(sPackagePlayback)) {
                this.context.startActivity((Intent) this.channelCache.get(sPackagePlayback));
                opened = true;
            }
        } catch (Exception e) {
        }
        return opened;
    }

    /** The known look-back apps, and the launch of each installed one by package. */
    private void loadChannelId() {
        BaseUtils.getChannelID(this.context);
        for (String pkg : new String[]{"com.android.v5.playback.jupiter", "com.yby.v10.mercury.tv", "com.yby.v10.chaoneng",
                "com.yby.v10.shark", "com.yby.v11.mercury.tv", "com.yby.v11.chaoneng", "com.yby.v11.shark"}) {
            this.packageNames.add(pkg);
            // getLaunchIntentForPackage returns null for a package that is not installed or has no
            // launcher entry, so only startable apps are cached. NEW_TASK is required because
            // startActivity is called from a non-Activity context.
            Intent launch = this.context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch != null) {
                this.channelCache.put(pkg, launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    private void scheduleInit() {
        try {
            // Creating a Handler needs a Looper on the calling thread. If there is none, the
            // exception is printed and the lists stay empty.
            new Handler().post(new Runnable() {
                public void run() {
                    PlaybackController.this.loadChannelId();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unknown or empty names, and any exception, give false.
     */
    public boolean isPlaybackPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName) && this.packageNames != null) {
            try {
                for (int i = 0; i < this.packageNames.size(); i++) {
                    String sName = (String) this.packageNames.get(i);
                    if (!TextUtils.isEmpty(sName) && sName.equals(packageName)) {
                        // For these six packages, the result depends on the foreground activity
                        // class rather than the name alone. The player class gives true; anything
                        // else ends in false.
                        if (sName.equals("com.yby.v10.chaoneng") || sName.equals("com.yby.v10.mercury.tv") || sName.equals("com.yby.v10.shark") || sName.equals("com.yby.v11.chaoneng") || sName.equals("com.yby.v11.mercury.tv") || sName.equals("com.yby.v11.shark")) {
                            String sTopClazz = ForegroundActivityTracker.getInstance().getTopActivity(this.context);
                            // Example: a top activity containing
                            // "com.playback.player.PBMyPlayerActivity" returns true, while one
                            // containing "LiveActivity" returns false.
                            if (!TextUtils.isEmpty(sTopClazz) && sTopClazz.contains("com.playback.player.PBMyPlayerActivity")) {
                                return true;
                            }
                            if (!TextUtils.isEmpty(sTopClazz) && (sTopClazz.contains("com.moon") || sTopClazz.contains("com.live") || sTopClazz.contains("VodActivity") || sTopClazz.contains("LiveActivity") || sTopClazz.contains("NullActivity"))) {
                                return false;
                            }
                        } else if (sName.equals(packageName)) {
                            // The remaining known package counts as soon as its name matches.
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean openByChannelName(String channelId, String name) {
        // True means the request was answered here: with a spoken notice when the feature is not
        // authorised, else by starting a look-back app. False means no such app could be started.
        boolean reHandled = true;
        MyLog.d(TAG, "openByChannelName:" + name);
        if (!AuthorizeController.getInstance(this.context).checkFeatures(33554432L)) {
            SystemUtils.sendAudioTextToSynthesizerService(this.context, "抱歉，该设备未添加电视语音回看功能");
        } else {
            reHandled = resolvePackage(channelId, name);
        }
        return reHandled;
    }

    public boolean openChannel(String name, HashMap args, String packageName) {
        // name is passed on as the channel id and packageName as the channel name.
        return openByChannelName(name, packageName);
    }
}
