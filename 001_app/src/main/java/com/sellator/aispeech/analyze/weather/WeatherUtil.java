package com.sellator.aispeech.analyze.weather;

import android.content.Context;

import com.sellator.aispeech.log.MyLog;

import org.json.JSONArray;
import org.json.JSONObject;

import tts.HttpResponseReader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Gets the forecast of the city a question names (or of the last city asked) from the weather
 * server, and keeps it for the card: the days, the city and the temperature now.
 */
public class WeatherUtil {
    private static final String TAG = "WeatherUtil";
    private static final String FORECAST_URL = "http://gw.weather.service.example/weather/1.0/forecast/";
    private static final String[] DAY_WORDS = {"今天", "明天", "后天", "大后天"};
    /** Everything in a weather question that is not the city. */
    private static final String NOT_CITY = "今天|今日|明天|明日|大后天|后天|天气预报|天气|怎么样|如何|会不会|会|下雨|下雪"
            + "|吗|呢|的|气温|温度|多少度|多少|需要|要|带伞|适合|可以|洗车|雾霾|查一下|查询|告诉我|[\\p{P}\\s]";

    private static WeatherUtil instance;
    private ArrayList<WeatherInfo> weatherInfoList = new ArrayList<>();
    private String cityName = "";
    private String tempNow = "";

    public static synchronized WeatherUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherUtil();
        }
        return instance;
    }

    /**
     * JSON {"weather": the report to speak, "dayIndex": 0 today to 3, or -1 when the question names
     * no day}, or null when no city is known or the server has no forecast for it.
     */
    public String getWeatherInfoWithAsrText(String text) {
        int dayIndex = dayIndexOf(text);
        String city = text.replaceAll(NOT_CITY, "");
        if (city.isEmpty()) {
            city = cityName;
        }
        if (city.isEmpty()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(FORECAST_URL + "?city="
                    + URLEncoder.encode(city, "UTF-8")).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                MyLog.e(TAG, "no forecast for " + city);
                return null;
            }
            JSONObject reply = new JSONObject(HttpResponseReader.readString(conn));
            JSONArray days = reply.getJSONArray("forecast");
            ArrayList<WeatherInfo> list = new ArrayList<>();
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                WeatherInfo info = new WeatherInfo();
                info.description = day.getString("weather");
                info.tempL = "低温 " + day.getString("temp_low") + "℃";
                info.tempH = "高温 " + day.getString("temp_high") + "℃";
                info.week = day.getString("week");
                list.add(info);
            }
            int index = Math.max(dayIndex, 0);
            JSONObject asked = days.getJSONObject(index);
            synchronized (this) {
                weatherInfoList = list;
                cityName = reply.getString("city");
                tempNow = reply.getString("temp_now") + "℃";
            }
            String report = cityName + DAY_WORDS[index] + asked.getString("weather") + "，气温"
                    + asked.getString("temp_low") + "到" + asked.getString("temp_high") + "℃，"
                    + asked.getString("wind");
            JSONObject result = new JSONObject();
            result.put("weather", report);
            result.put("dayIndex", dayIndex);
            return result.toString();
        } catch (Exception e) {
            MyLog.e(TAG, "forecast failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static int dayIndexOf(String text) {
        if (text.contains("大后天")) {
            return 3;
        } else if (text.contains("后天")) {
            return 2;
        } else if (text.contains("明天") || text.contains("明日")) {
            return 1;
        } else if (text.contains("今天")) {
            return 0;
        }
        return -1;
    }

    public synchronized ArrayList<WeatherInfo> getWeatherInfoList() {
        return weatherInfoList;
    }

    public synchronized String getCityName() {
        return cityName;
    }

    public synchronized String getTempNow() {
        return tempNow;
    }
}
