package com.sellator.aispeech.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sellator.aispeech.AIMonitorService;
import com.sellator.aispeech.launcher.folders.AIAboutFolder;
import com.sellator.aispeech.launcher.folders.AIAdvancedSettingFolder;
import com.sellator.aispeech.launcher.folders.AICustomizeFolder;
import com.sellator.aispeech.launcher.folders.AIDemoFolder;
import com.sellator.aispeech.launcher.folders.AIInputMethodFolder;
import com.sellator.aispeech.launcher.folders.AIPhoneCtrolFolder;
import com.sellator.aispeech.launcher.folders.AISettingFolder;
import com.sellator.aispeech.launcher.folders.AITestingFolder;
import com.sellator.aispeech.launcher.folders.base.FolderBase;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeechgl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings home: the tab strip (TabRadioLayout) beside a ViewPager of the eight pages, in tab
 * order. All pages stay attached, so pager child i is page i, as TabRadioLayout assumes. The page
 * that becomes current gets hide() (its refresh) and the page left gets show2(). A direction key
 * pressed inside the current page goes first to that page's callback: UP handleKeyPress, DOWN
 * handleKeyDown, LEFT handleKeyUp, RIGHT handleKeyLongPress; a true answer consumes the key.
 */
public class Launcher extends Activity {
    private static final String TAG = "Launcher";
    private static Launcher instance;

    public TabRadioLayout tabLayout;
    public final SpeechServiceConnection speechServiceConnection = new SpeechServiceConnection();
    private ViewPager folderPager;
    private final List<FolderBase> pages = new ArrayList<>();
    private int currentPage;

    public static Launcher getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ScreenUtils.setCustomDensity(this);
        setContentView(R.layout.launcher);
        tabLayout = (TabRadioLayout) findViewById(R.id.tab_layout);
        folderPager = (ViewPager) findViewById(R.id.folder_pager);

        pages.add(AIPhoneCtrolFolder.getFolder(this, 13));
        pages.add(AITestingFolder.createFolder(this, 9));
        pages.add(AIDemoFolder.getFolder(this, 6));
        pages.add(AIInputMethodFolder.getFolder(this, 12));
        pages.add(AICustomizeFolder.getFolder(this, 8));
        pages.add(AISettingFolder.createFolder(this, 7));
        pages.add(AIAdvancedSettingFolder.getFolder(this, 10));
        pages.add(AIAboutFolder.getFolder(this, 11));

        folderPager.setOffscreenPageLimit(pages.size() - 1);
        folderPager.setAdapter(new FolderAdapter());
        folderPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pages.get(currentPage).show2();
                currentPage = position;
                pages.get(position).hide();
            }
        });
        tabLayout.setTabScrollView((ScrollView) findViewById(R.id.tab_scroll));
        tabLayout.setViewPage(folderPager);
        pages.get(0).hide();
        logSource(getIntent());

        bindService(new Intent(this, AIMonitorService.class), speechServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logSource(intent);
    }

    private void logSource(Intent intent) {
        MyLog.d(TAG, "from " + intent.getStringExtra("from") + ", msg " + intent.getStringExtra("msg"));
    }

    @Override
    protected void onDestroy() {
        unbindService(speechServiceConnection);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FolderBase page = pages.isEmpty() ? null : pages.get(folderPager.getCurrentItem());
        if (page != null && page.hasFocus()) {
            boolean handled = false;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    handled = page.handleKeyPress(event);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    handled = page.handleKeyDown(event);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    handled = page.handleKeyUp(event);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handled = page.handleKeyLongPress(event);
                    break;
            }
            if (handled) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private class FolderAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
