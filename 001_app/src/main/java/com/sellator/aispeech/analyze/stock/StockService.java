/*
 * Answers spoken stock and index questions by showing a floating quote window and speaking a
 * summary. Intent extras either start a query or cancel the window. A background StockQueryTask
 * fetches a StockInfo and a chart image into shared fields, then on the UI thread createOverlay
 * builds the window and a synthesizer command speaks the quote. A countdown on mainHandler closes
 * the window and stops the service about sixteen seconds after each window is built. When overlays
 * are not permitted, a second "mirror" copy is made, and viewHandler messages 1 and 3 keep
 * re-adding both copies until message 2 ends that cycle.
 */
package com.sellator.aispeech.analyze.stock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeechgl.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import v2.StockInfo;
import v2.StockDataSource;
import app.authorize.AuthorizeManager;

public class StockService extends Service {
  private static String TAG = "StockService";
  /**
   * Static, so every instance of the service in the process shares it. Message 2 sets it to stop
   * the re-add cycle, and only the end of createOverlay clears it.
   */
  private static boolean overlayBusy = false;

  StockDataSource stockDataSource;
  Handler mainHandler;
  WindowManager windowManager = null;
  LinearLayout overlayView = null;
  LinearLayout mirrorView = null;
  WindowManager.LayoutParams overlayParams = null;
  WindowManager.LayoutParams mirrorParams = null;
  /**
   * Seconds left before the window auto-closes; createOverlay resets it to 15.
   */
  int countdown = 15;

  /**
   * Runs once a second on the main looper. Starting from 15 it reaches -1 on the sixteenth run, so
   * the window closes about 16 s after it is shown.
   */
  Runnable countdownTask = new Runnable() {
    @Override
    public void run() {
      countdown -= 1;
      // It reposts itself before the check, so the removeCallbacks below is what cancels that
      // fresh post once the countdown has run out.
      mainHandler.postDelayed(this, 1000);
      if (countdown < 0) {
        getViewHandler(StockService.this).sendEmptyMessage(2);
        mainHandler.removeCallbacks(countdownTask);
        removeOverlayView();
        stopSelf();
      }
    }
  };

