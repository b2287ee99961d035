package com.sellator.aispeech.analyze.general;

import android.content.Context;
import android.media.AudioManager;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

/**
 * Media volume by voice: a level ("音量调到五十": 到 and a number, percent of the maximum), mute
 * and unmute, or one step up or down ("大声一点", whose 一 is no level). Declines a text that
 * names none of these.
 */
public class AudioController {
    private static AudioController instance;
    private final AudioManager audioManager;

    private AudioController(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized AudioController getInstance(Context context) {
        if (instance == null) {
            instance = new AudioController(context);
        }
        return instance;
    }

    public boolean setVolume(String words) {
        int stream = AudioManager.STREAM_MUSIC;
        int max = audioManager.getStreamMaxVolume(stream);
        String number = BaseUtils.getChineseNumberString(words);
        int flags = AudioManager.FLAG_SHOW_UI;
        if (words.contains("取消静音") || words.equals("unmute")) {
            audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_UNMUTE, flags);
        } else if (words.contains("静音") || words.contains("安静") || words.equals("mute") || words.equals("silence")) {
            audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_MUTE, flags);
        } else if (!number.isEmpty() && words.contains("到")) {
            int percent = Math.min(BaseUtils.chineseToNumber(number), 100);
            audioManager.setStreamVolume(stream, Math.round(percent * max / 100f), flags);
        } else if (words.contains("大") || words.contains("高") || words.contains("加") || words.equals("louder")
                || words.equals("turn it up") || words.equals("i can't hear tv")) {
            audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_RAISE, flags);
        } else if (words.contains("小") || words.contains("低") || words.contains("减") || words.equals("lower")
                || words.equals("quieter") || words.equals("turn it down")) {
            audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_LOWER, flags);
        } else {
            return false;
        }
        MyLog.d("AudioController", words + " -> " + audioManager.getStreamVolume(stream) + "/" + max);
        return true;
    }
}
