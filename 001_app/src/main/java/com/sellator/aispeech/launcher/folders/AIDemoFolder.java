/*
 * Shows a page of demo items reached from tab index 2, and its key handlers decide when a key
 * stays inside the grid and when focus returns to that tab. The fourteen items form two groups of
 * seven: video, playback, music, cook, aiHome, weather and speaker, then liveTv, appstore,
 * interact, translate, idiom, story and more. Which group sends focus back depends on
 * ScreenUtils.isRTL and on orientation. orientation starts at 2 and is refreshed from
 * OrientationHelper only in hide(), so until then the handlers use the default. As in
 * AIAboutFolder, focus on a tagged item is recorded in the shared view field.
 */
package com.sellator.aispeech.launcher.folders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import com.sellator.aispeech.launcher.Launcher;
import com.sellator.aispeech.launcher.folders.base.FolderBase;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeechgl.R;

import v4.OrientationHelper;

public class AIDemoFolder extends FolderBase implements View.OnClickListener {

    private HomeItemContainer videoItem;
    private HomeItemContainer liveTvItem;

    private String logTag = "AIDemoFolder";

    private HomeItemContainer musicItem;

    private HomeItemContainer playbackItem;

    private HomeItemContainer cookItem;
    private HomeItemContainer interactItem;
    private HomeItemContainer aiHomeItem;
    private HomeItemContainer weatherItem;
    private HomeItemContainer translateItem;
    private HomeItemContainer idiomItem;
    private HomeItemContainer storyItem;
    private HomeItemContainer speakerItem;

    private HomeItemContainer appstoreItem;

    private HomeItemContainer moreItem;
    private Context context;

    public AIDemoFolder(Context context) {
        super(context);
        this.context = context;
    }

    public AIDemoFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AIDemoFolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public static FolderBase getFolder(Launcher launcher, int screen) {
        return (FolderBase) FolderBase.inflatePage(launcher, screen);
    }

    final int defaultOrientation = 2;

    // 2 and 1 are the two layout orientations reported by OrientationHelper
    int orientation = defaultOrientation;

    @Override
    public void show2() {
        // nothing todo
    }

    @Override
    public void hide() {
        // The key handlers use the value read here until the next call to hide.
        orientation = OrientationHelper.getInstance(context).getOrientation();
        MyLog.d(logTag, "got orientation," + orientation);
    }

    /**
     * Reported as handled when the more item is focused, or the weather item in orientation 2;
     * other items return false.
     */
    @Override
    public boolean handleKeyDown(KeyEvent event) {

        return (orientation == 2 && weatherItem.isFocused())
                || moreItem.isFocused();

    }

