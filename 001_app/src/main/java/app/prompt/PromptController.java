/*
 * Supplies short prompt messages picked at random, optionally filtered by the category of the
 * foreground app. init first refreshes the cached prompt package from assets when the versions
 * call for it, then parses a JSON prompt list, named by a localized resource, into prompts. The
 * selection methods fill the shared selectedMessages list and return it, and one instance is
 * shared through getInstance.
 */
package app.prompt;

import android.content.Context;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.DynamicLiveController;
import com.sellator.aispeech.analyze.video.VideoJarController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.sylelin.LanguageController;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.update.UpdateInfo;
import com.sellator.aispeech.update.UpdateInfoProvider;
import com.sellator.aispeechgl.R;

import chat.AppCategoryChecker;
import app.device.SystemIntents;
import app.device.ZipExtractor;
import app.tvmanager.AidlController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromptController {
    private static final String TAG = "PromptController";
    private static PromptController m_pc = null;
    private Context context;
    /**
     * Holds the PromptItem entries from the last load of the prompt file; the list stays empty
     * until init has loaded one.
     */
    private ArrayList prompts;
    /**
     * Holds the message strings from the most recent selection call. This same list object is
     * returned to callers and is cleared at the start of the next selection.
     */
    private ArrayList selectedMessages;
    private String locale = null;
    private String promptFile = "prompt_en";
    private String cacheDir;

    String channelId = null;
    private boolean customFlag = false;
    private boolean sceneMsgEnabled = false;

    private PromptController(Context context) {
        this.context = context;
        this.prompts = new ArrayList();
        this.selectedMessages = new ArrayList();
        this.channelId = BaseUtils.getChannelID(this.context);
        this.cacheDir = context.getCacheDir().getAbsolutePath() + File.separator;

        try {
            SharedPrefsCtl sfc = new SharedPrefsCtl("com.sellator.aispeech.setting");
            // The flag keeps its false default unless the setting was stored; a failure while
            // reading preferences is printed and also leaves it false.
            if (sfc.contains(this.context, "promptSceneMsg")) {
                this.sceneMsgEnabled = sfc.load(this.context, "promptSceneMsg", false);
            }

            MyLog.d(TAG, "promptSceneMsg," + sceneMsgEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins lines with no separator, so line breaks vanish. A missing or unreadable file gives an
     * empty string, and an error partway through gives what was read before it.
     */
    private String readFile(String filename) {
        String ret = "";
        BufferedReader reader = null;

        try {
            FileInputStream fis = new FileInputStream(filename);

            InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
            reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                ret += line;
            }
            reader.close();
            fis.close();
            isr.close();
        } catch (IOException e) {
            // return whatever was read so far
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Maps an app name to a category bit by asking each checker in turn, and the first match wins:
     * an app accepted by both the live and video checks gets 4. Empty names and unmatched apps get
     * 0.
     */
    private long getCategory(String app) {
        if (TextUtils.isEmpty(app)) {
            return 0;
        }

        if (DynamicLiveController.getInstance(context).checkCategory(app)) {
            return 4;
        }

        if (VideoJarController.getInstance(context).checkCategory(this.context, app)) {
            return 8;
        }

        if (AppCategoryChecker.getInstance(this.context).checkCategory(app)) {
            return 0x8000;
        }

        return 0;
    }

    /**
     * Creation is synchronized, and the Context from the first call is kept for the life of the
     * instance.
     */
    public static PromptController getInstance(Context context) {
        synchronized (PromptController.class) {
            if (m_pc == null) {
                m_pc = new PromptController(context);
            }
        }

        return m_pc;
    }

    private synchronized static void updatePromptData(Context context, boolean overwrite) {
        try {
            MyLog.d(TAG, "initialPrompt");
            String cacheDir = context.getCacheDir().getAbsolutePath() + File.separator;
            // version
            long localVer = 0;
            int localMinAiVer = 0;
            long newVer = 0;
            // 読取local
            UpdateInfo localInfo = null;
            // The cached descriptor records what was last extracted. If it yields null, localVer
            // stays 0 and the refresh below runs.
            localInfo = UpdateInfoProvider.getUpdateInfoLocal(cacheDir + "prompt_update.xml");
            if (localInfo != null) {
                localVer = BaseUtils.parseString2Long(localInfo.getVersion());
                String minAiVer = localInfo.getMinAiVersion();
                if (!TextUtils.isEmpty(minAiVer)) {
                    // Dots are dropped before parsing, so a minimum of 1.2.3 compares as 123.
                    minAiVer = minAiVer.replace(".", "");
                }
                localMinAiVer = BaseUtils.parseString2Int(minAiVer);
            }

            String filename = "prompt.data";
            // 読取asset
            UpdateInfo updateInfo = UpdateInfoProvider
                    .getUpdateInfo(context.getAssets().open("prompt_update.xml"));
            if (updateInfo != null) {
                newVer = BaseUtils.parseString2Long(updateInfo.getVersion());
                filename = updateInfo.getUrl();
            }
            String appVer = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            int ver = BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(appVer));
            // Re-extraction runs when forced, when the app version is below the package's minimum,
            // when the bundled package is newer than the cached one, or when no valid cached
            // version exists. For example, cached version 5 and bundled version 6 trigger it.
            if (overwrite || ver < localMinAiVer || newVer > localVer || localVer <= 0) {
                MyLog.d(TAG, "recover semantic package");
                String srcFilename = filename.substring(filename.lastIndexOf('/') + 1);
                SystemIntents.copyAssetFile(context, srcFilename, cacheDir + "assets/", true);
                // 解凍ファイル
                ZipExtractor.extract(cacheDir + "assets/" + srcFilename, cacheDir);
                // The descriptor is replaced only after extraction. An exception during the copy
                // or unzip therefore leaves the old file in place, and the same comparison
                // triggers a refresh on the next run.
                BaseUtils.deleteFile(cacheDir + "prompt_update.xml");
                Thread.sleep(1000);
                SystemIntents.copyAssetFile(context, "prompt_update.xml", cacheDir, true);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses plain hex digits with no prefix. Each character shifts the total left four bits and
     * adds its digit value; lower-case a to f are mapped from their offset above '0', so 'a' gives
     * 49 minus 39, which is 10. For "1f" the total goes from 1 to 16+15=31; an empty string gives
     * 0 and any other character throws.
     */
    private long parseHex(String str) {

        if (str == null) {
            throw new NumberFormatException("null");
        }
        long result = 0;
        str = str.toLowerCase();
        byte data[] = str.getBytes();

        for (int i = 0; i < data.length; i++) {
            result <<= 4;
            int value = (byte) (data[i] - '0');
            if (value > 9)
                value = (byte) (value - 39);
            if (value > 15 || value < 0) {
                throw new NumberFormatException("For input string '" + str);
            }
            result += value;

        }
        return result;
    }

    private long parseHexCategory(String str) {
        if (str == null) {
            throw new NumberFormatException("null");
        }
        str = str.toLowerCase();
        if (str.startsWith("0x")) {
            str = str.substring(2);
        }

        // Sixteen digits fill all 64 bits, so ffffffffffffffff parses to -1; longer input would
        // shift digits out and is rejected.
        if (str.length() > 16) {
            throw new NumberFormatException(
                    "For input string '" + str + "' is to long");
        }
        return parseHex(str);
    }

    /**
     * Returns true when the file is empty or missing, leaving prompts unchanged, and when every
     * entry parses. A malformed entry or category throws partway, which leaves prompts holding the
     * entries read before it and makes the method return false.
     */
    private boolean loadPromptList() {
        boolean ret = false;

        String content = this.readFile(this.cacheDir + this.promptFile);
        JSONObject json;
        PromptItem item;

        try {
            if (!TextUtils.isEmpty(content)) {
                json = new JSONObject(content);
                JSONArray array = json.getJSONArray("promptlist");
                JSONObject obj;

                this.prompts.clear();
                for (int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);

                    item = new PromptItem();
                    item.name = obj.getString("name");
                    item.msg = obj.getString("msg");
                    item.type = obj.getString("type");
                    // Categories are hex strings with an optional 0x prefix, such as 0x8000, and
                    // match the values that getCategory returns.
                    item.category = parseHexCategory(obj.getString("category"));
                    item.language = obj.getString("language");

                    this.prompts.add(item);
                }
            }
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public ArrayList getSelectedMessages() {
        return this.selectedMessages;
    }

    public ArrayList getPromptsForCurrentApp(int number) {
        if (!this.sceneMsgEnabled) {
            return getRandomPrompts(number);
        }

        String app = AidlController.getInstance(context).getTopActivity();
        if (TextUtils.isEmpty(app)) {
            // topactivity取れない場合はtoppackageで判断
            app = BaseUtils.getTopApp(this.context);
        }
        // Unmatched or unknown apps get category 0, so only prompts stored with category 0 are
        // chosen for them.
        long category = getCategory(app);

        return getPromptsByCategory(number, category);
    }

    /**
     * Compares categories by exact equality, not by bit overlap. Returns null, with
     * selectedMessages empty, when no prompts are loaded or none match. Otherwise it draws
     * min(number, matches) distinct messages: number 5 with 3 matches gives 3.
     */
    public ArrayList getPromptsByCategory(int number, long category) {
        int idx;

        MyLog.d(TAG, "category:0x" + Long.toHexString(category));
        this.selectedMessages.clear();
        int nCount = this.prompts.size();
        if (nCount < 1) {
            return null;
        }

        PromptItem item;
        ArrayList promptArray = new ArrayList();
        for (int i = 0; i < nCount; i++) {
            try {
                item = (PromptItem) this.prompts.get(i);
                if (category == item.category) {
                    promptArray.add(item);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        int count = promptArray.size();
        if (count < 1) {
            return null;
        }

        int length = Math.min(number, count);
        ArrayList indexs = new ArrayList();
        for (int j = 0; j < length; ++j) {
            try {
                // A repeated index makes the loop sleep 10 ms and undo the increment, so it keeps
                // drawing until it finds an unused index. Any exception ends selection early with
                // the messages gathered so far.
                idx = BaseUtils.getRamValue(count);
                if (!indexs.contains(idx)) {
                    item = (PromptItem) promptArray.get(idx);
                    this.selectedMessages.add(item.msg);
                    indexs.add(idx);
                } else {
                    Thread.sleep(10);
                    --j;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }

        return this.selectedMessages;
    }

    /**
     * Uses the same drawing scheme as getPromptsByCategory, but over all loaded prompts, and
     * returns null only when none are loaded.
     */
    public ArrayList getRandomPrompts(int number) {
        int idx;

        this.selectedMessages.clear();
        int nCount = this.prompts.size();
        if (nCount < 1) {
            return null;
        }
        int length = Math.min(number, nCount);

        ArrayList indexs = new ArrayList();
        for (int j = 0; j < length; ++j) {
            try {
                idx = BaseUtils.getRamValue(nCount);
                if (!indexs.contains(idx)) {
                    PromptItem item = (PromptItem) this.prompts.get(idx);
                    this.selectedMessages.add(item.msg);
                    indexs.add(idx);
                } else {
                    Thread.sleep(10);
                    --j;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
        }
        return this.selectedMessages;
    }

    /**
     * Must run before the selection methods, which return null while prompts is empty. A
     * non-forced refresh runs first so that the prompt file can exist in the cache before it is
     * read.
     */
    public void init() {
        this.locale = Locale.getDefault().toString();
        MyLog.d(TAG, "locale:" + this.locale);

        updatePromptData(this.context, false);

        String prompt = LanguageController.getInstance(this.context).getResString(R.string.asr_prompt_file);
        if (!TextUtils.isEmpty(prompt)) {
            MyLog.d(TAG, "prompt," + prompt);
            this.promptFile = prompt;

            // 読込prompt
            loadPromptList();
        } else {
            MyLog.d(TAG, "init prompt error!");
        }

    }

    public void setCustomFlag(boolean flag) {
        this.customFlag = flag;
    }

}
