package app.input;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.sharjie.inputmethod.keyboard.KeyboardData;
import com.sharjie.inputmethod.keyboard.SoftKeyboard;

import java.util.ArrayList;

/**
 * Loads a keyboard from an XML resource of the form
 * {@code <keyboard><row><key label="q"/>...</row>...</keyboard>}. A key's optional "text" is what
 * it types (default: its label), and an optional "code" makes it send that Android key code
 * instead.
 */
public class KeyboardBuilder {
    private final Context context;

    public KeyboardBuilder(Context context) {
        this.context = context;
    }

    /** Null when the resource cannot be read. */
    public SoftKeyboard build(int layoutId) {
        SoftKeyboard keyboard = new SoftKeyboard();
        XmlResourceParser parser = context.getResources().getXml(layoutId);
        try {
            for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlResourceParser.START_TAG) {
                    continue;
                }
                if ("row".equals(parser.getName())) {
                    keyboard.rows.add(new ArrayList<KeyboardData>());
                } else if ("key".equals(parser.getName()) && !keyboard.rows.isEmpty()) {
                    String label = parser.getAttributeValue(null, "label");
                    String text = parser.getAttributeValue(null, "text");
                    int code = parser.getAttributeIntValue(null, "code", 0);
                    keyboard.rows.get(keyboard.rows.size() - 1).add(new KeyboardData(label, text != null ? text : label, code));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            parser.close();
        }
        return keyboard;
    }
}
