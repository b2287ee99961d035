package asr;

import android.content.Context;

import com.sellator.aispeech.log.MyLog;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The last handled texts with their category and time, one JSON object a line in
 * filesDir/asr_stack (the newest 20), so that a short follow-up ("下一个") can reuse the category
 * of the text before it.
 */
public class AsrStackStore {
    private static final int MAX_RECORDS = 20;
    private static AsrStackStore instance;
    private final File file;
    private final List<String> records = new ArrayList<>();

    private AsrStackStore(Context context) {
        file = new File(context.getFilesDir(), "asr_stack");
        try {
            if (file.exists()) {
                records.addAll(FileUtils.readLines(file, "UTF-8"));
            }
        } catch (Exception e) {
            MyLog.e("AsrStackStore", "read: " + e);
        }
    }

    public static synchronized void init(Context context) {
        getInstance(context);
    }

    public static synchronized AsrStackStore getInstance(Context context) {
        if (instance == null) {
            instance = new AsrStackStore(context.getApplicationContext());
        }
        return instance;
    }

    /** {"text", "category", "time"} of the newest record, or null. */
    public synchronized String getLastRecord() {
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }

    public synchronized void addRecord(String text, long category) {
        try {
            JSONObject record = new JSONObject().put("text", text).put("category", category)
                    .put("time", System.currentTimeMillis());
            records.add(record.toString());
            while (records.size() > MAX_RECORDS) {
                records.remove(0);
            }
            FileUtils.writeLines(file, "UTF-8", records);
        } catch (Exception e) {
            MyLog.e("AsrStackStore", "write: " + e);
        }
    }
}