  /**
   * Delay in ms between re-adds of each window copy. The mirror copy starts half of this later, so
   * the two copies alternate every 1750 ms.
   */
  private int refreshInterval = 3500;
  private Context context;
  private boolean isIndexQuery;
  private String stockName;
  StockInfo stockInfo;
  /**
   * Created without an explicit looper, so it runs on the looper of the thread that constructs the
   * service. Messages: 1 re-adds overlayView, 2 ends the re-add cycle and drops the mirror, 3
   * re-adds mirrorView.
   */
  private final Handler viewHandler =
      new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);

          switch (msg.what) {
            // Detaches and re-attaches overlayView so it is stacked again on top of other windows;
            // skipped while a message 2 is in force.
            case 1:
              if (!isOverlayBusy()) {
                try {
                  if (StockService.this.windowManager != null && overlayView != null) {
                    if (overlayView.isAttachedToWindow()) {
                      windowManager.removeView(overlayView);
                      windowManager.addView(overlayView, overlayParams);
                    } else {
                      windowManager.addView(overlayView, overlayParams);
                    }
                    overlayView.bringToFront();
                  }
                } catch (Exception e) {
                }
                // Rescheduled even when the re-add threw, so the cycle only ends through message 2
                // or the message clearing in createOverlay.
                getViewHandler(StockService.this)
                    .sendEmptyMessageDelayed(1, getRefreshInterval(StockService.this));
              }
              break;
            // Clears pending 1 and 3 and sets the busy flag, so any 1 or 3 already being handled
            // does not reschedule itself. The mirror window is removed here too.
            case 2:
              getViewHandler(StockService.this).removeMessages(1);
              getViewHandler(StockService.this).removeMessages(3);
              setOverlayBusy(true);
              if (StockService.this.windowManager != null && mirrorView != null) {
                try {
                  windowManager.removeView(mirrorView);
                } catch (Exception ignore) {
                }
                mirrorView = null;
              }
              break;
            // Same re-add cycle as message 1, but for the mirror copy and its own params.
            case 3:
              if (!isOverlayBusy()) {
                try {
                  if (StockService.this.windowManager != null && mirrorView != null) {
                    if (mirrorView.isAttachedToWindow()) {
                      windowManager.removeView(mirrorView);
                      windowManager.addView(mirrorView, mirrorParams);
                    } else {
                      windowManager.addView(mirrorView, mirrorParams);
                    }
                    mirrorView.bringToFront();
                  }
                } catch (Exception e) {
                }
                getViewHandler(StockService.this)
                    .sendEmptyMessageDelayed(3, getRefreshInterval(StockService.this));
              }
              break;
          }
        }
      };

  /**
   * Message 2 is only queued here, so the mirror is removed later on the handler's looper, while
   * overlayView is removed at once. Exceptions from removeView are printed and the view reference
   * is kept.
   */
  private synchronized void removeOverlayView() {
    try {
      if (overlayView != null && StockService.this.windowManager != null) {
        viewHandler.sendEmptyMessage(2);
        windowManager.removeView(overlayView);
        overlayView = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds and attaches the quote window from stockInfo and chartBitmap. It restarts the countdown
   * and, when overlays are not permitted, also starts the mirror re-add cycle. It must run on the
   * UI thread after a successful query.
   */
  private void createOverlay() {
    if (stockInfo == null) {
      return;
    }
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    ScreenUtils.setCustomDensity(this);
    DisplayMetrics dm = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(dm);

    // set window type
    boolean canDrawOverlay = true;
    // Before API 23 no runtime overlay permission exists, so drawing is assumed to be allowed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      canDrawOverlay = Settings.canDrawOverlays(this);
    // Decided by the app's target SDK, not the device SDK: older targets fall back to a toast
    // window when permission is missing.
    if (BaseUtils.getTargetSdkVersion(context) < Build.VERSION_CODES.O) {
      if (canDrawOverlay) params.type = WindowManager.LayoutParams.TYPE_PHONE;
      else params.type = WindowManager.LayoutParams.TYPE_TOAST;
    } else {
      // With target O or newer and no permission there is no usable window type. It returns before
      // the countdown is armed and without clearing the busy flag.
      if (!canDrawOverlay) {
        MyLog.e(TAG, "overlay error!");
        return;
      }
      params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
    params.format = PixelFormat.RGBA_8888;
    params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    // The background is dimmed to half only for the permitted window types.
    if (canDrawOverlay) {
      params.dimAmount = 0.5f;
      params.flags =
          WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
              | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    } else {
      params.flags =
          WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }
    params.gravity = Gravity.CENTER;

    int mWidth = context.getResources().getDimensionPixelSize(R.dimen.px750);
    int mHeight = context.getResources().getDimensionPixelSize(R.dimen.px675);

    params.width = mWidth;
    params.height = mHeight;

    // Create the window for our overlay
    LayoutInflater inflater = LayoutInflater.from(this);
    overlayView = (LinearLayout) inflater.inflate(R.layout.stock_view_layout, null);
    overlayView.setFocusable(true);
    // A tap closes the window and cancels audio, but the service keeps running until the countdown
    // stops it.
    overlayView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              windowManager.removeView(overlayView);
            } catch (Exception ignore) {
            }
            getViewHandler(StockService.this).sendEmptyMessage(2);
            overlayView = null;
            SystemUtils.sendCommand(getContext(StockService.this), "asr.audio.cancel");
          }
        });

    // Back is consumed on both down and up. Only the down event closes the window, cancels speech
    // and stops the service.
    overlayView.setOnKeyListener(
        new View.OnKeyListener() {
          @Override
          public boolean onKey(View arg0, int arg1, KeyEvent event) {
            if (arg1 == KeyEvent.KEYCODE_BACK) {
              if (event.getAction() == KeyEvent.ACTION_DOWN) {
                removeOverlayView();
                SystemUtils.sendCommand(
                    getContext(StockService.this), "asr.audio.cancel.synthesizer");
                stopSelf();
              }
              return true;
            } else return false;
          }
        });

    // If the chosen window type is rejected, one retry is made as a toast window. A second failure
    // is not caught and propagates to the caller.
    try {
      windowManager.addView(overlayView, params);
    } catch (Exception e) {
      MyLog.e(TAG, "create type_system_alert error!!");
      params.type = WindowManager.LayoutParams.TYPE_TOAST;
      try {
        windowManager.removeView(overlayView);
      } catch (Exception ignore) {
      }
      windowManager.addView(overlayView, params);
    }

    String market;
    // A status string containing "00" is shown as trading, anything else as closed.
    if (stockInfo.status.contains("00")) market = "交易中";
    else market = "已收盘";

    ((TextView) overlayView.findViewById(R.id.stock_name))
        .setText(stockInfo.name + "(" + stockInfo.code + ")");
    ((TextView) overlayView.findViewById(R.id.stock_time))
        .setText(stockInfo.date + "   " + stockInfo.time + "   " + market);

    if (chartBitmap != null)
      ((ImageView) overlayView.findViewById(R.id.day0_stock_gif)).setImageBitmap(chartBitmap);
    ((TextView) overlayView.findViewById(R.id.day0_stock_price)).setText(stockInfo.price);
    ((TextView) overlayView.findViewById(R.id.day0_open_price)).setText(stockInfo.openPrice);
    ((TextView) overlayView.findViewById(R.id.yesterday_close_price)).setText(stockInfo.preClosePrice);
    ((TextView) overlayView.findViewById(R.id.day0_highest_price)).setText(stockInfo.highPrice);
    ((TextView) overlayView.findViewById(R.id.day0_lowest_price)).setText(stockInfo.lowPrice);

    // Example: price "10.50" and previous close "10.00" give diffPrice 0.5, shown as "+0.50". A
    // drop of 0.3 is shown as "-0.30" with no added sign.
    DecimalFormat myFormat = new DecimalFormat("#0.00");
    float curPrice = BaseUtils.parseString2Float(stockInfo.price);
    float closePrice = BaseUtils.parseString2Float(stockInfo.preClosePrice);
    float diffPrice = curPrice - closePrice;
    String diffStr = myFormat.format(diffPrice);
    if (diffPrice >= 0) diffStr = "+" + diffStr;
    ((TextView) overlayView.findViewById(R.id.day0_stock_price_dif)).setText(diffStr);
    // A fall is drawn green, and a rise or an unchanged price red.
    if (closePrice > curPrice) {
      ((TextView) overlayView.findViewById(R.id.day0_stock_price)).setTextColor(Color.GREEN);
      ((TextView) overlayView.findViewById(R.id.day0_stock_price_dif)).setTextColor(Color.GREEN);
    } else {
      ((TextView) overlayView.findViewById(R.id.day0_stock_price)).setTextColor(Color.RED);
      ((TextView) overlayView.findViewById(R.id.day0_stock_price_dif)).setTextColor(Color.RED);
    }
    // Raw volume is divided by 100 into lots. Example: 123456789 gives 1234567 lots, which is at
    // least 10000, so it shows as "123.46万手". Below 10000 the whole lot count is shown.
    long volume = BaseUtils.parseString2Long(stockInfo.volume) / 100;
    String volumeStr;
    if (volume >= 10000) {
      volumeStr = myFormat.format(volume / 10000.0f) + "万手";
    } else {
      volumeStr = String.valueOf(volume) + "手";
    }
    ((TextView) overlayView.findViewById(R.id.day0_deal_volume)).setText(volumeStr);

    float amount = BaseUtils.parseString2Float(stockInfo.amount);
    String amountStr;
    // Example: 250000000 shows as "2.50亿元" and 56000 as "5.60万元". Below 10000 the float's own text
    // is used, so 5000 shows as "5000.0元".
    if (amount >= 100000000) {
      amountStr = myFormat.format(amount / 100000000.0f) + "亿元";
    } else if (amount >= 10000) {
      amountStr = myFormat.format(amount / 10000.0f) + "万元";
    } else {
      amountStr = String.valueOf(amount) + "元";
    }
    ((TextView) overlayView.findViewById(R.id.day0_deal_amount)).setText(amountStr);

    // Measures the view with no size limits on either axis.
    overlayView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    // Clears messages from an earlier window. The message 2 that removeOverlayView just queued is
    // dropped as well, so it cannot set the busy flag and cancel the cycle started below.
    viewHandler.removeMessages(1);
    viewHandler.removeMessages(2);
    viewHandler.removeMessages(3);
    if (mirrorView != null) {
      try {
        windowManager.removeView(mirrorView);
      } catch (Exception ignore) {
      }
      mirrorView = null;
    }
    // close the overlay automatically when the countdown runs out
    countdown = 15;
    mainHandler.removeCallbacks(countdownTask);
    mainHandler.postDelayed(countdownTask, 1000);
    // Reached only for the toast window type. overlayParams and the mirror get their own copies of
    // params, and both copies are filled with the same values as the main view.
    if (!canDrawOverlay) {
      overlayParams = new WindowManager.LayoutParams();
      overlayParams.copyFrom(params);
      mirrorView = (LinearLayout) inflater.inflate(R.layout.stock_view_layout, null);
      mirrorParams = new WindowManager.LayoutParams();
      mirrorParams.copyFrom(params);

      ((TextView) mirrorView.findViewById(R.id.stock_name))
          .setText(stockInfo.name + "(" + stockInfo.code + ")");
      ((TextView) mirrorView.findViewById(R.id.stock_time))
          .setText(stockInfo.date + "   " + stockInfo.time + "   " + market);

      if (chartBitmap != null)
        ((ImageView) mirrorView.findViewById(R.id.day0_stock_gif)).setImageBitmap(chartBitmap);
      ((TextView) mirrorView.findViewById(R.id.day0_stock_price)).setText(stockInfo.price);
      ((TextView) mirrorView.findViewById(R.id.day0_open_price)).setText(stockInfo.openPrice);
      ((TextView) mirrorView.findViewById(R.id.yesterday_close_price)).setText(stockInfo.preClosePrice);
      ((TextView) mirrorView.findViewById(R.id.day0_highest_price)).setText(stockInfo.highPrice);
      ((TextView) mirrorView.findViewById(R.id.day0_lowest_price)).setText(stockInfo.lowPrice);
      ((TextView) mirrorView.findViewById(R.id.day0_stock_price_dif)).setText(diffStr);
      if (closePrice > curPrice) {
        ((TextView) mirrorView.findViewById(R.id.day0_stock_price)).setTextColor(Color.GREEN);
        ((TextView) mirrorView.findViewById(R.id.day0_stock_price_dif)).setTextColor(Color.GREEN);
      } else {
        ((TextView) mirrorView.findViewById(R.id.day0_stock_price)).setTextColor(Color.RED);
        ((TextView) mirrorView.findViewById(R.id.day0_stock_price_dif)).setTextColor(Color.RED);
      }
      ((TextView) mirrorView.findViewById(R.id.day0_deal_volume)).setText(volumeStr);
      ((TextView) mirrorView.findViewById(R.id.day0_deal_amount)).setText(amountStr);
      // The mirror first re-adds after 1750 ms and the main view after 3500 ms, so from then on
      // the two re-adds alternate.
      viewHandler.sendEmptyMessageDelayed(3, refreshInterval / 2);
      viewHandler.sendEmptyMessageDelayed(1, refreshInterval);
    }
      // Lets messages 1 and 3 run again after an earlier message 2 set the busy flag.
      overlayBusy = false;
  }

  private Bitmap chartBitmap;

  /**
   * Blocking HTTP fetch with 6 s connect and read timeouts; it is called from the background task.
   * Any failure, or data that does not decode, yields null, and the window is then shown without a
   * chart.
   */
  private Bitmap downloadBitmap(String imageurl) {
    Bitmap bmp = null;
    HttpURLConnection conn = null;
    InputStream is = null;
    try {
      URL url = new URL(imageurl);
      conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(6000);
      conn.setReadTimeout(6000);
      conn.setDoInput(true);
      conn.setUseCaches(false);
      conn.connect();
      is = conn.getInputStream();
      bmp = BitmapFactory.decodeStream(is);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception ignore) {
        }
      }
      // The stream and the connection are released whether or not decoding succeeded.
      if (conn != null) conn.disconnect();
    }
    return bmp;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    MyLog.d(TAG, "onCreate");
    super.onCreate();
    context = this;
    isIndexQuery = false;
    stockDataSource = StockDataSource.getInstance(this);
    overlayView = null;
    windowManager = null;
    // The countdown runs on the main looper, whichever thread later posts to it.
    mainHandler = new Handler(getMainLooper());
  }

  /**
   * Cancels the countdown first so it cannot call removeOverlayView or stopSelf once the service
   * is torn down, then removes the window directly.
   */
  @Override
  public void onDestroy() {
    MyLog.d(TAG, "onDestroy");
    super.onDestroy();
    mainHandler.removeCallbacks(countdownTask);
    try {
      if (overlayView != null) {
        viewHandler.sendEmptyMessage(2);
        windowManager.removeView(overlayView);
        overlayView = null;
      }
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int arg1, int arg2) {
    if (null != intent) {
      Bundle bundle = intent.getExtras();

      if (null != bundle) {
        // A query and a cancel command may arrive in one intent; the query is started first and
        // the cancel then removes any window and stops the service.
        String stock_query = bundle.getString("asr.stock.query");
        if (!TextUtils.isEmpty(stock_query)) {
          queryStock(stock_query);
        }
        String stock_cmd = bundle.getString("asr.stock");
        if (!TextUtils.isEmpty(stock_cmd)) {
          if (stock_cmd.equals("asr.stock.cancel")) {
            removeOverlayView();
            stopSelf();
          }
        }
      }
    }

    return super.onStartCommand(intent, arg1, arg2);
  }

  /**
   * Returns true only when the text names a stock or an index and a query task was started. It
   * sets stockName and isIndexQuery, which the task reads later.
   */
  public boolean queryStock(String rawText) {
    MyLog.d(TAG, "raw text:" + rawText);
    if (TextUtils.isEmpty(rawText)) {
      return false;
    }
    if (rawText.contains("股票")
        || rawText.contains("股价")
        || rawText.contains("上证指数")
        || rawText.contains("深证成指")
        || rawText.contains("创业板指数")) {

      // Any mention of Shenzhen together with an index word is mapped to the Shenzhen component
      // index. "股票指数" or "上证指数" maps to the Shanghai index, and any other text, including the
      // ChiNext index phrase, is passed through whole as the name to look up.
      if ((rawText.contains("深证") || rawText.contains("深圳"))
          && (rawText.contains("指数") || rawText.contains("成指"))) {
        stockName = "深证成指";
      } else if (rawText.contains("股票指数") || rawText.contains("上证指数")) {
        stockName = "上证指数";
      } else {
        stockName = rawText;
      }
      // Example: "深圳成指多少" sets stockName to 深证成指 and isIndexQuery to true, so the spoken reply
      // says index instead of price.
      if (rawText.contains("指数") || rawText.contains("成指")) {
        isIndexQuery = true;
      } else {
        isIndexQuery = false;
      }
      // Each call starts a new task; overlapping tasks all write the same stockInfo and
      // chartBitmap fields.
      new StockQueryTask().execute();
      return true;
    } else {
      return false;
    }
  }

  /**
   * onPreExecute clears the shared results, doInBackground fills them off the UI thread, and
   * onPostExecute shows and speaks them on the UI thread.
   */
  public class StockQueryTask extends AsyncTask {
    private StockInfo taskInfo;
    // 可变长输入参数，与AsyncTask.exucute()对应

    @Override
    protected Object doInBackground(Object... params) {
      String result = null;
      taskInfo = stockDataSource.getStockInfo(getStockName(StockService.this));
      // Written straight into the service field from the background thread, before the chart
      // download finishes.
      stockInfo = taskInfo;
      if (taskInfo != null) {
        // The chart image address is built from the market prefix followed by the stock code.
        String url =
            "https://image.sinajs.cn/newchart/min/n/"
                + taskInfo.market
                + taskInfo.code
                + ".gif";
        setChartBitmap(StockService.this, loadChartBitmap(StockService.this, url));
        result = "success";
      }
      return result; // 与onPostExecute()对应
    }

    /**
     * Clearing stockInfo here means a failed lookup leaves null, so createOverlay will not show
     * stale data.
     */
    @Override
    protected void onPreExecute() {
      // 在此函数中进行一些初始化操作，与onPostExecute()对应
      stockInfo = null;
      setChartBitmap(StockService.this, null);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
      // 函数doInBackground()调用publishProgress()时此函数被UI线程执行
      // values[0]表示进度情况,类型为Integer
      Integer[] progress = (Integer[]) values;
      reportProgress(progress);
    }

    /**
     * A null result means no StockInfo was found; a download failure alone still counts as
     * success.
     */
    @Override
    protected void onPostExecute(Object result) {
      // 执行结束后在UI线程中被调用，result表示doInBackground()的返回值
      String result_str = (String) result;
      if (result_str != null) stockInfo = taskInfo;
      speakResult(result_str);
    }

    /**
     * On failure, an authorized device speaks an apology and any other device hands the raw stock
     * name to a web search. On success, any old window is replaced before the quote is spoken.
     */
    protected void speakResult(String result) {
      String speech;
      if (TextUtils.isEmpty(result)) {
        if (AuthorizeManager.getInstance(getContext(StockService.this)).isAuthorized())
          SystemUtils.sendAudioTextToSynthesizerService(
              getContext(StockService.this), "抱歉,股票信息查询失败!");
        else {
          MyLog.d(TAG, "get result from web search");
          SpeechAnalyzer.getInstance(getContext(StockService.this))
              .searchOnWeb(getStockName(StockService.this));
        }
      } else {
        // removeOverlayView queues a message 2, but createOverlay drops it, so the new window's
        // re-add cycle is not cancelled.
        removeOverlayView();
        showOverlay(StockService.this);
        if (isIndexQuery(StockService.this))
          speech =
              stockInfo.name
                  + ",当前指数"
                  + stockInfo.price
                  + ",今日最高"
                  + stockInfo.highPrice
                  + ",今日最低"
                  + stockInfo.lowPrice;
        else
          speech =
              stockInfo.name
                  + ",当前价格"
                  + stockInfo.price
                  + ",今日最高价"
                  + stockInfo.highPrice
                  + ",今日最低价"
                  + stockInfo.lowPrice;
        SystemUtils.sendAudioTextToSynthesizerService(
            getContext(StockService.this), speech);
      }
    }

    protected void reportProgress(Integer... values) {
    }
  }

  /**
   * Static accessors through which the inner task and anonymous listeners reach the service's
   * private state.
   */
  static int getRefreshInterval(StockService s) {
    return s.refreshInterval;
  }

  static Context getContext(StockService s) {
    return s.context;
  }

  static boolean isIndexQuery(StockService s) {
    return s.isIndexQuery;
  }

  static String getStockName(StockService s) {
    return s.stockName;
  }

  static Handler getViewHandler(StockService s) {
    return s.viewHandler;
  }

  static void setChartBitmap(StockService s, Bitmap bitmap) {
    s.chartBitmap = bitmap;
  }

  static void hideOverlay(StockService s) {
    s.removeOverlayView();
  }

  static void showOverlay(StockService s) {
    s.createOverlay();
  }

  static Bitmap loadChartBitmap(StockService s, String url) {
    return s.downloadBitmap(url);
  }

  static String getTag() {
    return TAG;
  }

  /**
   * Reads the process-wide flag that pauses the re-add cycle for messages 1 and 3.
   */
  static boolean isOverlayBusy() {
    return overlayBusy;
  }

  static void setOverlayBusy(boolean busy) {
    overlayBusy = busy;
  }
}
