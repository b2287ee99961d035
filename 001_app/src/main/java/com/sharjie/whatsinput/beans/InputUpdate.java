package com.sharjie.whatsinput.beans;

import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import com.sharjie.whatsinput.AirInputMethod;

/**
 * {"type":"InputUpdate","text":...}: the text the phone is still composing, shown underlined at
 * the cursor; an empty text keeps what was composed.
 */
public class InputUpdate {
    public String text = "";

    public void onMessage(AirInputMethod ime) {
        InputConnection ic = ime.getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            ic.finishComposingText();
        } else {
            ic.setComposingText(text, 1);
        }
    }
}