    /**
     * Left-to-right: the first group always, and the second group in orientation 1, report the key
     * as handled and send focus to tab 2 on ACTION_DOWN. Right-to-left: the second group always,
     * and the first in orientation 1, are handled without moving focus. Example: with weather
     * focused in orientation 2, left-to-right returns to the tab and right-to-left returns false.
     */
    @Override
    public boolean handleKeyUp(KeyEvent event) {
        if (ScreenUtils.isRTL) {
            if (liveTvItem.isFocused() || appstoreItem.isFocused()
                    || interactItem.isFocused() || translateItem.isFocused()
                    || idiomItem.isFocused() || storyItem.isFocused()
                    || moreItem.isFocused()
                    || (
                    orientation == 1 &&
                            (videoItem.isFocused() || playbackItem.isFocused()
                                    || musicItem.isFocused() || cookItem.isFocused()
                                    || aiHomeItem.isFocused() || weatherItem.isFocused() || speakerItem.isFocused()))) {
                return true;
            }
        } else {
            if (videoItem.isFocused() || playbackItem.isFocused()
                    || musicItem.isFocused() || cookItem.isFocused()
                    || aiHomeItem.isFocused() || weatherItem.isFocused() || speakerItem.isFocused()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Launcher.getInstance().tabLayout.requestTabFocus(2);
                }

                return true;
            } else if (orientation == 1
                    && (liveTvItem.isFocused() || appstoreItem.isFocused()
                    || interactItem.isFocused() || translateItem
                    .isFocused() || idiomItem.isFocused()
                    || storyItem.isFocused() || moreItem.isFocused())) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Launcher.getInstance().tabLayout.requestTabFocus(2);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Mirror of handleKeyUp: right-to-left sends focus to tab 2 from the first group always and
     * from the second in orientation 1; left-to-right reports the second group always, and the
     * first in orientation 1, as handled without moving focus.
     */
    @Override
    public boolean handleKeyLongPress(KeyEvent event) {
        if (ScreenUtils.isRTL) {
            if (videoItem.isFocused() || playbackItem.isFocused() ||
                    musicItem.isFocused() ||
                    cookItem.isFocused() || aiHomeItem.isFocused() || weatherItem.isFocused() || speakerItem.isFocused()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Launcher.getInstance().tabLayout.requestTabFocus(2);
                }

                return true;
            }

            if (orientation == 1) {
                if (liveTvItem.isFocused() || appstoreItem.isFocused() ||
                        interactItem.isFocused() || translateItem.isFocused() || idiomItem.isFocused() ||
                        storyItem.isFocused() || moreItem.isFocused()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Launcher.getInstance().tabLayout.requestTabFocus(2);
                    }

                    return true;
                }
            }

            return false;
        } else {
            if (liveTvItem.isFocused() || appstoreItem.isFocused() ||
                    interactItem.isFocused() || translateItem.isFocused() ||
                    idiomItem.isFocused() || storyItem.isFocused() ||
                    moreItem.isFocused()) {
                return true;
            }

            if (orientation == 1) {
                if (videoItem.isFocused() || playbackItem.isFocused() ||
                        musicItem.isFocused() || cookItem.isFocused() || aiHomeItem.isFocused() ||
                        weatherItem.isFocused() || speakerItem.isFocused()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * With video focused, or liveTv in orientation 2, the page's ScrollView scrolls back to its
     * top and the key is handled. The ScrollView is looked up on each call, so page_demo_scroll
     * must exist in this layout.
     */
    @Override
    public boolean handleKeyPress(KeyEvent event) {
        if ((liveTvItem.isFocused() && orientation == 2)
                || videoItem.isFocused()) {
            ((ScrollView) findViewById(R.id.page_demo_scroll)).smoothScrollTo(0, 0);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each id must be in the page layout and be a HomeItemContainer, because the key handlers
        // dereference all fourteen fields.
        videoItem = (HomeItemContainer) findViewById(R.id.instruction_video);
        liveTvItem = (HomeItemContainer) findViewById(R.id.instruction_livetv);
        playbackItem = (HomeItemContainer) findViewById(R.id.instruction_playback);
        musicItem = (HomeItemContainer) findViewById(R.id.instruction_music);
        appstoreItem = (HomeItemContainer) findViewById(R.id.instruction_appstore);
        cookItem = (HomeItemContainer) findViewById(R.id.instruction_cook);

        interactItem = (HomeItemContainer) findViewById(R.id.instruction_interact);
        aiHomeItem = (HomeItemContainer) findViewById(R.id.instruction_aihome);
        translateItem = (HomeItemContainer) findViewById(R.id.instruction_translate);

        weatherItem = (HomeItemContainer) findViewById(R.id.instruction_weather);
        idiomItem = (HomeItemContainer) findViewById(R.id.instruction_idiom);
        storyItem = (HomeItemContainer) findViewById(R.id.instruction_story);

        speakerItem = (HomeItemContainer) findViewById(R.id.instruction_speaker);
        moreItem = (HomeItemContainer) findViewById(R.id.instruction_more);
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
    }

    /**
     * Same recording as in AIAboutFolder: only views with a tag become the shared view, which
     * TabRadioLayout clears when tab 2's focus changes.
     */
    @Override
    public synchronized void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus && v.getTag() != null) {
            this.view = v;
        }
    }
}
