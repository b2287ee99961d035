package com.sharjie.whatsinput.beans;

import android.view.inputmethod.InputConnection;

import com.sharjie.whatsinput.AirInputMethod;

/** {"type":"AirInputEdit","text":...}: text typed on the phone goes in at the cursor. */
public class AirInputEdit {
    public String text = "";

    public void onMessage(AirInputMethod ime) {
        InputConnection ic = ime.getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, 1);
        }
    }
}
