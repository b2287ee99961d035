/*
 * Holds one prompt entry. PromptController fills name, msg, type, category and language from JSON
 * and leaves the other fields at their defaults.
 */
package app.prompt;

import java.io.Serializable;
import java.util.RandomAccess;

public class PromptItem implements Cloneable, Serializable, RandomAccess {
    public String name = "";
    public String msg = "";
    public String type = "";
    public String language = "";
    public long category = 0;
    public int priority = 10;
    public String bornTime = "";
    public String invalidTime = "";
}
