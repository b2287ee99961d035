/*
 * Both methods have empty bodies, so calls have no effect.
 */
package app.input;

public abstract class Logs {

    public static void logDebug(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

}
