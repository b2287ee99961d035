/*
 * Lets the user pick, for each of six media categories (live TV, video, music, karaoke, story,
 * education), which app the launcher should use, and stores the choice in shared preferences.
 * onFinishInflate first gives each spinner only the leading "0)" auto entry. Each hide() call
 * schedules message 101 one second later, which starts LoadSpinnerDataTask. That task reads the
 * stored packages and builds the full name lists in the background, then refills the adapters on
 * the main thread and sets initialized. One second after that, message 102 moves every spinner to
 * its stored entry. From then on, each selection is written back to preferences on a new thread:
 * position 0 stores the category default and position p stores entry p-1 of the controller's
 * package list.
 */
package com.sellator.aispeech.launcher.folders;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.sellator.aispeech.analyze.live.DynamicLiveController;
import com.sellator.aispeech.analyze.video.VideoJarController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.launcher.Launcher;
import com.sellator.aispeech.launcher.folders.base.FolderBase;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeechgl.R;

import adapter.SpinnerArrayAdapter;
import education.EducationAnalyzer;
import app.ktv.KtvController;
import app.music.control.MusicAnalyzer;
import story.StoryAnalyzerLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class AICustomizeFolder extends FolderBase {
    /**
     * Display strings for each spinner: entry 0 is always the auto entry, and the rest are
     * "n)"-numbered app labels built by the matching build*Names method.
     */
    private ArrayList liveNames;
    private ArrayList videoNames;
    private ArrayList musicNames;
    private ArrayList ktvNames;
    private ArrayList storyNames;
    private ArrayList educationNames;
    private Context context;
    private Spinner liveSpinner;
    private Spinner videoSpinner;
    private Spinner musicSpinner;
    private Spinner ktvSpinner;
    private Spinner storySpinner;
    private Spinner educationSpinner;
    private ArrayAdapter liveAdapter;
    private ArrayAdapter videoAdapter;
    private ArrayAdapter musicAdapter;
    private ArrayAdapter ktvAdapter;
    private ArrayAdapter storyAdapter;
    private ArrayAdapter educationAdapter;

    /**
     * Position of the stored package in the controller's package list, as returned by findIndex;
     * -1 when no match. applySelections adds 1 to skip the auto entry.
     */
    private int liveIndex;
    private int videoIndex;
    private int musicIndex;
    private int ktvIndex;
    private int storyIndex;
    private int educationIndex;

    final int folderIndex = 4;

    private String logTag = "AICustomizeFolder";
    /**
     * Stays false until the first LoadSpinnerDataTask finishes, and is never reset. Every
     * selection listener drops events while it is false, so the events raised while the lists are
     * first filled cannot overwrite stored preferences.
     */
    private boolean initialized = false;

    /**
     * Each constructor stores the context, and onFinishInflate and the listeners rely on it being
     * set.
     */
    public AICustomizeFolder(Context context) {
        super(context);
        setContext(context);
    }

    /**
     * Linear search that returns the first index whose element equals strName. It returns -1 for
     * an empty name, a null list or no match, and also when a non-String element makes the cast
     * throw. For example, "b" in [a, b, c] gives 1, which applySelections turns into spinner
     * position 2.
     */
    private int findIndex(String strName, ArrayList vals) {
        int index = -1;
        if (TextUtils.isEmpty(strName)|| vals == null) {
            return index;
        }
        try {
            for (int i = 0; i < vals.size(); i++) {
                String name = (String) vals.get(i);
                if(strName.equals(name)) {
                    index = i;
                    break;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Saves the live TV choice. The same pattern is repeated in the five listeners below, each
     * with its own controller, default constant and preference key.
     */
    class LivePackageSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   final int position, long l) {
            // Events arriving before the first full load are only logged. Among them is the
            // position-0 event raised when the adapter is first attached.
            if(!initialized) {
                MyLog.d(logTag, "initializing...");
                return;
            }
            MyLog.d(logTag, "select:" + adapterView.getItemAtPosition(position));

            // The controller lookup and the preference write run on a new thread for each
            // selection, so several quick selections can each start their own thread. Any
            // exception is logged and the write is skipped.
            new Thread(){
                public void run() {
                    try {
                        String selLivePackage = AppTypeInfo.DEFAULT_PACKAGE_LIVE;
                        // Position 0 is the auto entry and keeps the default package. Position p
                        // reads element p-1 of the controller's full package list; this does not
                        // consult liveNames.
                        if (position > 0) {
                            ArrayList packageNames = DynamicLiveController.getInstance(context).getPackageNames();
                            selLivePackage = (String) packageNames.get(position - 1);
                        }
                        // A new SharedPrefsCtl is made for every save and points at the file named
                        // by SettingInfo. loadSpinnerData reads the same keys back.
                        SharedPrefsCtl sharedPrefsCtl = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
                        sharedPrefsCtl.save(context, "defaultPackageLive", selLivePackage);
                    } catch (Exception e) {
                        MyLog.e(logTag, "spinner " + e.toString());
                    }
                }
            }.start();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Saves the video choice under "defaultPackageVideo". It maps positions through
     * VideoJarController.getAppList(), which loadSpinnerData and buildVideoNames also use.
     */
    class VideoPackageSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   final int position, long l) {
            if(!initialized) {
                MyLog.d(logTag, "initializing...");
                return;
            }
            MyLog.d(logTag, "select:" + adapterView.getItemAtPosition(position));

            new Thread(){
                public void run() {
                    try {
                        String selVideoPackage = AppTypeInfo.DEFAULT_PACKAGE_VIDEO;
                        if (position > 0) {
                            // Position p greater than 0 maps to getAppList() element p-1. A
                            // position past the list end throws, and the catch below only logs it.
                            ArrayList packageNames = VideoJarController.getInstance(context).getAppList();
                            selVideoPackage = (String) packageNames.get(position - 1);
                        }
                        SharedPrefsCtl sharedPrefsCtl = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
                        sharedPrefsCtl.save(context, "defaultPackageVideo", selVideoPackage);
                    } catch (Exception e) {
                        MyLog.e(logTag, "spinner " + e.toString());
                    }
                }
            }.start();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Saves the music choice under "defaultPackageMusic", with MusicAnalyzer's package list
     * mapping positions to packages.
     */
    class MusicPackageSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   final int position, long l) {
            if(!initialized) {
                MyLog.d(logTag, "initializing...");
                return;
            }
            MyLog.d(logTag, "select:" + adapterView.getItemAtPosition(position));

            new Thread(){
                public void run() {
                    try {
                        String selMusicPackage = AppTypeInfo.DEFAULT_PACKAGE_MUSIC;
                        if (position > 0) {
                            ArrayList packageNames = MusicAnalyzer.getInstance(context).getPackageNames();
                            selMusicPackage = (String) packageNames.get(position - 1);
                        }
                        SharedPrefsCtl sharedPrefsCtl = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
                        sharedPrefsCtl.save(context, "defaultPackageMusic", selMusicPackage);
                    } catch (Exception e) {
                        MyLog.e(logTag, "spinner " + e.toString());
                    }
                }
            }.start();

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Saves the karaoke choice under "defaultPackageKtv", with KtvController's package list
     * mapping positions to packages.
     */
    class KtvPackageSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   final int position, long l) {
            if(!initialized) {
                MyLog.d(logTag, "initializing...");
                return;
            }
            MyLog.d(logTag, "select:" + adapterView.getItemAtPosition(position));
            new Thread(){
                public void run() {
                    try {
                        String selMusicPackage = AppTypeInfo.DEFAULT_PACKAGE_KTV;
                        if (position > 0) {
                            ArrayList packageNames = KtvController.getInstance(context).getPackageNames();
                            selMusicPackage = (String) packageNames.get(position - 1);
                        }
                        SharedPrefsCtl sharedPrefsCtl = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
                        sharedPrefsCtl.save(context, "defaultPackageKtv", selMusicPackage);
                    } catch (Exception e) {
                        MyLog.e(logTag, "spinner " + e.toString());
                    }
                }
            }.start();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Saves the story choice under "defaultPackageStory", with StoryAnalyzerLoader's package list
     * mapping positions to packages.
     */
    class StoryPackageSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   final int position, long l) {
            if(!initialized) {
                MyLog.d(logTag, "initializing...");
                return;
            }
            MyLog.d(logTag, "select:" + adapterView.getItemAtPosition(position));
            new Thread(){
                public void run() {
                    try {
                        String selMusicPackage = AppTypeInfo.DEFAULT_PACKAGE_STORY;
                        if (position > 0) {
                            ArrayList packageNames = StoryAnalyzerLoader.getInstance(context).getPackageNames();
                            selMusicPackage = (String) packageNames.get(position - 1);
                        }
                        SharedPrefsCtl sharedPrefsCtl = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
                        sharedPrefsCtl.save(context, "defaultPackageStory", selMusicPackage);
                    } catch (Exception e) {
                        MyLog.e(logTag, "spinner " + e.toString());
                    }
                }
            }.start();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Saves the education choice under "defaultPackageEducation", with EducationAnalyzer's package
     * list mapping positions to packages.
     */
    class EducationPackageSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   final int position, long l) {
            if (!initialized) {
                MyLog.d(logTag, "initializing...");
                return;
            }
            MyLog.d(logTag, "select:" + adapterView.getItemAtPosition(position));
            new Thread(){
                public void run() {
                    try {
                        String selMusicPackage = AppTypeInfo.DEFAULT_PACKAGE_EDUCATION;
                        if (position > 0) {
                            ArrayList packageNames = EducationAnalyzer.getInstance(context).getPackageNames();
                            selMusicPackage = (String) packageNames.get(position - 1);
                        }
                        SharedPrefsCtl sharedPrefsCtl = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
                        sharedPrefsCtl.save(context, "defaultPackageEducation", selMusicPackage);
                    } catch (Exception e) {
                        MyLog.e(logTag, "spinner " + e.toString());
                    }
                }
            }.start();

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    @Override
    public void show2(){
    }

    /**
     * Every hide() call restarts a one-second timer for message 101, so several calls within a
     * second lead to a single reload.
     */
    @Override
    public void hide(){
        // Dropping any pending 101 first stops a burst of hide() calls from queuing several
        // LoadSpinnerDataTask runs.
        handler.removeMessages(101);
        handler.sendEmptyMessageDelayed(101, 1000);
    }

    /**
     * The key is consumed only when the education spinner has focus; otherwise it is left to the
     * caller.
     */
    @Override
    public boolean handleKeyDown(KeyEvent keyEvent) {
        if(educationSpinner.isFocused()) {
            return true;
        }
        return false;
    }

    /**
     * The result depends on layout direction. In RTL the key is consumed only when any of the six
     * spinners has focus. Otherwise it is always consumed, and tab 4 of the launcher tab layout is
     * focused on the key's down action.
     */
    @Override
    public boolean handleKeyUp(KeyEvent keyEvent) {
        if (ScreenUtils.isRTL) {
            return liveSpinner.isFocused()||videoSpinner.isFocused()||musicSpinner.isFocused()
                    ||storySpinner.isFocused()||ktvSpinner.isFocused()
                    ||educationSpinner.isFocused();
        } else {
            // Only the ACTION_DOWN phase moves focus, so a single key press does not request it
            // twice.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Launcher.getInstance().tabLayout.requestTabFocus(4);
            }
            return true;
        }
    }

    /**
     * Mirror image of handleKeyUp: here the RTL layout always consumes the key and sends focus to
     * tab 4, while the other direction consumes it only when a spinner has focus.
     */
    @Override
    public boolean handleKeyLongPress(KeyEvent keyEvent) {
        if (ScreenUtils.isRTL) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Launcher.getInstance().tabLayout.requestTabFocus(4);
            }
            return true;
        } else {
            return liveSpinner.isFocused()||videoSpinner.isFocused()||musicSpinner.isFocused()
                    ||storySpinner.isFocused()||ktvSpinner.isFocused()
                    ||educationSpinner.isFocused();
        }
    }

    /**
     * The key is consumed only when the live TV spinner has focus.
     */
    @Override
    public boolean handleKeyPress(KeyEvent keyEvent) {
        if (liveSpinner.isFocused()) {
            return true;
        }
        return false;
    }

    /**
     * Records in the inherited view field the latest view that gained focus and has a tag; views
     * without a tag and focus losses leave it unchanged. The lock on this guards the write.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        synchronized (this) {
            if (hasFocus && view.getTag() != null ) {
                this.view = view;
            }
        }
    }

    /**
     * Wires all six spinners with single-entry lists, so inflation does no package queries. The
     * full lists arrive later through hide() and message 101. The adapters' list objects are
     * replaced on each reload, but the adapters and listeners made here are reused.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The density is set before the adapters are built, and updateSpinnerUi repeats this
        // before refilling them.
        ScreenUtils.setCustomDensity(context.getApplicationContext());

        // live
        liveNames = buildLiveNames(context, true);
        liveSpinner = (Spinner)findViewById(R.id.spinner_livetv);
        liveAdapter = new SpinnerArrayAdapter(context,
                android.R.layout.simple_spinner_dropdown_item, liveNames, liveSpinner);
        liveSpinner.setAdapter(liveAdapter);
        liveSpinner.setFocusable(true);
        liveSpinner.setClickable(true);
        // The listener is attached after the adapter, and it ignores events until initialized is
        // true.
        liveSpinner.setOnItemSelectedListener(new LivePackageSelectListener());


        // video
        videoNames = buildVideoNames(context, true);
        videoSpinner = (Spinner) findViewById(R.id.spinner_video);
        videoAdapter = new SpinnerArrayAdapter(context,
                android.R.layout.simple_spinner_dropdown_item, videoNames, videoSpinner);
        videoSpinner.setAdapter(videoAdapter);
        videoSpinner.setFocusable(true);
        videoSpinner.setClickable(true);
        videoSpinner.setOnItemSelectedListener(new VideoPackageSelectListener());

        // music
        musicNames = buildMusicNames(context, true);
        musicSpinner = (Spinner) findViewById(R.id.spinner_music);
        musicAdapter = new SpinnerArrayAdapter(context,
                android.R.layout.simple_spinner_dropdown_item, musicNames, musicSpinner);
        musicSpinner.setAdapter(musicAdapter);
        musicSpinner.setFocusable(true);
        musicSpinner.setClickable(true);
        musicSpinner.setOnItemSelectedListener(new MusicPackageSelectListener());

        // ktv music
        ktvNames = buildKtvNames(context, true);
        ktvSpinner = (Spinner) findViewById(R.id.spinner_music_ktv);
        ktvAdapter = new SpinnerArrayAdapter(context,
                android.R.layout.simple_spinner_dropdown_item, ktvNames, ktvSpinner);
        ktvSpinner.setAdapter(ktvAdapter);
        ktvSpinner.setFocusable(true);
        ktvSpinner.setClickable(true);
        ktvSpinner.setOnItemSelectedListener(new KtvPackageSelectListener());

        // story
        storyNames = buildStoryNames(context, true);
        storySpinner = (Spinner) findViewById(R.id.spinner_story);
        storyAdapter = new SpinnerArrayAdapter(context,
                android.R.layout.simple_spinner_dropdown_item, storyNames, storySpinner);
        storySpinner.setAdapter(storyAdapter);
        storySpinner.setFocusable(true);
        storySpinner.setClickable(true);
        storySpinner.setOnItemSelectedListener(new StoryPackageSelectListener());

        // education
        educationNames = buildEducationNames(context, true);
        educationSpinner = (Spinner) findViewById(R.id.spinner_education);
        educationAdapter = new SpinnerArrayAdapter(context,
                android.R.layout.simple_spinner_dropdown_item, educationNames, educationSpinner);
        educationSpinner.setAdapter(educationAdapter);
        educationSpinner.setFocusable(true);
        educationSpinner.setClickable(true);
        educationSpinner.setOnItemSelectedListener(new EducationPackageSelectListener());
    }

    /**
     * Constructor used for layout inflation; it stores the context like the others so
     * onFinishInflate can use it.
     */
    public AICustomizeFolder(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setContext(context);
    }

    public AICustomizeFolder(Context context,
                             AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        setContext(context);
    }

    /**
     * Called through message 102 one second after a load. Each index is shifted by one past the
     * auto entry, so -1 (not found) selects the auto entry and 0 selects the first app. Because
     * initialized is already true by then, the resulting selection events may write the package
     * for each new position back to preferences.
     */
    private void applySelections() {
        liveSpinner.setSelection(liveIndex + 1);
        videoSpinner.setSelection(videoIndex + 1);
        musicSpinner.setSelection(musicIndex + 1);
        ktvSpinner.setSelection(ktvIndex + 1);
        storySpinner.setSelection(storyIndex + 1);
        educationSpinner.setSelection(educationIndex + 1);
    }

    /**
     * Runs on the AsyncTask worker thread. It reads the six stored packages, finds their indexes
     * in each controller's package list and replaces the name lists with full ones. It returns
     * false, leaving all fields unchanged, when the live, video or music spinner or adapter is
     * still null, as before onFinishInflate.
     */
    private boolean loadSpinnerData(){

        MyLog.d(logTag, "update all sp data");
        // Only the live, video and music views are checked here, although all six are used
        // afterwards.
        if(liveSpinner != null && liveAdapter!= null
                &&videoSpinner != null&& videoAdapter != null
                && musicSpinner != null && musicAdapter != null) {

            SharedPrefsCtl sharedPrefsCtl = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());

            String liveDefaultPackage = sharedPrefsCtl.load(context, "defaultPackageLive", AppTypeInfo.DEFAULT_PACKAGE_LIVE);
            ArrayList livePackageNames = DynamicLiveController.getInstance(context).getPackageNames();
            // When the stored value is the category default and that package is not in the list,
            // the index stays -1 and the auto entry is selected later.
            liveIndex = findIndex(liveDefaultPackage, livePackageNames);
            // Only the new list is built here; the adapters are refilled later in updateSpinnerUi
            // on the main thread.
            liveNames = buildLiveNames(context, false);

            String videoDefaultPackage = sharedPrefsCtl.load(context, "defaultPackageVideo", AppTypeInfo.DEFAULT_PACKAGE_VIDEO);
            ArrayList videoPackageNames = VideoJarController.getInstance(context).getAppList();
            videoIndex = findIndex(videoDefaultPackage, videoPackageNames);
            videoNames = buildVideoNames(context, false);

            String musicDefaultPackage = sharedPrefsCtl.load(context, "defaultPackageMusic", AppTypeInfo.DEFAULT_PACKAGE_MUSIC);
            ArrayList musicPackageNames = MusicAnalyzer.getInstance(context).getPackageNames();
            musicIndex = findIndex(musicDefaultPackage, musicPackageNames);
            musicNames = buildMusicNames(context, false);

            String ktvDefaultPackage = sharedPrefsCtl.load(context, "defaultPackageKtv", AppTypeInfo.DEFAULT_PACKAGE_KTV);
            ArrayList ktvPackageNames = KtvController.getInstance(context).getPackageNames();
            ktvIndex = findIndex(ktvDefaultPackage, ktvPackageNames);
            ktvNames = buildKtvNames(context, false);

            String storyDefaultPackage = sharedPrefsCtl.load(context, "defaultPackageStory", AppTypeInfo.DEFAULT_PACKAGE_STORY);
            ArrayList storyPackageNames = StoryAnalyzerLoader.getInstance(context).getPackageNames();
            storyIndex = findIndex(storyDefaultPackage, storyPackageNames);
            storyNames = buildStoryNames(context, false);

            String educationDefaultPackage = sharedPrefsCtl.load(context, "defaultPackageEducation", AppTypeInfo.DEFAULT_PACKAGE_EDUCATION);
            ArrayList educationPackageNames = EducationAnalyzer.getInstance(context).getPackageNames();
            educationIndex = findIndex(educationDefaultPackage, educationPackageNames);
            educationNames = buildEducationNames(context, false);
            return true;
        }
        return false;
    }

    /**
     * Main-thread half of the reload: it copies each freshly built name list into its existing
     * adapter and redraws the spinner. It uses the same null guard as loadSpinnerData and returns
     * false without changes if it fails.
     */
    private boolean updateSpinnerUi() {
        MyLog.d(logTag, "update all sp ui++");
        if(liveSpinner != null && liveAdapter!= null
                &&videoSpinner != null&& videoAdapter != null
                && musicSpinner != null && musicAdapter != null) {
            // If a spinner has focus, focus is moved to tab 4 while the adapters are cleared and
            // refilled, then given back to that spinner at the end.
            View v = getFocusedSpinner();
            if (v != null) {
                Launcher.getInstance().tabLayout.requestTabFocus(4);
            }
            ScreenUtils.setCustomDensity(context.getApplicationContext());

            // live
            liveAdapter.clear();
            // addAll copies the list built in loadSpinnerData, so entry 0 is always the auto
            // entry, matching the position arithmetic used by the listeners and applySelections.
            liveAdapter.addAll(liveNames);
            liveAdapter.notifyDataSetChanged();
            liveSpinner.invalidate();

            // video
            videoAdapter.clear();
            videoAdapter.addAll(videoNames);
            videoAdapter.notifyDataSetChanged();
            videoSpinner.invalidate();

            // music
            musicAdapter.clear();
            musicAdapter.addAll(musicNames);
            musicAdapter.notifyDataSetChanged();
            musicSpinner.invalidate();

            // ktv
            ktvAdapter.clear();
            ktvAdapter.addAll(ktvNames);
            ktvAdapter.notifyDataSetChanged();
            ktvSpinner.invalidate();

            // story
            storyAdapter.clear();
            storyAdapter.addAll(storyNames);
            storyAdapter.notifyDataSetChanged();
            storySpinner.invalidate();

            // education
            educationAdapter.clear();
            educationAdapter.addAll(educationNames);
            educationAdapter.notifyDataSetChanged();
            educationSpinner.invalidate();

            // v was captured before the refill, so focus returns to the same spinner object.
            if (v != null) {
                v.requestFocus();
            }

            MyLog.d(logTag, "update all sp ui--");
            return true;
        }
        return false;
    }

    /**
     * Checks the spinners in a fixed order and returns the first one with focus, or null. All six
     * must already be inflated.
     */
    private Spinner getFocusedSpinner() {
        if (liveSpinner.isFocused()) {
            return liveSpinner;
        }
        if (videoSpinner.isFocused()) {
            return videoSpinner;
        }
        if (musicSpinner.isFocused()) {
            return musicSpinner;
        }
        if (ktvSpinner.isFocused()) {
            return ktvSpinner;
        }
        if (educationSpinner.isFocused()) {
            return educationSpinner;
        }
        if (storySpinner.isFocused()) {
            return storySpinner;
        }
        return null;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Inflates the page for thisPage through FolderBase and casts the result to FolderBase.
     */
    public static FolderBase getFolder(Launcher launcher, int thisPage) {
        return (FolderBase) FolderBase.inflatePage(launcher, thisPage);
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that builds this folder. Message 101 starts a data reload and 102 applies the saved
     * selections.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("msg:" + msg);

            // Codes 101 and 102 are posted by hide() and LoadSpinnerDataTask.onPostExecute. Any
            // other code is ignored.
            switch (msg.what) {
                case 101:
                    LoadSpinnerDataTask task = new LoadSpinnerDataTask();
                    task.execute();
                    break;
                case 102:
                    applySelections();
                    break;
            }
        }
    };

    // only installed live apps are listed
    private ArrayList buildLiveNames(final Context context, boolean lightweight) {
        // With lightweight set, only the auto entry is returned. Otherwise each installed live
        // package is added as "n)" plus its system app label, with n counting only the entries
        // kept. For packages [a installed, b absent, c installed] the result is auto, "1)label of
        // a", "2)label of c".
        ArrayList names = new ArrayList();

        // The "0)" auto entry is always added first, whatever lightweight is set to. Position 0 in
        // every listener maps to it.
        String nullName = "0)" + context.getResources().getString(R.string.app_name_sub_auto);
        names.add(nullName);
        if (lightweight) {
            return names;
        }

        ArrayList packageNames = DynamicLiveController.getInstance(context).getPackageNames();
        HashMap name2Package = DynamicLiveController.getInstance(context).getAppNameMap();
        String unInstalledTag = "<"+context.getResources().getString(R.string.kw_not_installed)+">";
        // validLen numbers only the entries actually added, so the shown numbers stay consecutive
        // after skipped packages.
        int validLen = 1;
        for (int i = 0; i < packageNames.size(); i ++) {
            String packageName = (String) packageNames.get(i);
            String appName = String.valueOf(validLen) + ")" + name2Package.get(packageName);

            // Packages that are not installed are skipped entirely for live TV, unlike the other
            // five categories.
            boolean isInstalled = BaseUtils.checkPackageInstalled(context, packageName);
            if (!isInstalled) {
                continue;
            } else {
                appName = validLen + ")" + BaseUtils.getApplicationNameByPackageName(context, packageName);
            }

            names.add(appName);
            validLen ++;
        }

        return names;
    }

    /**
     * Builds the video list the same way as the live list, but keeps packages that are not
     * installed if VideoJarController's name map gives them a non-empty name. For [a installed, b
     * absent with no name, c absent named X] the result is auto, "1)label of a", "2)X" followed by
     * the bracketed not-installed tag.
     */
    private ArrayList buildVideoNames(final Context context, boolean lightweight) {
        ArrayList names = new ArrayList();

        String nullName = "0)" + context.getResources().getString(R.string.app_name_sub_auto);
        names.add(nullName);
        if (lightweight) {
            return names;
        }
        ArrayList packageNames = VideoJarController.getInstance(context).getAppList();
        HashMap name2Package = VideoJarController.getInstance(context).getAppListMap();
        String unInstalledTag = "<"+context.getResources().getString(R.string.kw_not_installed)+">";
        int validLen = 1;
        for (int i = 0; i < packageNames.size(); i ++) {
            String packageName = (String) packageNames.get(i);
            String appName = String.valueOf(validLen) + ")" + name2Package.get(packageName);

            boolean isInstalled = BaseUtils.checkPackageInstalled(context, packageName);
            if (!isInstalled) {
                // An uninstalled package is dropped when its mapped name is empty or missing;
                // otherwise it stays with the not-installed tag appended.
                if (TextUtils.isEmpty((String) name2Package.get(packageName))) {
                    continue;
                }
                appName+=unInstalledTag;
            } else {
                // Installed packages show the system's application label, not the name from the
                // map.
                appName = validLen + ")" + BaseUtils.getApplicationNameByPackageName(context, packageName);
            }

            names.add(appName);
            validLen ++;
        }

        return names;
    }

    /**
     * Same rules as buildVideoNames, using MusicAnalyzer's package list and name map.
     */
    private ArrayList buildMusicNames(final Context context, boolean lightweight) {
        ArrayList names = new ArrayList();

        String nullName = "0)" + context.getResources().getString(R.string.app_name_sub_auto);
        names.add(nullName);
        if (lightweight) {
            return names;
        }

        ArrayList packageNames = MusicAnalyzer.getInstance(context).getPackageNames();
        HashMap name2Package = MusicAnalyzer.getInstance(context).getAppNameMap();
        String unInstalledTag = "<"+context.getResources().getString(R.string.kw_not_installed)+">";
        int validLen = 1;
        for (int i = 0; i < packageNames.size(); i ++) {
            String packageName = (String) packageNames.get(i);
            String appName = String.valueOf(validLen) + ")" + name2Package.get(packageName);

            boolean isInstalled = BaseUtils.checkPackageInstalled(context, packageName);
            if (!isInstalled) {
                if (TextUtils.isEmpty((String) name2Package.get(packageName))) {
                    continue;
                }
                appName+=unInstalledTag;
            } else {
                appName = validLen + ")" + BaseUtils.getApplicationNameByPackageName(context, packageName);
            }

            names.add(appName);
            validLen ++;
        }

        return names;
    }

    /**
     * Same rules as buildVideoNames, using KtvController's package list and name map.
     */
    private ArrayList buildKtvNames(final Context context, boolean lightweight) {
        ArrayList names = new ArrayList();

        String nullName = "0)" + context.getResources().getString(R.string.app_name_sub_auto);
        names.add(nullName);
        if (lightweight) {
            return names;
        }

        ArrayList packageNames = KtvController.getInstance(context).getPackageNames();
        HashMap name2Package = KtvController.getInstance(context).getAppNameMap();
        String unInstalledTag = "<"+context.getResources().getString(R.string.kw_not_installed)+">";
        int validLen = 1;
        for (int i = 0; i < packageNames.size(); i ++) {
            String packageName = (String) packageNames.get(i);
            String appName = String.valueOf(validLen) + ")" + name2Package.get(packageName);

            boolean isInstalled = BaseUtils.checkPackageInstalled(context, packageName);
            if (!isInstalled) {
                if (TextUtils.isEmpty((String) name2Package.get(packageName))) {
                    continue;
                }
                appName+=unInstalledTag;
            } else {
                appName = validLen + ")" + BaseUtils.getApplicationNameByPackageName(context, packageName);
            }

            names.add(appName);
            validLen ++;
        }
        return names;
    }

    /**
     * Same rules as buildVideoNames, using StoryAnalyzerLoader's package list and name map.
     */
    private ArrayList buildStoryNames(final Context context, boolean lightweight) {
        ArrayList names = new ArrayList();

        String nullName = "0)" + context.getResources().getString(R.string.app_name_sub_auto);
        names.add(nullName);
        if (lightweight) {
            return names;
        }

        ArrayList packageNames = StoryAnalyzerLoader.getInstance(context).getPackageNames();
        HashMap name2Package = StoryAnalyzerLoader.getInstance(context).getAppNameMap();
        String unInstalledTag = "<"+context.getResources().getString(R.string.kw_not_installed)+">";
        int validLen = 1;
        for (int i = 0; i < packageNames.size(); i ++) {
            String packageName = (String) packageNames.get(i);
            String appName = String.valueOf(validLen) + ")" + name2Package.get(packageName);

            boolean isInstalled = BaseUtils.checkPackageInstalled(context, packageName);
            if (!isInstalled) {
                if (TextUtils.isEmpty((String) name2Package.get(packageName))) {
                    continue;
                }
                appName+=unInstalledTag;
            } else {
                appName = validLen + ")" + BaseUtils.getApplicationNameByPackageName(context, packageName);
            }

            names.add(appName);
            validLen ++;
        }

        return names;
    }

    /**
     * Same rules as buildVideoNames, using EducationAnalyzer's package list and name map.
     */
    private ArrayList buildEducationNames(final Context context, boolean lightweight) {
        ArrayList names = new ArrayList();

        String nullName = "0)" + context.getResources().getString(R.string.app_name_sub_auto);
        names.add(nullName);
        if (lightweight) {
            return names;
        }

        ArrayList packageNames = EducationAnalyzer.getInstance(context).getPackageNames();
        HashMap name2Package = EducationAnalyzer.getInstance(context).getAppNameMap();
        String unInstalledTag = "<"+context.getResources().getString(R.string.kw_not_installed)+">";
        int validLen = 1;
        for (int i = 0; i < packageNames.size(); i ++) {
            String packageName = (String) packageNames.get(i);
            String appName = String.valueOf(validLen) + ")" + name2Package.get(packageName);

            boolean isInstalled = BaseUtils.checkPackageInstalled(context, packageName);
            if (!isInstalled) {
                if (TextUtils.isEmpty((String) name2Package.get(packageName))) {
                    continue;
                }
                appName+=unInstalledTag;
            } else {
                appName = validLen + ")" + BaseUtils.getApplicationNameByPackageName(context, packageName);
            }

            names.add(appName);
            validLen ++;
        }

        return names;
    }


    /**
     * Splits a reload into loadSpinnerData on a worker thread and updateSpinnerUi on the main
     * thread, where AsyncTask runs onPostExecute after doInBackground. The String result only
     * marks success: "success" or null.
     */
    private class LoadSpinnerDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            // A false return, meaning the views are not ready, gives a null result. onPostExecute
            // then does nothing, and initialized stays false.
            if (loadSpinnerData()) {
                result = "success";
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a successful load refills the adapters. An exception from updateSpinnerUi is
            // printed, but initialized is still set and the selections are still scheduled.
            if (!TextUtils.isEmpty(result)) {
                try {
                    updateSpinnerUi();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Listeners start saving selections from here on, before applySelections has
                // restored the stored positions.
                initialized = true;
                handler.removeMessages(102);
                // Applying the saved positions waits one second, with any earlier pending 102
                // removed, so only the latest reload's selections are applied.
                handler.sendEmptyMessageDelayed(102, 1000);
            }
        }
    }
}
