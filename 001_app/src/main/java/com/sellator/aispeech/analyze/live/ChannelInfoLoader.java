package com.sellator.aispeech.analyze.live;

import android.content.Context;

import com.sellator.aispeech.log.MyLog;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes the channel list a live controller matches names against, as
 * cacheDir/<packageName>/<fileName> holding {"result":{"channelList":[...]}}. The host app gives
 * no list of its own, so the list is the national and provincial satellite channels by the names
 * those apps show.
 */
public class ChannelInfoLoader implements Runnable {
    private static final String[] CHANNELS = {
            "CCTV-1", "CCTV-2", "CCTV-3", "CCTV-4", "CCTV-5", "CCTV-5+", "CCTV-6", "CCTV-7", "CCTV-8",
            "CCTV-9", "CCTV-10", "CCTV-11", "CCTV-12", "CCTV-13", "CCTV-14", "CCTV-15", "CCTV-16",
            "CCTV-17", "北京卫视", "天津卫视", "河北卫视", "山西卫视", "内蒙古卫视", "辽宁卫视", "吉林卫视",
            "黑龙江卫视", "东方卫视", "江苏卫视", "浙江卫视", "安徽卫视", "东南卫视", "江西卫视", "山东卫视",
            "河南卫视", "湖北卫视", "湖南卫视", "广东卫视", "广西卫视", "海南卫视", "重庆卫视", "四川卫视",
            "贵州卫视", "云南卫视", "西藏卫视", "陕西卫视", "甘肃卫视", "青海卫视", "宁夏卫视", "新疆卫视"};
    private Context context;
    private String packageName;
    private String fileName;

    public ChannelInfoLoader(Context context) {
        this.context = context;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void run() {
        try {
            File dir = new File(context.getCacheDir(), packageName);
            dir.mkdirs();
            JSONObject result = new JSONObject().put("channelList", new JSONArray(CHANNELS));
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                out.write(new JSONObject().put("result", result).toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            MyLog.e("ChannelInfoLoader", "write channel list failed," + packageName);
        }
    }
}
