package speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Local;

@RunWith(RobolectricTestRunner.class)
public class SpeechAnalyzerTest {

    private void assertSentTo(String service, String extra, String text) {
        SpeechAnalyzer.getInstance(RuntimeEnvironment.getApplication()).analyzeAsr(text);
        assertEquals(text, Local.nextService(Local.to("com.sellator.aispeech.analyze." + service)).getStringExtra(extra));
    }

    @Test
    public void eachKindOfQuestionGoesToItsCard() {
        assertSentTo("weather.WeatherService", "asr.weather.query", "明天北京天气怎么样");
        assertSentTo("stock.StockService", "asr.stock.query", "茅台股价多少");
        assertSentTo("interact.InteractService", "asr.interact.query", "天上为什么有彩虹");
        assertFalse(SpeechAnalyzer.getInstance(RuntimeEnvironment.getApplication()).analyzeAsr(""));
    }
}
