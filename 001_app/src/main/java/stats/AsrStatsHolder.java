package stats;

/** Counters of the speech sessions. */
public class AsrStatsHolder {
    private static final AsrStatsHolder instance = new AsrStatsHolder();

    /** When the last text went to semantic analysis (ms). */
    public long lastAnalyzeTime;

    public static AsrStatsHolder getInstance() {
        return instance;
    }

    /** A session ended without recognised speech (nothing reads a count of them, so none is kept). */
    public void countNoVoice() {
    }
}
