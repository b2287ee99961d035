package nav;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.semantic.AppListAnalyzer;

/**
 * Navigation (bit 0x100000): "导航到天安门" asks a map app for the place (a geo: intent), the one
 * named or in front or installed first, else any app that shows places.
 */
public class NavAnalyzer extends AppListAnalyzer {
    private static NavAnalyzer instance;

    private NavAnalyzer(Context context) {
        super(context, null, new String[]{"导航到", "导航去", "导航", "我要去", "我想去", "怎么走", "的路线", "路线", "打开", "地图"},
                "com.autonavi.minimap", "高德地图",
                "com.baidu.BaiduMap", "百度地图");
    }

    public static synchronized NavAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new NavAnalyzer(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSupportedApp(Context context, String packageName) {
        return checkCategory(packageName);
    }

    @Override
    protected boolean openApp(String pkg, String place) {
        if (TextUtils.isEmpty(place)) {
            return super.openApp(pkg, place);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(place)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (pkg != null) {
            intent.setPackage(pkg);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean analyzeAsr(String topApp, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return openApp(pickApp(topApp, text), searchWords(text));
    }
}
