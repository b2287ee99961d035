/*
 * Holds the version constants that MusicControllerBase reports through getVersion and getMinAISdk.
 */
package com.sellator.aispeech;

public class MusicVersion {
    public static final int VERSION = 109;

    public static final int MIN_AI_SDK = 14232;
}
