package tts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.MemoryFile;
import android.os.SystemClock;

import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.sylelin.SpeechSynthesizerService;
import com.sellator.aispeech.utils.Md5Utils;

import app.authorize.AuthorizeManager;
import memfile.MemoryFileManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Speaks a piece of text in the TTS server's voice: posts it as InteractService posts the later
 * pieces, keeps the audio in a MemoryFile and hands its name to SpeechSynthesizerService.
 */
public class TtsPlayer {
    private static final String TAG = "TtsPlayer";
    private static final String URL_CN = "http://gw.tts.service.example/tts/tv/1.0/short/";
    private static final String URL_GLOBAL = "http://us.tts.service.example/tts/1.0/short/audio/";

    /** Fetches and plays off the caller's thread; a null lang is the device locale. */
    public static void play(final Context context, final String text, final String lang) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String name = fetch(context, text, lang != null ? lang : Locale.getDefault().toString());
                    if (name != null) {
                        Intent intent = new Intent(context, SpeechSynthesizerService.class);
                        intent.putExtra("asr.audio.play.parcel", name);
                        context.startService(intent);
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, "tts error: " + e);
                }
            }
        }, TAG).start();
    }

    /** The MemoryFile name of the audio, or null when the server gave no audio. */
    static String fetch(Context context, String text, String lang) throws IOException, ServiceException {
        String url = AuthorizeManager.getInstance(context).isChinaRegion() ? URL_CN : URL_GLOBAL;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        CustomerController customer = CustomerController.getInstance(context);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            params.put("audio_format", "pcm_16k_16bit");
        }
        params.put("channel_id", customer.getCustomerId());
        params.put("language", lang);
        params.put("role", "Female");
        params.put("tag", "single");
        params.put("timestamp", BaseUtils.getTimeStamp());
        params.put("uuid", customer.getSoftUUID());
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
            signed.append(entry.getKey()).append(entry.getValue());
        }
        signed.append("TTS_SIGN_SECRET");
        conn.setRequestProperty("authorization", Md5Utils.getMD5(signed.toString()).toUpperCase());
        conn.setRequestProperty("User-Agent", context.getPackageName());
        conn.setRequestProperty("Content-Type", "application/txt");
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        try {
            try (OutputStream out = conn.getOutputStream()) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            String type = conn.getContentType();
            if (type == null || !type.contains("audio/")) {
                MyLog.e(TAG, "no audio: " + type);
                return null;
            }
            byte[] audio = HttpResponseReader.readBytes(conn);
            String name = "tts" + SystemClock.uptimeMillis() + "." + type.substring(type.lastIndexOf('/') + 1);
            MemoryFile file = MemoryFileManager.getInstance().allocate(name, audio.length);
            file.writeBytes(audio, 0, 0, audio.length);
            return name;
        } finally {
            conn.disconnect();
        }
    }
}
