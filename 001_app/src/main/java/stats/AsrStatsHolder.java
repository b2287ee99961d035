package stats;

/** Counters of the speech sessions. */
public class AsrStatsHolder {
    private static final AsrStatsHolder instance = new AsrStatsHolder();

    /** When the last text went to semantic analysis (ms). */
    public long lastAnalyzeTime;
    private int noVoiceCount;

    public static AsrStatsHolder getInstance() {
        return instance;
    }

    /** A session ended without recognised speech. */
    public synchronized void countNoVoice() {
        noVoiceCount++;
    }
}
