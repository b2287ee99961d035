/*
 * Answers a spoken weather query and shows the result as a floating card. onStartCommand passes
 * the query text to queryWeather, which runs FetchWeatherTask to get the weather through
 * WeatherUtil off the main thread. handleResult then speaks a reply through the synthesizer
 * service, removes any old card and shows either a four-day card or a single-day card. The show
 * methods share the window manager, the card views, their layout params and the static dismissed
 * flag with messageHandler and with countdownTask. countdownTask removes the card and stops the
 * service when its seconds run out. Without overlay permission, two copies of the card are
 * re-added in turn until message 2 sets dismissed.
 */
package com.sellator.aispeech.analyze.weather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import speech.SpeechAnalyzer;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeechgl.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.authorize.AuthorizeManager;

public class WeatherService extends Service {
    /**
     * Static, so the static getLogTag can return it to the inner task class.
     */
    private static String logTag = WeatherService.class.getSimpleName();

    /**
     * Set only inside the show methods, so it stays null until a card has been shown.
     */
    WindowManager windowManager = null;
    LinearLayout weatherCard = null;
    /**
     * Created only when overlay permission is missing, as the second card that messages 1 and 3
     * re-add in turn.
     */
    LinearLayout secondaryCard = null;
    /**
     * Copies of the main card's params, kept so that messages 1 and 3 can re-add each card with
     * the same window settings.
     */
    WindowManager.LayoutParams cardParams = null;
    WindowManager.LayoutParams secondaryParams = null;
    private Context appContext;

    Handler uiHandler;
    /**
     * Seconds left before countdownTask removes the card and stops the service. Each show method
     * resets it to max(result length / 4 + 5, 15).
     */
    int countdown = 15;

    /**
     * Milliseconds between two re-adds of the same card. The secondary card starts half of this
     * (1750 ms) after the show, so the two cards take turns.
     */
    private int displayDuration = 3500;
    /**
     * Static, so it is shared by every instance of the service. While it is true, messages 1 and 3
     * do not reschedule themselves, which ends both re-add loops.
     */
    private static boolean dismissed = false;

