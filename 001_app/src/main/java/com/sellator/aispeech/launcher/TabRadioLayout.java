/*
 * Shows a vertical strip of eight tab buttons that drives a ViewPager and keeps the two in step.
 * Each button maps to a page index from 0 to 7, with tab08Button at index 7. Focusing a tab
 * switches the pager and scrolls the surrounding ScrollView, and clicking a tab selects it. When
 * the pager changes page, onPageSelected highlights the matching tab, using the selected state and
 * a text colour after clearTabSelection resets every child. Call setViewPage and setTabScrollView
 * before tabs can react; until a pager with an adapter is set, the selection methods return
 * without effect, and a tab's focus change also clears the shared view field of the matching
 * FolderBase page.
 */
package com.sellator.aispeech.launcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.launcher.folders.base.FolderBase;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeechgl.R;

import app.device.AppConfig;

public class TabRadioLayout extends LinearLayout implements ViewPager.OnPageChangeListener,
        View.OnFocusChangeListener {
    /**
     * Set by setViewPage; while it or its adapter is null, selectTab, onTabFocused and
     * highlightTab return early.
     */
    private ViewPager viewPager;
    private static String TAG = "TabLy";

    public Button tab01Button;

    public Button tab01_1Button;

    public Button tab02Button;
    public Button tab03Button;
    public Button tab04Button;
    public Button tab05Button;
    public Button tab06Button;
    public Button tab08Button;

    /**
     * Scrolled so the active tab stays in view; selectTab and onTabFocused dereference it once a
     * pager is set, so setTabScrollView must be called first.
     */
    private ScrollView tabScrollView = null;

    private Context context;

    public TabRadioLayout(final Context context) {
        super(context);
        this.context = context;
    }

    public TabRadioLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TabRadioLayout(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain all eight ids, because each lookup result is dereferenced
        // straight away below.
        tab01Button = (Button) findViewById(R.id.tab01);
        tab01_1Button = (Button) findViewById(R.id.tab01_1);
        tab02Button = (Button) findViewById(R.id.tab02);
        tab03Button = (Button) findViewById(R.id.tab03);
        tab04Button = (Button) findViewById(R.id.tab04);
        tab05Button = (Button) findViewById(R.id.tab05);
        tab06Button = (Button) findViewById(R.id.tab06);
        tab08Button = (Button) findViewById(R.id.tab08);

        tab01Button.setFocusable(true);
        tab01_1Button.setFocusable(true);
        tab02Button.setFocusable(true);
        tab03Button.setFocusable(true);
        tab04Button.setFocusable(true);
        tab05Button.setFocusable(true);
        tab06Button.setFocusable(true);
        tab08Button.setFocusable(true);

        // All eight buttons share this listener; onFocusChange tells them apart by view id.
        tab01Button.setOnFocusChangeListener(this);
        tab01_1Button.setOnFocusChangeListener(this);
        tab02Button.setOnFocusChangeListener(this);
        tab03Button.setOnFocusChangeListener(this);
        tab04Button.setOnFocusChangeListener(this);
        tab05Button.setOnFocusChangeListener(this);
        tab06Button.setOnFocusChangeListener(this);
        tab08Button.setOnFocusChangeListener(this);

        // Links each tab to a control on its page, so the sideways key toward the content moves
        // focus there: right in left-to-right layouts, left in right-to-left ones.
        if (!ScreenUtils.isRTL) {
            tab01Button.setNextFocusRightId(R.id.btn_paired_clear);
            tab01_1Button.setNextFocusRightId(R.id.assistBtn);
            tab02Button.setNextFocusRightId(R.id.instruction_video);
            tab03Button.setNextFocusRightId(R.id.btn_input_method_setting);
            tab04Button.setNextFocusRightId(R.id.spinner_livetv);
            tab05Button.setNextFocusRightId(R.id.recg_engine_google);
            tab06Button.setNextFocusRightId(R.id.checkBox_mute_recording);
            tab08Button.setNextFocusRightId(R.id.btn_update);
        } else {
            tab01Button.setNextFocusLeftId(R.id.btn_paired_clear);
            tab01_1Button.setNextFocusLeftId(R.id.assistBtn);
            tab02Button.setNextFocusLeftId(R.id.instruction_video);
            tab03Button.setNextFocusLeftId(R.id.btn_input_method_setting);
            tab04Button.setNextFocusLeftId(R.id.spinner_livetv);
            tab05Button.setNextFocusLeftId(R.id.recg_engine_google);
            tab06Button.setNextFocusLeftId(R.id.checkBox_mute_recording);
            tab08Button.setNextFocusLeftId(R.id.btn_update);
        }

        // Starts with the first tab selected, coloured and focused, which matches page 0.
        tab01Button.setSelected(true);
        tab01Button.setTextColor(getResources().getColor(R.color.my_tab_text_color));
        tab01Button.requestFocus();

        // Each click selects its own page index, and the indices run from 0 to 7 in button order.
        tab01Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(0, tab01Button);
            }
        });

        tab01_1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(1, tab01_1Button);
            }
        });

        tab02Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(2, tab02Button);
            }
        });

        tab03Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(3, tab03Button);
            }
        });
        tab04Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(4, tab04Button);
            }
        });
        tab05Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(5, tab05Button);
            }
        });

        tab06Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(6, tab06Button);
            }
        });

        // tab08Button is the eighth button, so it selects index 7, not 8.
        tab08Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(7, tab08Button);
            }
        });

        // With this flag set the second tab is hidden, while the indices of the other tabs stay as
        // they are.
        if (AppConfig.flagU) {
            tab01_1Button.setVisibility(GONE);
        }

        // Customer-specific tab changes run on the UI thread 500 ms after inflation, after the
        // default selection above, so they can override it.
        postDelayed(customerConfigRunnable, 500);
    }

    /**
     * Any exception from the customer lookup is caught and printed, which leaves the default
     * first-tab selection in place.
     */
    private Runnable customerConfigRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                MyLog.d(TAG, "customer configure");
                applyCustomerConfig();
            } catch (Exception ec) {
                ec.printStackTrace();
            }
        }
    };

    // For one customer id the first tab is hidden and the second tab takes its place.
    private void applyCustomerConfig() {
        String customId = CustomerController.getInstance(context).getCustomerId();

        // TextUtils.isEmpty also covers null, so equals is only reached with a non-null id, and
        // any other id keeps the defaults.
        if (TextUtils.isEmpty(customId) || !customId.equals("080209")) {
            return;
        }

        // Only the tab is hidden and page 0 stays in the pager; moving focus to index 1 makes
        // onTabFocused switch the pager to page 1.
        tab01Button.setVisibility(View.GONE);

        tab01_1Button.setSelected(true);

        tab01_1Button.setTextColor(getResources().getColor(R.color.my_tab_text_color));
        tab01_1Button.requestFocus();

        requestTabFocus(1);
        invalidate();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs for both gaining and losing focus: onTabFocused ignores losses, but the page's view
        // field is cleared either way.
        switch (v.getId()) {
            case R.id.tab01:
                onTabFocused(0, hasFocus, v);
                // The >= 8 check makes getChildAt valid for every tab index, and each child is
                // cast to FolderBase; AIAboutFolder and AIDemoFolder fill this view field with
                // their last focused tagged item.
                if (viewPager != null && viewPager.getChildCount() >= 8) {
                    FolderBase p = (FolderBase) viewPager.getChildAt(0);
                    p.view = null;
                }
                break;
            case R.id.tab01_1:
                onTabFocused(1, hasFocus, v);
                if (viewPager != null && viewPager.getChildCount() >= 8) {
                    FolderBase p = (FolderBase) viewPager.getChildAt(1);
                    p.view = null;
                }
                break;
            case R.id.tab02:
                onTabFocused(2, hasFocus, v);
                if (viewPager != null && viewPager.getChildCount() >= 8) {
                    FolderBase p = (FolderBase) viewPager.getChildAt(2);
                    p.view = null;
                }
                break;
            case R.id.tab03:
                onTabFocused(3, hasFocus, v);
                if (viewPager != null && viewPager.getChildCount() >= 8) {
                    FolderBase p = (FolderBase) viewPager.getChildAt(3);
                    p.view = null;
                }
                break;
            case R.id.tab04:
                onTabFocused(4, hasFocus, v);
                if (viewPager != null && viewPager.getChildCount() >= 8) {
                    FolderBase p = (FolderBase) viewPager.getChildAt(4);
                    p.view = null;
                }
                break;
            case R.id.tab05:
                onTabFocused(5, hasFocus, v);
                if (viewPager != null && viewPager.getChildCount() >= 8) {
                    FolderBase p = (FolderBase) viewPager.getChildAt(5);
                    p.view = null;
                }
                break;
            case R.id.tab06:
                onTabFocused(6, hasFocus, v);
                if (viewPager != null && viewPager.getChildCount() >= 8) {
                    FolderBase p = (FolderBase) viewPager.getChildAt(6);
                    p.view = null;
                }
                break;
            case R.id.tab08:
                onTabFocused(7, hasFocus, v);
                if (viewPager != null && viewPager.getChildCount() >= 8) {
                    FolderBase p = (FolderBase) viewPager.getChildAt(7);
                    p.view = null;
                }
                break;
        }
    }

    /**
     * Indices outside 0 to 7 are ignored. Focusing a tab runs onFocusChange, which moves the pager
     * to that page.
     */
    public void requestTabFocus(final int index) {
        switch (index) {
            case 0:
                tab01Button.requestFocus();
                break;
            case 1:
                tab01_1Button.requestFocus();
                break;
            case 2:
                tab02Button.requestFocus();
                break;
            case 3:
                tab03Button.requestFocus();
                break;
            case 4:
                tab04Button.requestFocus();
                break;
            case 5:
                tab05Button.requestFocus();
                break;
            case 6:
                tab06Button.requestFocus();
                break;
            case 7:
                tab08Button.requestFocus();
                break;
        }
    }

    /**
     * Every child is cast to Button, so this layout must hold only Buttons.
     */
    public void clearTabSelection() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View sv = getChildAt(i);
            sv.setSelected(false);
            ((Button) sv).setTextColor(getResources().getColor(R.color.my_text_color));
        }
    }

    public void setTabScrollView(final ScrollView scrollView) {
        tabScrollView = scrollView;
    }

    /**
     * Registers this layout as the pager's page listener, so swipes and setCurrentItem calls reach
     * onPageSelected.
     */
    public void setViewPage(final ViewPager vp) {
        viewPager = vp;
        if (viewPager != null){
            viewPager.setOnPageChangeListener(this);
        }
    }

    /**
     * Click path: unlike onTabFocused, the highlight is applied at once rather than posted, and
     * the requestFocus call can also run onTabFocused for the same index.
     */
    public void selectTab(final int index, final View v) {

        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        clearTabSelection();
        v.setSelected(true);
        v.requestFocus();
        ((Button) v).setTextColor(getResources().getColor(R.color.my_tab_text_color));

        viewPager.setCurrentItem(index);
        // The scroll target spreads the tabs evenly over this layout's height: with height 800 and
        // 8 children, index 3 gives 3 * 800 / 8 = 300, and integer division drops any remainder.
        final int height = TabRadioLayout.this.getHeight();
        final int pos = (int) (index * height) / TabRadioLayout.this
                .getChildCount();
        MyLog.d(TAG, "scroll2 height:" + height + ", pos:" + pos);
        // Posting delays the scroll until the ScrollView processes its message queue, after the
        // current event has finished.
        tabScrollView.post(new Runnable() {

            @Override
            public void run() {
                tabScrollView.smoothScrollTo(0, pos);
            }
        });
    }

    /**
     * Focus path, called from onFocusChange; losing focus does nothing.
     */
    public void onTabFocused(final int index,
            final Boolean hasFocus, final View v) {

        if (!hasFocus) {
            return;
        }

        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        // setCurrentItem can fire onPageSelected, which highlights the same tab at once, and the
        // posted block below then applies the highlight again.
        viewPager.setCurrentItem(index);

        final int height = TabRadioLayout.this.getHeight();
        final int pos = (int) (index * height) / TabRadioLayout.this
                .getChildCount();
        MyLog.d(TAG, "scroll height:" + height + ", pos:" + pos);

        tabScrollView.post(new Runnable() {
            @Override
            public void run() {
                tabScrollView.smoothScrollTo(0, pos);
            }
        });

        // Queued on the pager's handler, so the highlight is applied after the current focus
        // dispatch and any page switch it caused.
        viewPager.post(new Runnable() {
            @Override
            public void run() {

                clearTabSelection();
                v.setFocusable(true);
                v.setSelected(true);
                ((Button) v).setTextColor(getResources().getColor(R.color.my_tab_text_color));

            }
        });
    }

    /**
     * Positions map to tabs in the same 0 to 7 order as the click indices, and any other position
     * leaves the highlight unchanged.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                highlightTab(tab01Button);
                break;
            case 1:
                highlightTab(tab01_1Button);
                break;
            case 2:
                highlightTab(tab02Button);
                break;
            case 3:
                highlightTab(tab03Button);
                break;
            case 4:
                highlightTab(tab04Button);
                break;
            case 5:
                highlightTab(tab05Button);
                break;
            case 6:
                highlightTab(tab06Button);
                break;
            case 7:
                highlightTab(tab08Button);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Applies the same highlight as the posted step in onTabFocused, but at once and without
     * moving focus.
     */
    public void highlightTab(final View v) {

        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        clearTabSelection();
        v.setFocusable(true);
        v.setSelected(true);
        ((Button) v).setTextColor(getResources().getColor(R.color.my_tab_text_color));

    }
}
