/*
 * Abstract base for launcher pages built on RelativeLayout: a static factory inflates the page
 * layout for a numeric page type, and subclasses supply key handling, hide and show2.
 * setFolderInfo ties a FolderInfo to the view by registering the view as its callback and keeping
 * it, so getInfo returns null until that call has been made.
 */
package com.sellator.aispeech.launcher.folders.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.launcher.Launcher;
import com.sellator.aispeechgl.R;

import folder.FolderInfo;

public abstract class FolderBase
  extends RelativeLayout
  implements FolderInfo.Callback, View.OnClickListener, View.OnFocusChangeListener
{
  protected FolderInfo info;
  public View view;
  
  public FolderBase(Context context) {
    super(context);
  }
  
  public FolderBase(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public FolderBase(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Type codes 6 to 13 each map to one layout, and only type 6 also depends on the language,
   * picking the Chinese or English demo page by BaseUtils.isZh. Any other code leaves id at -1 and
   * returns null, so callers must check the result. Inflating with a null parent drops the root's
   * layout_ attributes until the view is attached with its own parameters.
   */
  public static View inflatePage(Launcher ctx, int type) {
    boolean isZh = BaseUtils.isZh(ctx);
    int id = -1;
    View view = null;

    switch(type)
    {
    case 6:
      if (isZh) id = R.layout.page_ai_demo;
      else id = R.layout.page_ai_demo_en;
      break;
    case 7:
      id = R.layout.page_ai_setting;
      break;
    case 8:
      id = R.layout.page_ai_customize;
      break;
    case 9:
      id = R.layout.page_ai_testing;
      break;
    case 10:
      id = R.layout.page_ai_setting_advanced;
      break;
    case 11:
      id = R.layout.page_ai_about;
      break;
    case 12:
        id = R.layout.page_ai_inputmethod;
        break;
    case 13:
      id = R.layout.page_ai_genius;
      break;
    }
    if(id != -1) view = LayoutInflater.from(ctx).inflate(id, null);
    return view;
  }

    public FolderInfo getInfo() { return this.info; }
  
  public abstract boolean handleKeyDown(KeyEvent event);
  
  public abstract boolean handleKeyLongPress(KeyEvent event);
  
  public abstract boolean handleKeyPress(KeyEvent event);
  
  public abstract boolean handleKeyUp(KeyEvent event);
  
  public abstract void hide();
  
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

    public void onClick(View v) {}
  public void setFolderInfo(FolderInfo folderInfo) {
    folderInfo.setCallback(this);
    this.info = folderInfo;
  }
  
  public abstract void show2();
}
