// Stand-in for the java-zhconverter library (not served here): converts between traditional and simplified
// Chinese by handing the text to the ICU transliterator that Android carries.
package com.spreada.utils.chinese;

import android.icu.text.Transliterator;

public class ZHConverter {
    public static final int TRADITIONAL = 0;
    public static final int SIMPLIFIED = 1;

    private static final ZHConverter[] converters = new ZHConverter[2];
    private final Transliterator transliterator;

    private ZHConverter(int target) {
        transliterator = Transliterator.getInstance(target == SIMPLIFIED ? "Hant-Hans" : "Hans-Hant");
    }

    /** A converter whose output is in the given script (TRADITIONAL or SIMPLIFIED). */
    public static synchronized ZHConverter getInstance(int target) {
        if (converters[target] == null) {
            converters[target] = new ZHConverter(target);
        }
        return converters[target];
    }

    public String convert(String text) {
        if (text == null) {
            return null;
        }
        synchronized (transliterator) {
            return transliterator.transliterate(text);
        }
    }
}
