/*
 * A plain record for one queued message. name selects it in lookups, value is its content and
 * duplicate key, playCount counts polls, and forcePlay exempts it from the play limit.
 */
package app.message;

import java.io.Serializable;
import java.util.RandomAccess;

public class QueuedMessage implements Cloneable, Serializable, RandomAccess {
    public boolean forcePlay;
    public String bornTime;
    public String invalidTime;
    public String name;
    public int playCount;
    public int priority;
    public int type;
    public String value;

    public QueuedMessage() {
        this.name = "";
        this.value = "";
        this.type = 0;
        this.priority = 10;
        this.bornTime = "";
        this.invalidTime = "";
        this.playCount = 0;
        this.forcePlay = false;
    }
}
