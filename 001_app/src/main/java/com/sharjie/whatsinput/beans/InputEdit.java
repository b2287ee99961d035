package com.sharjie.whatsinput.beans;

import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.sharjie.whatsinput.AirInputMethod;

/** {"type":"InputEdit","text":...}: the phone's edited text replaces the whole focused field. */
public class InputEdit {
    public String text = "";

    public void onMessage(AirInputMethod ime) {
        InputConnection ic = ime.getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        ExtractedText current = ic.getExtractedText(new ExtractedTextRequest(), 0);
        ic.beginBatchEdit();
        ic.finishComposingText();
        ic.setSelection(0, current == null || current.text == null ? 0 : current.text.length());
        ic.commitText(text, 1);
        ic.endBatchEdit();
    }
}
