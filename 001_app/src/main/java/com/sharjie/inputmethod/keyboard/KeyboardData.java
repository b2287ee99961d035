package com.sharjie.inputmethod.keyboard;

/**
 * One key of a soft keyboard: the label shown, and either the text it types or, when code is not
 * 0, the Android key code it sends.
 */
public class KeyboardData {
    public final String label;
    public final String text;
    public final int code;

    public KeyboardData(String label, String text, int code) {
        this.label = label;
        this.text = text;
        this.code = code;
    }
}
