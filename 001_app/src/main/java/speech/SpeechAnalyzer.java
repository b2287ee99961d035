package speech;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.log.MyLog;

/**
 * The router's step for questions (category bits 0x80 and 0x10): weather questions go to
 * WeatherService, stock questions to StockService, any other to InteractService. It also runs the
 * web search that the weather and stock cards fall back to. The services are targeted by name, so
 * this class compiles apart from them.
 */
public class SpeechAnalyzer {
    private static final String TAG = "SpeechAnalyzer";
    private static final String WEATHER_SERVICE = "com.sellator.aispeech.analyze.weather.WeatherService";
    private static final String STOCK_SERVICE = "com.sellator.aispeech.analyze.stock.StockService";
    private static final String INTERACT_SERVICE = "com.sellator.aispeech.analyze.interact.InteractService";
    private static final String[] WEATHER_WORDS = {"天气", "气温", "温度", "下雨", "下雪", "带伞", "洗车", "雾霾"};
    /** The words StockService.queryStock acts on. */
    private static final String[] STOCK_WORDS = {"股票", "股价", "上证指数", "深证成指", "创业板指数"};

    private final Context context;

    private SpeechAnalyzer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** It keeps nothing but the context, so each caller gets its own. */
    public static SpeechAnalyzer getInstance(Context context) {
        return new SpeechAnalyzer(context);
    }

    public boolean analyzeAsr(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        Intent intent;
        if (containsAny(text, WEATHER_WORDS)) {
            intent = new Intent().setClassName(context, WEATHER_SERVICE).putExtra("asr.weather.query", text);
        } else if (containsAny(text, STOCK_WORDS)) {
            intent = new Intent().setClassName(context, STOCK_SERVICE).putExtra("asr.stock.query", text);
        } else {
            intent = new Intent().setClassName(context, INTERACT_SERVICE).putExtra("asr.interact.query", text);
        }
        MyLog.d(TAG, "question to " + intent.getComponent().getShortClassName());
        context.startService(intent);
        return true;
    }

    /** Hands the text to the device's web search; false when no app offers one. */
    public boolean searchOnWeb(String text) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            MyLog.e(TAG, "no web search: " + e);
            return false;
        }
    }

    private static boolean containsAny(String text, String[] words) {
        for (String word : words) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
