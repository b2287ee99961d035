package com.sellator.aispeech.analyze.stock;

import static com.sellator.aispeech.analyze.StandInServers.shown;
import static com.sellator.aispeech.analyze.StandInServers.spoken;
import static com.sellator.aispeech.analyze.StandInServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.sellator.aispeech.analyze.StandInServers;
import com.sellator.aispeech.authorize.AuthorizeController;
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
import java.util.Locale;

import stockserver.StockServer;
import testing.Local;

@RunWith(RobolectricTestRunner.class)
public class StockServiceTest {
    private StandInServers servers;
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers().serve(new StockServer(new File("stubs/stockserver/quotes.csv")),
                StockServer.PATH);
        app = shadowOf(RuntimeEnvironment.getApplication());
        ShadowSettings.setCanDrawOverlays(true);
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        Local.reset(AuthorizeController.class);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private StockService ask(String question) {
        return Robolectric.buildService(StockService.class, new Intent().putExtra("asr.stock.query", question))
                .create().startCommand(0, 1).get();
    }

    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void stockQuestionShowsTheQuoteCardAndSpeaksIt() throws Exception {
        ask("茅台股价多少");
        waitFor(() -> !shown().isEmpty());
        View card = shown().get(0);
        assertEquals("贵州茅台(600519)", text(card, R.id.stock_name));
        assertTrue(text(card, R.id.stock_time).endsWith("交易中"));
        assertEquals("1452.30", text(card, R.id.day0_stock_price));
        assertEquals("+13.80", text(card, R.id.day0_stock_price_dif));
        assertEquals(Color.RED, ((TextView) card.findViewById(R.id.day0_stock_price)).getCurrentTextColor());
        assertEquals("2.35万手", text(card, R.id.day0_deal_volume));
        assertEquals("34.01亿元", text(card, R.id.day0_deal_amount));
        assertEquals("贵州茅台,当前价格1452.30,今日最高价1458.00,今日最低价1436.20",
                spoken());
    }

    @Test
    public void indexWordingMapsToTheIndexAndIsSpokenAsOne() throws Exception {
        ask("深圳成指股票指数");
        waitFor(() -> !shown().isEmpty());
        View card = shown().get(0);
        assertEquals("深证成指(399001)", text(card, R.id.stock_name));
        assertEquals("深证成指,当前指数10850.33,今日最高10890.27,今日最低10790.11",
                spoken());
    }

    /** Unlicensed (the start state) the name goes to web search; licensed, set in test code, it apologises. */
    @Test
    public void unknownStockSearchesTheWebAndWhenLicensedSpeaksTheFailure() throws Exception {
        assertFalse(ask("今天天气怎么样").queryStock("今天天气怎么样"));
        ask("火星股票多少钱");
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent search = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("火星股票多少钱", search.getStringExtra("query"));
        assertTrue(shown().isEmpty());

        AuthorizeController licence = AuthorizeController.getInstance(RuntimeEnvironment.getApplication());
        licence.getModelInfo().level = 10;
        licence.setAuthorizeResult(true);
        ask("火星股票多少钱");
        assertEquals("抱歉,股票信息查询失败!", spoken());
    }
}
