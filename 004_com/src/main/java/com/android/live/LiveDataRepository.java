package com.android.live;

import android.content.Context;

import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.log.MyLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The "general" live apps, described by data: cacheDir/general_live_apps holds a JSON array of
 * {"packageName": "..."}. No file means no general apps.
 */
public class LiveDataRepository {
    private static LiveDataRepository instance;
    private Context context;
    private ArrayList<LiveDataInfo> defaultApps = new ArrayList<LiveDataInfo>();

    private LiveDataRepository(Context context) {
        this.context = context;
    }

    public static synchronized LiveDataRepository getInstance(Context context) {
        if (instance == null) {
            instance = new LiveDataRepository(context);
        }
        return instance;
    }

    /** Reads the list again; a missing or broken file leaves it empty. */
    public void refresh() {
        ArrayList<LiveDataInfo> apps = new ArrayList<LiveDataInfo>();
        File file = new File(context.getCacheDir(), "general_live_apps");
        if (file.exists()) {
            try {
                JSONArray list = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < list.length(); i++) {
                    apps.add(new LiveDataInfo(list.getJSONObject(i).getString("packageName")));
                }
            } catch (Exception e) {
                MyLog.e("LiveDataRepository", "bad general live list");
                apps.clear();
            }
        }
        defaultApps = apps;
    }

    public ArrayList<LiveDataInfo> getDefaultApps() {
        return defaultApps;
    }
}
