package tracker;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

/**
 * The activity in the foreground, "package/class", read from the usage events of the last minute;
 * null when there are none (or no usage access).
 */
public class ForegroundActivityTracker {
    private static ForegroundActivityTracker instance;

    public static synchronized ForegroundActivityTracker getInstance() {
        if (instance == null) {
            instance = new ForegroundActivityTracker();
        }
        return instance;
    }

    public String getTopActivity(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - 60000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String top = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                top = event.getPackageName() + "/" + event.getClassName();
            }
        }
        return top;
    }
}
