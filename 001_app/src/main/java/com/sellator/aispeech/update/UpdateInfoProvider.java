package com.sellator.aispeech.update;

import android.util.Xml;


import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads an update xml: a root element whose children are named after the UpdateInfo fields,
 * e.g. {@code <update><version>12</version><url>http://.../a.apk</url></update>}.
 */
public class UpdateInfoProvider {

    /** Null when the server has no such file. */
    public static UpdateInfo getUpdateInfo(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(6000);
        conn.setReadTimeout(6000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return getUpdateInfo(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Null when the file is missing or unreadable. */
    public static UpdateInfo getUpdateInfoLocal(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return getUpdateInfo(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static UpdateInfo getUpdateInfo(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        UpdateInfo info = new UpdateInfo();
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG || parser.getDepth() != 2) {
                continue;
            }
            String tag = parser.getName();
            String text = parser.nextText().trim();
            switch (tag) {
                case "version": info.version = text; break;
                case "targetVersion": info.targetVersion = text; break;
                case "versionName": info.versionName = text; break;
                case "url": info.url = text; break;
                case "description": info.description = text; break;
                case "name": info.name = text; break;
                case "imageUrl": info.imageUrl = text; break;
                case "validDownload": info.validDownload = text; break;
                case "minAiVersion": info.minAiVersion = text; break;
                case "md5": info.md5 = text; break;
                default: break;
            }
        }
        return info;
    }
}
