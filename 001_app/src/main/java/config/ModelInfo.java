package config;

/** The licensed model: level and feature bits start at what grants nothing. */
public class ModelInfo {
    public int level = 0;
    public long features = 0L;
}
