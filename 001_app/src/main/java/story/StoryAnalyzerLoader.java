package story;

import android.content.Context;

import app.semantic.AppListAnalyzer;

/** Story apps (bit 0x800000): "讲个小红帽的故事" opens a story app at its search for "小红帽". */
public class StoryAnalyzerLoader extends AppListAnalyzer {
    private static StoryAnalyzerLoader instance;

    private StoryAnalyzerLoader(Context context) {
        super(context, "defaultPackageStory",
                new String[]{"我想听", "我要听", "给我讲", "讲一个", "讲个", "播放", "打开", "的故事", "故事"},
                "com.ximalaya.ting.android", "喜马拉雅",
                "com.sinyee.babybus.story", "宝宝巴士故事");
    }

    public static synchronized StoryAnalyzerLoader getInstance(Context context) {
        if (instance == null) {
            instance = new StoryAnalyzerLoader(context.getApplicationContext());
        }
        return instance;
    }
}
