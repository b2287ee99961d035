/*
 * Abstract handler that takes recognized speech text and reports whether it acted.
 */
package app.cook;

public abstract class CommandHandler {
    public abstract boolean handleText(String text);
}
