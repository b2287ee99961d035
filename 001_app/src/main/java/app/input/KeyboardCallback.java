/*
 * Receives KeyboardData when a keyboard is handed over.
 */
package app.input;

import com.sharjie.inputmethod.keyboard.KeyboardData;

public interface KeyboardCallback {
    void onKeyboard(KeyboardData keyboard);
}