    /**
     * Runs on the main looper once a second. With countdown at 15, the sixteenth run makes it -1,
     * so the card goes away about 16 seconds after it is shown.
     */
    Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            countdown--;
            // The next run is posted before the check. When time is up, removeCallbacks below
            // cancels that run, so the task stops there.
            uiHandler.postDelayed(countdownTask, 1000);
            if (countdown < 0) {
                uiHandler.removeCallbacks(countdownTask);
                removeCardView();
                stopSelf();
            }
        }
    };

    WeatherUtil weatherUtil;
    private String mText;

    // Without overlay permission the two cards are re-added in turn to keep the weather on screen.
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 1 re-adds the main card, 3 re-adds the secondary card, and 2 ends
            // both loops and removes the secondary card.
            int what = msg.what;
            switch (what) {
                case 1:
                    if (!isDismissed()) {
                        try {
                            if (windowManager != null && weatherCard != null) {
                                // Adding a view that is already attached throws, so an attached
                                // card is removed before it is added again.
                                if (weatherCard.isAttachedToWindow()) {
                                    windowManager.removeView(weatherCard);
                                    windowManager.addView(weatherCard, cardParams);
                                } else {
                                    windowManager.addView(weatherCard, cardParams);
                                }
                                weatherCard.bringToFront();
                            }
                        } catch (Exception e) {

                        }
                        // Rescheduled even when the add above threw, so a failed add is tried
                        // again on the next cycle.
                        messageHandler.sendEmptyMessageDelayed(1, displayDuration);
                    }
                    break;
                case 2:
                    // Pending re-adds are dropped first, and the flag is set so that any later 1
                    // or 3 returns without rescheduling. Only the secondary card is removed here;
                    // callers remove the main card themselves.
                    messageHandler.removeMessages(1);
                    messageHandler.removeMessages(3);
                    setDismissed(true);
                    if (windowManager != null && secondaryCard != null) {
                        try {
                            windowManager.removeView(secondaryCard);
                        } catch (Exception e) {

                        }
                        secondaryCard = null;
                    }
                    break;
                case 3:
                    if (!isDismissed()) {
                        try {
                            if (windowManager != null && secondaryCard != null) {
                                if (secondaryCard.isAttachedToWindow()) {
                                    windowManager.removeView(secondaryCard);
                                    windowManager.addView(secondaryCard, secondaryParams);
                                } else {
                                    windowManager.addView(secondaryCard, secondaryParams);
                                }
                                secondaryCard.bringToFront();
                            }
                        } catch (Exception e) {

                        }
                        messageHandler.sendEmptyMessageDelayed(3, displayDuration);
                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Started only through onStartCommand; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        MyLog.d(logTag, "onCreate");
        super.onCreate();
        appContext = this;
        weatherUtil = WeatherUtil.getInstance(this);
        weatherCard = null;
        windowManager = null;
        // Bound to the main looper, so countdownTask and its view removal run on the UI thread.
        uiHandler = new Handler(getMainLooper());
    }

    @Override
    public void onDestroy() {
        MyLog.d(logTag, "onDestroy");
        super.onDestroy();
        try {
            if (weatherCard != null) {
                // sendEmptyMessage only queues message 2, so it runs after this method returns.
                // The main card is removed right away below.
                messageHandler.sendEmptyMessage(2);
                windowManager.removeView(weatherCard);
                weatherCard = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for empty text. Otherwise it returns true as soon as the task starts, not when
     * the weather is found.
     */
    public boolean queryWeather(String text) {
        MyLog.d(logTag, "raw text:" + text);
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // The task reads this field when it runs, and handleResult and speakWeather read it later.
        // It is not a copy taken here.
        mText = text;

        new FetchWeatherTask().execute();
        return true;
    }

    /**
     * doInBackground runs on a worker thread; onPostExecute runs handleResult on the main thread,
     * where the views are changed.
     */
    public class FetchWeatherTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // Not passed through the execute arguments, which stay empty; the query comes from
            // mText.
            String weather = weatherUtil.getWeatherInfoWithAsrText(mText);

            return weather;
        }

        @Override
        protected void onPostExecute(String data) {
            handleResult(data);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected void reportProgress(Integer... values) {
        }

        /**
         * A JSON reply gives the spoken text under "weather" and the day under "dayIndex". If
         * parsing fails, the raw string is used and dayIndex stays -1, so the four-day card is
         * shown. If "weather" parses but "dayIndex" does not, the parsed text is kept and dayIndex
         * stays -1.
         */
        protected void handleResult(String data) {
            if (!TextUtils.isEmpty(data)) {
                int dayIndex = -1;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    data = jsonObject.getString("weather");
                    dayIndex = jsonObject.getInt("dayIndex");
                } catch (JSONException e) {
                }
                // Speech is sent first, then the old card is removed before the new one is added,
                // so only one main card is on screen.
                speakWeather(data);
                removeCardView();
                showWeather(data, dayIndex);
            } else {
                // An empty result produces no card. It speaks a failure line when web search is
                // disabled, and otherwise hands the original query to web search.
                if (AuthorizeManager.getInstance(appContext).isWebSearchDisabled()) {
                    SystemUtils.sendAudioTextToSynthesizerService(appContext,
                            "抱歉,天气查询失败!");
                } else {
                    MyLog.d(getLogTag(), "get result from web search");
                    SpeechAnalyzer.getInstance(appContext).searchOnWeb(mText);
                }

            }
        }
    }

    /**
     * Speaks canned advice for rain, umbrella or car-washing questions, and the fetched text for
     * all other queries.
     */
    private void speakWeather(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        String day = "今天";
        // The word for "the day after tomorrow" is tested before "the day after" because it
        // contains it. If both tests were swapped, that query would be labeled as only two days
        // ahead.
        if (mText.contains("明天") || mText.contains("明日")) {
            // 明天、明日
            day = "明天";
        } else if (mText.contains("大后天")) {
            // 大后天
            day = "大后天";
        } else if (mText.contains("后天")) {
            // 后天
            day = "后天";
        }
        // The first match in the weather text wins, in this order: rain, snow,
        // hail/haze/sand/dust, then sunny/cloudy. For example, an umbrella question with snow in
        // the data speaks the snow line. If no keyword matches, it falls through and speaks the
        // full text.
        if (!TextUtils.isEmpty(mText) && (mText.contains("雨") || mText.contains("带伞") || mText.contains("洗车"))) {
            if (data.contains("雨")) {
                SystemUtils.sendAudioTextToSynthesizerService(appContext,
                        day + "有雨，注意带伞，不适宜洗车。");
                return;
            } else if (data.contains("雪")) {
                SystemUtils.sendAudioTextToSynthesizerService(appContext,
                        day + "有雪，注意保暖，不适宜洗车。");
                return;
            } else if (data.contains("冰雹") || data.contains("霾") || data.contains("沙") || data.contains("尘")) {
                SystemUtils.sendAudioTextToSynthesizerService(appContext,
                        day + "天气不太好，带伞没用，不适宜洗车，注意安全防护。");
                return;
            } else if (data.contains("晴") || data.contains("多云")) {
                SystemUtils.sendAudioTextToSynthesizerService(appContext,
                        day + "天气不错，不用带伞，也可以洗洗您的爱车。");
                return;
            }
        }
        SystemUtils.sendAudioTextToSynthesizerService(appContext, data);
    }

    /**
     * Runs message 2 at once before removing the view, so the re-add loops cannot put either card back.
     */
    private synchronized void removeCardView() {
        try {
            if (weatherCard != null && windowManager != null) {
                // dispatchMessage runs case 2 on this thread before returning, unlike
                // sendEmptyMessage, so both loops have already stopped when the card is removed.
                messageHandler.dispatchMessage(messageHandler.obtainMessage(2));
                windowManager.removeView(weatherCard);
                // Cleared so that later calls, such as a back press after the countdown, do
                // nothing.
                weatherCard = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent may hold both extras. The query is started first, and a cancel value under the
        // second key then removes the card and stops the service.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String text = bundle.getString("asr.weather.query");
                if (!TextUtils.isEmpty(text)) {
                    queryWeather(text);
                }
                text = bundle.getString("asr.weather");
                if (!TextUtils.isEmpty(text) && text.equals("asr.weather.cancel")) {
                    removeCardView();
                    stopSelf();
                }
            }
        }
        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    private void showWeather(String weatherResult, int dayIndex) {
        if (TextUtils.isEmpty(weatherResult)) {
            return;
        }

        // A dayIndex from the JSON reply selects the single-day card; -1 selects the four-day
        // card.
        if (dayIndex >= 0) {
            showDayWeather(dayIndex, weatherResult);
        } else {
            showTodayWeather(weatherResult);
        }
    }

    /**
     * Needs at least four entries, one for each day slot. With fewer, it returns without a card,
     * although the speech has already been sent.
     */
    private void showTodayWeather(String weatherResult) {
        ArrayList<WeatherInfo> weatherInfoList = weatherUtil.getWeatherInfoList();
        if (weatherInfoList == null || weatherInfoList.size() < 4) {
            return;
        }
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        ScreenUtils.setCustomDensity(this);

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        // canDrawOverlays exists only from API 23, so older devices are treated as allowed.
        boolean canDraw = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDraw = Settings.canDrawOverlays(this);
        }
        // Apps targeting API 26 or later must use TYPE_APPLICATION_OVERLAY, which needs the
        // permission, so without it no card is shown. Older targets fall back to TYPE_TOAST when
        // permission is missing.
        if (BaseUtils.getTargetSdkVersion(appContext) < 26) {
            if (canDraw) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            if (!canDraw) {
                MyLog.e(logTag, "overlay error!");
                return;
            }
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        params.format = PixelFormat.RGBA_8888;
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // The dim behind the card is used only with permission. Without it, the re-add loop set up
        // below keeps the card visible instead.
        if (canDraw) {
            params.dimAmount = 0.5f;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else {
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        params.gravity = Gravity.CENTER;

        int width = appContext.getResources().getDimensionPixelSize(R.dimen.px800);
        int height = appContext.getResources().getDimensionPixelSize(R.dimen.px660);
        params.width = width;
        params.height = height;

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because WindowManager supplies the layout params.
        weatherCard = (LinearLayout) inflater.inflate(R.layout.weather_view_layout, null);
        weatherCard.setFocusable(true);
        weatherCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 2 is only queued here. The main card is removed right away, and the
                // click is passed on as an audio cancel command.
                messageHandler.sendEmptyMessage(2);
                try {
                    windowManager.removeView(weatherCard);
                } catch (Exception e) {

                }
                weatherCard = null;
                SystemUtils.sendCommand(appContext, "asr.audio.cancel");
            }
        });
        weatherCard.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on both down and up. Only the down event removes the card,
                // cancels speech and stops the service.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        removeCardView();
                        SystemUtils.sendCommand(appContext, "asr.audio.cancel.synthesizer");
                        stopSelf();
                    }
                    return true;
                }
                return false;
            }
        });
        // If adding with the chosen type fails, the card is added again as TYPE_TOAST. The
        // removeView first clears any partial attach and ignores its own failure.
        try {
            windowManager.addView(weatherCard, params);
        } catch (Exception e) {
            MyLog.e(logTag, "create type_system_alert error!!");
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
            try {
                windowManager.removeView(weatherCard);
            } catch (Exception e1) {

            }
            windowManager.addView(weatherCard, params);
        }

        // today
        WeatherInfo weatherInfo = weatherInfoList.get(0);
        ((TextView) weatherCard.findViewById(R.id.weather_city)).setText(weatherUtil.getCityName());
        ((TextView) weatherCard.findViewById(R.id.day0_weather_info)).setText(weatherInfo.description);
        // Low and high temperature, joined by a slash, each with its label prefix passed to
        // deleteSpecialWord for removal. Slots 0 to 3 get entries 0 to 3 of the list.
        String temp = WordsUtils.deleteSpecialWord(weatherInfo.tempL, "低温 ") + "/" + WordsUtils.deleteSpecialWord(weatherInfo.tempH, "高温 ");
        ((TextView) weatherCard.findViewById(R.id.day0_weather_temp)).setText(temp);
        ((TextView) weatherCard.findViewById(R.id.day0_weather_temp_now)).setText(weatherUtil.getTempNow());
        ((ImageView) weatherCard.findViewById(R.id.day0_weather_icon)).setImageResource(pickWeatherIcon(weatherInfo.description));

        // next day
        weatherInfo = weatherInfoList.get(1);
        ((TextView) weatherCard.findViewById(R.id.day1_weather_info)).setText(weatherInfo.description);
        temp = WordsUtils.deleteSpecialWord(weatherInfo.tempL, "低温 ") + "/" + WordsUtils.deleteSpecialWord(weatherInfo.tempH, "高温 ");
        ((TextView) weatherCard.findViewById(R.id.day1_weather_temp)).setText(temp);
        ((ImageView) weatherCard.findViewById(R.id.day1_weather_icon)).setImageResource(pickWeatherIcon(weatherInfo.description));

        // day after the next day
        weatherInfo = weatherInfoList.get(2);
        ((TextView) weatherCard.findViewById(R.id.day2_weather_info)).setText(weatherInfo.description);
        temp = WordsUtils.deleteSpecialWord(weatherInfo.tempL, "低温 ") + "/" + WordsUtils.deleteSpecialWord(weatherInfo.tempH, "高温 ");
        ((TextView) weatherCard.findViewById(R.id.day2_weather_temp)).setText(temp);
        ((ImageView) weatherCard.findViewById(R.id.day2_weather_icon)).setImageResource(pickWeatherIcon(weatherInfo.description));

        // day weekday
        weatherInfo = weatherInfoList.get(3);
        ((TextView) weatherCard.findViewById(R.id.day3)).setText(weatherInfo.week);
        ((TextView) weatherCard.findViewById(R.id.day3_weather_info)).setText(weatherInfo.description);
        temp = WordsUtils.deleteSpecialWord(weatherInfo.tempL, "低温 ") + "/" + WordsUtils.deleteSpecialWord(weatherInfo.tempH, "高温 ");
        ((TextView) weatherCard.findViewById(R.id.day3_weather_temp)).setText(temp);
        ((ImageView) weatherCard.findViewById(R.id.day3_weather_icon)).setImageResource(pickWeatherIcon(weatherInfo.description));

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        weatherCard.measure(widthSpec, heightSpec);
        // Integer division. A 60-character result gives 60/4+5 = 20 seconds, and a 20-character
        // result gives 10, which the max below raises to 15.
        int margin = (int) (weatherResult.length() / 4 + 5);

        countdown = margin;
        countdown = Math.max(countdown, 15);
        // Any earlier countdown is cancelled first so that two chains do not count down twice as
        // fast.
        uiHandler.removeCallbacks(countdownTask);
        uiHandler.postDelayed(countdownTask, 1000);

        // Only without overlay permission: the second card is built with the same params and
        // content. Message 3 starts at 1750 ms and message 1 at 3500 ms, so a card is re-added
        // every 1750 ms.
        final boolean useDimLevel = canDraw;
        if (!useDimLevel) {
            cardParams = new WindowManager.LayoutParams();
            cardParams.copyFrom(params);

            // This copy has no click or key listener; those are only on weatherCard.
            secondaryCard = (LinearLayout) inflater.inflate(R.layout.weather_view_layout, null);

            secondaryParams = new WindowManager.LayoutParams();
            secondaryParams.copyFrom(params);

            // today
            weatherInfo = weatherInfoList.get(0);
            ((TextView) secondaryCard.findViewById(R.id.weather_city)).setText(weatherUtil.getCityName());
            ((TextView) secondaryCard.findViewById(R.id.day0_weather_info)).setText(weatherInfo.description);
            temp = WordsUtils.deleteSpecialWord(weatherInfo.tempL, "低温 ") + "/" + WordsUtils.deleteSpecialWord(weatherInfo.tempH, "高温 ");
            ((TextView) secondaryCard.findViewById(R.id.day0_weather_temp)).setText(temp);
            ((TextView) secondaryCard.findViewById(R.id.day0_weather_temp_now)).setText(weatherUtil.getTempNow());
            ((ImageView) secondaryCard.findViewById(R.id.day0_weather_icon)).setImageResource(pickWeatherIcon(weatherInfo.description));

            // next day
            weatherInfo = weatherInfoList.get(1);
            ((TextView) secondaryCard.findViewById(R.id.day1_weather_info)).setText(weatherInfo.description);
            temp = WordsUtils.deleteSpecialWord(weatherInfo.tempL, "低温 ") + "/" + WordsUtils.deleteSpecialWord(weatherInfo.tempH, "高温 ");
            ((TextView) secondaryCard.findViewById(R.id.day1_weather_temp)).setText(temp);
            ((ImageView) secondaryCard.findViewById(R.id.day1_weather_icon)).setImageResource(pickWeatherIcon(weatherInfo.description));

            // day after the next day
            weatherInfo = weatherInfoList.get(2);
            ((TextView) secondaryCard.findViewById(R.id.day2_weather_info)).setText(weatherInfo.description);
            temp = WordsUtils.deleteSpecialWord(weatherInfo.tempL, "低温 ") + "/" + WordsUtils.deleteSpecialWord(weatherInfo.tempH, "高温 ");
            ((TextView) secondaryCard.findViewById(R.id.day2_weather_temp)).setText(temp);
            ((ImageView) secondaryCard.findViewById(R.id.day2_weather_icon)).setImageResource(pickWeatherIcon(weatherInfo.description));

            // day weekday
            weatherInfo = weatherInfoList.get(3);
            ((TextView) secondaryCard.findViewById(R.id.day3)).setText(weatherInfo.week);
            ((TextView) secondaryCard.findViewById(R.id.day3_weather_info)).setText(weatherInfo.description);
            temp = WordsUtils.deleteSpecialWord(weatherInfo.tempL, "低温 ") + "/" + WordsUtils.deleteSpecialWord(weatherInfo.tempH, "高温 ");
            ((TextView) secondaryCard.findViewById(R.id.day3_weather_temp)).setText(temp);
            ((ImageView) secondaryCard.findViewById(R.id.day3_weather_icon)).setImageResource(pickWeatherIcon(weatherInfo.description));

            messageHandler.sendEmptyMessageDelayed(3, displayDuration / 2);
            messageHandler.sendEmptyMessageDelayed(1, displayDuration);
        }

        // Cleared at the end because removeCardView in handleResult has just set it. The queued
        // messages run later on this thread and will see false. An early return above leaves the
        // flag as it was.
        setDismissed(false);
    }

    /**
     * Same window setup as showTodayWeather, but with the single-day layout and only entry
     * dayIndex. dayIndex must be below the list size, or get throws.
     */
    private void showDayWeather(int dayIndex, String weatherResult) {
        ArrayList<WeatherInfo> weatherInfoList = weatherUtil.getWeatherInfoList();
        if (weatherInfoList == null || weatherInfoList.size() < 4) {
            return;
        }
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        ScreenUtils.setCustomDensity(this);

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        boolean canDraw = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDraw = Settings.canDrawOverlays(this);
        }
        if (BaseUtils.getTargetSdkVersion(appContext) < 26) {
            if (canDraw) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            if (!canDraw) {
                MyLog.e(logTag, "overlay error!");
                return;
            }
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        params.format = PixelFormat.RGBA_8888;
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (canDraw) {
            params.dimAmount = 0.5f;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else {
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        params.gravity = Gravity.CENTER;

        int width = appContext.getResources().getDimensionPixelSize(R.dimen.px800);
        int height = appContext.getResources().getDimensionPixelSize(R.dimen.px660);
        params.width = width;
        params.height = height;

        LayoutInflater inflater = LayoutInflater.from(this);
        weatherCard = (LinearLayout) inflater.inflate(R.layout.weather_day_view_layout, null);
        weatherCard.setFocusable(true);
        weatherCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    windowManager.removeView(weatherCard);
                } catch (Exception e) {

                }
                // Here the main card is removed before message 2 is queued, the reverse of the
                // four-day click handler; the end state is the same.
                messageHandler.sendEmptyMessage(2);
                weatherCard = null;
                SystemUtils.sendCommand(appContext, "asr.audio.cancel");
            }
        });
        weatherCard.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        removeCardView();
                        SystemUtils.sendCommand(appContext, "asr.audio.cancel.synthesizer");
                        stopSelf();
                    }
                    return true;
                }
                return false;
            }
        });
        try {
            windowManager.addView(weatherCard, params);
        } catch (Exception e) {
            MyLog.e(logTag, "create type_system_alert error!!");
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
            try {
                windowManager.removeView(weatherCard);
            } catch (Exception e1) {

            }
            windowManager.addView(weatherCard, params);
        }

        // day
        WeatherInfo weatherInfo = weatherInfoList.get(dayIndex);
        ((TextView) weatherCard.findViewById(R.id.weather_city)).setText(weatherUtil.getCityName());
        ((TextView) weatherCard.findViewById(R.id.day0_weather_info)).setText(weatherInfo.description);
        String temp = WordsUtils.deleteSpecialWord(weatherInfo.tempL, "低温 ") + "/" + WordsUtils.deleteSpecialWord(weatherInfo.tempH, "高温 ");
        ((TextView) weatherCard.findViewById(R.id.day0_weather_temp)).setText(temp);
        ((TextView) weatherCard.findViewById(R.id.day0_weather_temp_now)).setText(weatherUtil.getTempNow());
        ((ImageView) weatherCard.findViewById(R.id.day0_weather_icon)).setImageResource(pickWeatherIcon(weatherInfo.description));
        ((TextView) weatherCard.findViewById(R.id.detail)).setText("    " + weatherResult);

        // The label comes from the result text, not from the query as in speakWeather, with the
        // same check order for the words containing "day after".
        String day = "今天";
        if (weatherResult.contains("明天") || weatherResult.contains("明日")) {
            // 明天、明日
            day = "明天";
        } else if (weatherResult.contains("大后天")) {
            // 大后天
            day = "大后天";
        } else if (weatherResult.contains("后天")) {
            // 后天
            day = "后天";
        }
        ((TextView) weatherCard.findViewById(R.id.day0)).setText(day);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        weatherCard.measure(widthSpec, heightSpec);
        int margin = (int) (weatherResult.length() / 4 + 5);

        countdown = margin;
        countdown = Math.max(countdown, 15);
        uiHandler.removeCallbacks(countdownTask);
        uiHandler.postDelayed(countdownTask, 1000);

        final boolean useDimLevel = canDraw;
        if (!useDimLevel) {
            cardParams = new WindowManager.LayoutParams();
            cardParams.copyFrom(params);

            secondaryCard = (LinearLayout) inflater.inflate(R.layout.weather_day_view_layout, null);

            secondaryParams = new WindowManager.LayoutParams();
            secondaryParams.copyFrom(params);

            // selected day
            ((TextView) secondaryCard.findViewById(R.id.weather_city)).setText(weatherUtil.getCityName());
            ((TextView) secondaryCard.findViewById(R.id.day0_weather_info)).setText(weatherInfo.description);
            ((TextView) secondaryCard.findViewById(R.id.day0_weather_temp)).setText(temp);
            ((TextView) secondaryCard.findViewById(R.id.day0_weather_temp_now)).setText(weatherUtil.getTempNow());
            ((ImageView) secondaryCard.findViewById(R.id.day0_weather_icon)).setImageResource(pickWeatherIcon(weatherInfo.description));
            ((TextView) secondaryCard.findViewById(R.id.detail)).setText("    " + weatherResult);
            ((TextView) secondaryCard.findViewById(R.id.day0)).setText(day);

            messageHandler.sendEmptyMessageDelayed(3, displayDuration / 2);
            messageHandler.sendEmptyMessageDelayed(1, displayDuration);
        }

        setDismissed(false);
    }

    /**
     * The first matching keyword wins, so order matters. A description with both snow and rain
     * gets the sleet icon before any single check. Cloudy is tested before thunder showers, so
     * "thunder showers turning cloudy" gets the cloudy icon. Longer rain words come before the
     * shorter ones they contain. With no match, the default drawable is used.
     */
    private int pickWeatherIcon(String weatherResult) {
        if (weatherResult.contains("雪") && weatherResult.contains("雨")) {
            return R.drawable.weather_no3_7;
        } else if (weatherResult.contains("多云")) {
            return R.drawable.weather_no3_2;
        } else if (weatherResult.contains("冰雹")) {
            return R.drawable.weather_no3_6;
        } else if (weatherResult.contains("雷阵雨")) {
            return R.drawable.weather_no3_5;
        } else if (weatherResult.contains("阵雨")) {
            return R.drawable.weather_no3_4;
        } else if (weatherResult.contains("晴") && weatherResult.contains("雨")) {
            return R.drawable.weather_no3_14;
        } else if (weatherResult.contains("晴")) {
            return R.drawable.weather_no3_1;
        } else if (weatherResult.contains("暴雪")) {
            return R.drawable.weather_no3_18;
        } else if (weatherResult.contains("大雪")) {
            return R.drawable.weather_no3_17;
        } else if (weatherResult.contains("中雪")) {
            return R.drawable.weather_no3_16;
        } else if (weatherResult.contains("小雪")) {
            return R.drawable.weather_no3_15;
        } else if (weatherResult.contains("冻雨")) {
            return R.drawable.weather_no3_21;
        } else if (weatherResult.contains("冰雨")) {
            return R.drawable.weather_no3_21;
        } else if (weatherResult.contains("特大暴雨")) {
            return R.drawable.weather_no3_13;
        } else if (weatherResult.contains("大暴雨")) {
            return R.drawable.weather_no3_12;
        } else if (weatherResult.contains("暴雨")) {
            return R.drawable.weather_no3_11;
        } else if (weatherResult.contains("大雨")) {
            return R.drawable.weather_no3_10;
        } else if (weatherResult.contains("中雨")) {
            return R.drawable.weather_no3_9;
        } else if (weatherResult.contains("雨")) {
            return R.drawable.weather_no3_8;
        } else if (weatherResult.contains("阴")) {
            return R.drawable.weather_no3_3;
        } else if (weatherResult.contains("霾")) {
            return R.drawable.weather_no3_19;
        } else if (weatherResult.contains("浮尘")) {
            return R.drawable.weather_no3_31;
        } else if (weatherResult.contains("雾")) {
            return R.drawable.weather_no3_20;
        } else if (weatherResult.contains("强沙尘暴")) {
            return R.drawable.weather_no3_33;
        } else if (weatherResult.contains("沙尘暴")) {
            return R.drawable.weather_no3_22;
        } else if (weatherResult.contains("扬沙")) {
            return R.drawable.weather_no3_32;
        }

        return R.drawable.weather_default;
    }

    /**
     * Package-level access so FetchWeatherTask can log with the same tag.
     */
    static String getLogTag() {
        return logTag;
    }

    /**
     * Static accessors for the shared flag. Each instance reads and writes the same value.
     */
    private static boolean isDismissed() {
        return dismissed;
    }

    private static void setDismissed(boolean dismissed) {
        WeatherService.dismissed = dismissed;
    }
}
