package com.sharjie.inputmethod.keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard layout loaded from an XML resource: rows of keys, top to bottom.
 */
public class SoftKeyboard {
    public final List<List<KeyboardData>> rows = new ArrayList<>();
}
