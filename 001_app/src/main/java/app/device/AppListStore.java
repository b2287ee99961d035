/*
 * Looks up stored app entries by type, reading a preferences file where each key is an app entry
 * and its Long value is that entry's type.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AppListStore {

    /**
     * Returns the keys whose stored value equals appType, in the map's iteration order; an empty
     * file gives an empty list. Each value is unboxed from Long for the comparison.
     */
    public static List getAppsByValue(Context context, long appType) {
        SharedPreferences sp = context.getSharedPreferences("com.sellator.aispeech.open.applist", 0);
        Map allContents = sp.getAll();
        List list = new ArrayList();
        Set<Map.Entry<String, Long>> set = allContents.entrySet();
        Iterator<Map.Entry<String, Long>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            String key = entry.getKey();
            if (entry.getValue() == appType) {
                list.add(key);
            }
        }
        return list;
    }
}
