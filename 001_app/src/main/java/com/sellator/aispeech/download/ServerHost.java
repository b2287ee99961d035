package com.sellator.aispeech.download;

import java.net.URL;

/**
 * The setting that points the servers the code names at another host: the system property
 * {@code aispeech.server} ("host:port", e.g. 127.0.0.1:8080). Unset, every URL stays as written.
 */
public class ServerHost {
    public static final String PROPERTY = "aispeech.server";

    public static String apply(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        try {
            URL u = new URL(url);
            return "http://" + server + u.getFile();
        } catch (Exception e) {
            return url;
        }
    }
}
