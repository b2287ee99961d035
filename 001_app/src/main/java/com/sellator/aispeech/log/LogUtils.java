package com.sellator.aispeech.log;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {

    /** The log file of that name in the external storage folder, its folder made when missing. */
    public static File createFile(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return file;
    }

    public static String getSystemTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }
}
