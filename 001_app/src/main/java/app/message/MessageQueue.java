/*
 * Keeps a process-wide list of QueuedMessage entries, looked up by name, with a play count for
 * each. pushMessage appends, rejecting empty or duplicate values. pollMessage returns a matching
 * entry; for a non-forced one it counts the play and moves the entry to the end, so repeated polls
 * rotate. peekMessage finds an entry without changing anything. Both searches start at an index
 * from BaseUtils.getRamValue and wrap around. The list has no locking beyond instance creation.
 */
package app.message;

import android.content.Context;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

import java.util.ArrayList;

public class MessageQueue {
    private static MessageQueue instance;
    private Context context;
    private ArrayList messages;

    private MessageQueue(Context ctx) {
        this.context = ctx;
        this.messages = new ArrayList();
    }

    public static MessageQueue getInstance(Context ctx) {
        MessageQueue messageQueue;
        // Creation is synchronized on the class. The first caller's context is kept, and later
        // contexts are ignored.
        synchronized (MessageQueue.class) {
            if (instance == null) {
                instance = new MessageQueue(ctx);
            }
            messageQueue = instance;
        }
        return messageQueue;
    }

    /**
     * Read-only lookup. Scanning runs from the start index and wraps around, so every entry is
     * visited once in this call.
     */
    public QueuedMessage peekMessage(String name, int maxPlayCount) {
        MyLog.d("MsgController", "check name:" + name);
        int len = this.messages.size();
        if (len < 1) {
            return null;
        }
        int start = BaseUtils.getRamValue(len);
        // Example: len 4 and start 2 visit j = 2, 3, 0 and then 1.
        for (int i = start; i < start + len; i++) {
            int j = i % len;
            try {
                QueuedMessage message = (QueuedMessage) this.messages.get(j);
                if (name.equals(message.name)) {
                    // A forced entry is returned whatever its playCount. A non-forced match at the
                    // limit ends the search with null rather than trying later matches. A
                    // maxPlayCount of 0 or less means no limit.
                    if (!message.forcePlay) {
                        if (message.playCount >= maxPlayCount && maxPlayCount > 0) {
                            MyLog.d("MsgController", "abort message check," + j);
                            return null;
                        }
                        MyLog.d("MsgController", "check message," + j);
                    }
                    return message;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void clearAll() {
        MyLog.d("MsgController", "clean all");
        this.messages.clear();
    }

    /**
     * Removes only forced entries with this name; non-forced entries with the same name stay.
     */
    public void removeForcedMessages(String name) {
        MyLog.d("MsgController", "clean by name:" + name);
        int len = this.messages.size();
        if (len >= 1) {
            // walk backwards so removals don't shift the entries still to be checked
            for (int i = len - 1; i >= 0; i--) {
                try {
                    QueuedMessage message = (QueuedMessage) this.messages.get(i);
                    if (message.forcePlay && name.equals(message.name)) {
                        this.messages.remove(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public QueuedMessage pollMessage(String name, int maxPlayCount) {
        MyLog.d("MsgController", "name:" + name);
        int len = this.messages.size();
        if (len < 1) {
            return null;
        }
        int start = BaseUtils.getRamValue(len);
        for (int i = start; i < start + len; i++) {
            int j = i % len;
            try {
                QueuedMessage message = (QueuedMessage) this.messages.get(j);
                if (name.equals(message.name)) {
                    if (!message.forcePlay) {
                        // Unlike in peekMessage, an entry at the limit is skipped, and the scan
                        // goes on to the next match.
                        if (message.playCount >= maxPlayCount && maxPlayCount > 0) {
                            MyLog.d("MsgController", "abort message play," + j);
                            continue;
                        }
                        MyLog.d("MsgController", "get message," + j);
                        // Moving the polled entry to the end and counting the play makes repeated
                        // polls cycle through the matches. The indexes shift, but the method
                        // returns right after.
                        this.messages.remove(j);
                        message.playCount++;
                        this.messages.add(message);
                    }
                    return message;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean pushMessage(QueuedMessage message) {
        if (message == null) {
            return false;
        }
        String value = message.value;
        if (TextUtils.isEmpty(value)) {
            MyLog.d("MsgController", "push message error");
            return false;
        }
        // Values must be unique across the whole queue, whatever the name.
        for (int i = 0; i < this.messages.size(); i++) {
            try {
                if (value.equals(((QueuedMessage) this.messages.get(i)).value)) {
                    MyLog.d("MsgController", "push message ignore, has existed");
                    return false;
                }
            } catch (Exception e) {
            }
        }
        MyLog.d("MsgController", "push message:" + message.name + ", " + message.value);
        this.messages.add(message);
        return true;
    }
}
