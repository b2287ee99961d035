/*
 * Sends commands to two speech services, one for recognition and one for speech output, by
 * starting each with an explicit intent whose extras carry the command. Every method builds the
 * intent from the context's own package plus a fixed class name, attaches a bundle keyed by
 * "asr.*" strings, and calls startService, so the service reads the keys to decide what to do. All
 * methods are static and synchronized on the class, so no two callers build and send at the same
 * time.
 */
package app.asr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class AsrServiceStarter {

    // The services are targeted by name, so this class compiles without them.
    private static final String ASR_SERVICE = "com.sellator.aispeech.google.GoogleAsrRecogService";
    private static final String TTS_SERVICE = "com.sellator.aispeech.google.GoogleSpeechSynthesizerService";

    /**
     * Forwards the caller's bundle unchanged, so the caller chooses the keys, for example
     * "asr.action" together with "asr.lang.locale" as sendAsrActionWithLocale sets them.
     */
    public static synchronized void sendAsrBundle(Context context, Bundle bundle) {
        Intent intent = new Intent().setClassName(context, ASR_SERVICE);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public static synchronized void sendAsrAction(Context context, String action) {
        Intent intent = new Intent().setClassName(context, ASR_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putString("asr.action", action);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public static synchronized void sendAsrActionWithLocale(Context context, String action, String locale) {
        Intent intent = new Intent().setClassName(context, ASR_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putString("asr.action", action);
        bundle.putString("asr.lang.locale", locale);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public static synchronized void sendTtsAudio(Context context, String audio) {
        Intent intent = new Intent().setClassName(context, TTS_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putString("asr.audio", audio);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public static synchronized void playTtsAudio(Context context, String audio) {
        Intent intent = new Intent().setClassName(context, TTS_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putString("asr.audio.play", audio);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * A null or empty language leaves the language key out altogether rather than sending it
     * empty.
     */
    public static synchronized void sendTtsText(Context context, String text, String ln) {
        Intent intent = new Intent().setClassName(context, TTS_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putString("asr.audio.text", text);
        if (!TextUtils.isEmpty(ln)) {
            bundle.putString("asr.audio.text.language", ln);
        }
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * Only this sender catches failures from startService; they are printed and the URL is
     * dropped, while the other methods let the exception reach the caller.
     */
    public static synchronized void playTtsUrl(Context context, String url) {
        try {
            Intent intent = new Intent().setClassName(context, TTS_SERVICE);
            Bundle bundle = new Bundle();
            bundle.putString("asr.audio.url", url);
            intent.putExtras(bundle);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
