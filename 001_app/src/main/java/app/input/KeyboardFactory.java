/*
 * An eager singleton that builds a SoftKeyboard from a layout id through KeyboardBuilder,
 * returning null instead when no context is given.
 */
package app.input;

import android.content.Context;

import com.sharjie.inputmethod.keyboard.SoftKeyboard;

public class KeyboardFactory {
    private static KeyboardFactory instance = new KeyboardFactory();

    private KeyboardFactory() {
    }

    public final static KeyboardFactory getInstance() {
        return instance;
    }

    public SoftKeyboard createKeyboard(Context ctx, int layoutId) {
        SoftKeyboard keyboard = null;

        if (ctx != null) {
           keyboard = new KeyboardBuilder(ctx).build(layoutId);
        }
        return keyboard;
    }
}
