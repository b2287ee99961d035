package education;

import android.content.Context;

import app.semantic.AppListAnalyzer;

/** Learning apps (bit 0x10000): "我要学习英语" opens a learning app at its search for "英语". */
public class EducationAnalyzer extends AppListAnalyzer {
    private static EducationAnalyzer instance;

    private EducationAnalyzer(Context context) {
        super(context, "defaultPackageEducation",
                new String[]{"我想学习", "我要学习", "我想学", "我要学", "学习", "打开", "课程"},
                "com.xueersi.parentsmeeting", "学而思",
                "com.youdao.course", "有道精品课");
    }

    public static synchronized EducationAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new EducationAnalyzer(context.getApplicationContext());
        }
        return instance;
    }
}
