package com.sellator.aispeech.analyze.weather;

import static com.sellator.aispeech.analyze.StandInServers.shown;
import static com.sellator.aispeech.analyze.StandInServers.spoken;
import static com.sellator.aispeech.analyze.StandInServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sellator.aispeech.analyze.StandInServers;
import com.sellator.aispeechgl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.List;
import java.util.Locale;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers().serve(new WeatherServer(new File("stubs/weatherserver/forecasts.txt")),
                WeatherServer.PATH);
        ShadowSettings.setCanDrawOverlays(true);
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private void ask(String question) {
        Robolectric.buildService(WeatherService.class, new Intent().putExtra("asr.weather.query", question))
                .create().startCommand(0, 1);
    }

    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void questionShowsTheCardOfTheCityAndDayAndSpeaksIt() throws Exception {
        ask("明天北京天气怎么样");
        waitFor(() -> !shown().isEmpty());
        View card = shown().get(0);
        assertEquals("北京", text(card, R.id.weather_city));
        assertEquals("明天", text(card, R.id.day0));
        assertEquals("多云", text(card, R.id.day0_weather_info));
        assertEquals("0℃/11℃", text(card, R.id.day0_weather_temp));
        assertEquals("北京明天多云，气温0到11℃，北风2级", spoken());

        ask("今日广州天气怎么样"); // 今日 is today, not part of the city
        assertTrue(spoken().startsWith("广州"));
    }

    @Test
    public void rainQuestionGetsAdviceAndNoDayGetsTheFourDayCard() throws Exception {
        ask("上海天气会下雨吗");
        waitFor(() -> !shown().isEmpty());
        View card = shown().get(0);
        assertEquals("中雨", text(card, R.id.day1_weather_info));
        assertEquals("晴", text(card, R.id.day3_weather_info));
        assertEquals("今天天气不错，不用带伞，也可以洗洗您的爱车。", spoken());
    }

    @Test
    public void unknownCitySpeaksTheFailureInChinaAndSearchesTheWebElsewhere() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ask("明天火星天气怎么样");
        assertEquals("抱歉,天气查询失败!", spoken());

        Locale.setDefault(Locale.US);
        ask("明天火星天气怎么样");
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent search = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("明天火星天气怎么样", search.getStringExtra("query"));
        assertTrue(shown().isEmpty());
    }
}
