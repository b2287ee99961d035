/*
 * Receives a key code, an update notice and a dismiss notice.
 */
package app.input;

public interface InputListener {
    void onKey(int keyCode);

    void onUpdate();

    void onDismiss();
}
