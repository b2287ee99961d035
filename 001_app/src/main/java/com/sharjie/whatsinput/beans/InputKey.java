package com.sharjie.whatsinput.beans;

import com.sharjie.whatsinput.AirInputMethod;

/** {"type":"InputKey","code":67}: a key pressed on the phone (an Android key code). */
public class InputKey {
    public int code;

    public void onMessage(AirInputMethod ime) {
        if (code > 0) {
            ime.sendDownUpKeyEvents(code);
        }
    }
}
