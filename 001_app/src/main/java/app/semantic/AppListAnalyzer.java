package app.semantic;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The analyzers of one kind of app (story, education, shopping, ...): the apps they know (package
 * and spoken name), and the step the router calls. That step picks the app (one named in the text,
 * else the one in front if of this kind, else the user's default, else the first installed) and
 * opens it: with the rest of the text as a search (ACTION_SEARCH with SearchManager.QUERY) where
 * the app takes one, else its launcher.
 */
public abstract class AppListAnalyzer {
    protected final Context context;
    private final LinkedHashMap<String, String> apps = new LinkedHashMap<>();
    private final String defaultKey;
    private final String[] fillers;

    /** packagesAndNames: package, name, package, name, ...; fillers are cut from the search words. */
    protected AppListAnalyzer(Context context, String defaultKey, String[] fillers, String... packagesAndNames) {
        this.context = context;
        this.defaultKey = defaultKey;
        this.fillers = fillers;
        for (int i = 0; i + 1 < packagesAndNames.length; i += 2) {
            apps.put(packagesAndNames[i], packagesAndNames[i + 1]);
        }
    }

    public boolean checkCategory(String packageName) {
        return !TextUtils.isEmpty(packageName) && apps.containsKey(packageName);
    }

    public ArrayList getPackageNames() {
        return new ArrayList<>(apps.keySet());
    }

    /** Package to spoken name. */
    public HashMap getAppNameMap() {
        return new HashMap<>(apps);
    }

    protected String pickApp(String topApp, String text) {
        for (String pkg : apps.keySet()) {
            if (text.contains(apps.get(pkg)) && BaseUtils.checkPackageInstalled(context, pkg)) {
                return pkg;
            }
        }
        if (checkCategory(topApp)) {
            return topApp;
        }
        String preferred = defaultKey == null ? null
                : new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).load(context, defaultKey, "");
        if (!TextUtils.isEmpty(preferred) && BaseUtils.checkPackageInstalled(context, preferred)) {
            return preferred;
        }
        for (String pkg : apps.keySet()) {
            if (BaseUtils.checkPackageInstalled(context, pkg)) {
                return pkg;
            }
        }
        return null;
    }

    /** The text without the app names and the filler words: what to look for. */
    protected String searchWords(String text) {
        String words = text;
        for (String name : apps.values()) {
            words = words.replace(name, "");
        }
        for (String filler : fillers) {
            words = words.replace(filler, "");
        }
        return words.trim();
    }

    /** Opens the app at its search for the words, or at its start when it has none or words is empty. */
    protected boolean openApp(String pkg, String words) {
        if (!TextUtils.isEmpty(words)) {
            Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(pkg)
                    .putExtra(SearchManager.QUERY, words).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (search.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(search);
                return true;
            }
        }
        return BaseUtils.openAppPure(context, pkg, null);
    }

    public boolean analyzeAsr(String topApp, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String pkg = pickApp(topApp, text);
        return pkg != null && openApp(pkg, searchWords(text));
    }
}
