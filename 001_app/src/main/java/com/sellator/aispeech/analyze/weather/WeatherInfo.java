package com.sellator.aispeech.analyze.weather;

/** One day of a forecast, as the weather card shows it ("低温 3℃", "高温 12℃"). */
public class WeatherInfo {
    public String description;
    public String tempL;
    public String tempH;
    public String week;
}
