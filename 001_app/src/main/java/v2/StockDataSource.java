package v2;

import android.content.Context;

import com.sellator.aispeech.log.MyLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Gets the quote of the stock a question names from the quote server. The server answers a name
 * (or a part of one) with one line:
 * market,code,name,status,date,time,price,open,preClose,high,low,volume,amount.
 */
public class StockDataSource {
    private static final String TAG = "StockDataSource";
    private static final String QUOTE_URL = "http://gw.stock.service.example/stock/1.0/quote/";
    /** Everything in a stock question that is not the stock's name. */
    private static final String NOT_NAME = "股票|股价|价格|行情|现在|今天|当前|的|是|多少|怎么样|查一下|查询|吗|呢|[\\p{P}\\s]";

    private static StockDataSource instance;

    public static synchronized StockDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new StockDataSource();
        }
        return instance;
    }

    /** The quote, or null when no stock has that name or the server fails. */
    public StockInfo getStockInfo(String nameOrText) {
        String name = nameOrText == null ? "" : nameOrText.replaceAll(NOT_NAME, "");
        if (name.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(QUOTE_URL + "?name="
                    + URLEncoder.encode(name, "UTF-8")).openConnection();
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                MyLog.e(TAG, "no quote for " + name);
                return null;
            }
            String line;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                line = reader.readLine();
            }
            String[] f = line == null ? new String[0] : line.trim().split(",");
            if (f.length < 13) {
                return null;
            }
            StockInfo info = new StockInfo();
            info.market = f[0];
            info.code = f[1];
            info.name = f[2];
            info.status = f[3];
            info.date = f[4];
            info.time = f[5];
            info.price = f[6];
            info.openPrice = f[7];
            info.preClosePrice = f[8];
            info.highPrice = f[9];
            info.lowPrice = f[10];
            info.volume = f[11];
            info.amount = f[12];
            return info;
        } catch (Exception e) {
            MyLog.e(TAG, "quote failed: " + e);
            return null;
        }
    }
}
