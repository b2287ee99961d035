package image;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.utils.SystemUtils;

/** Pictures (bit 0x20000): "截图"/"截屏" takes a screenshot (its key); "看照片"/"打开相册" opens the gallery. */
public class ImageAnalyzer {
    private static ImageAnalyzer instance;
    private final Context context;

    private ImageAnalyzer(Context context) {
        this.context = context;
    }

    public static synchronized ImageAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new ImageAnalyzer(context.getApplicationContext());
        }
        return instance;
    }

    public boolean analyzeAsr(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (text.contains("截图") || text.contains("截屏")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_SYSRQ);
            return true;
        }
        if (text.contains("照片") || text.contains("相册") || text.contains("图片")) {
            Intent gallery = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(gallery);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
