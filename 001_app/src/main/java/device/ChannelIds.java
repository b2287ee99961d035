package device;

/**
 * Channel (customer) ids of the boxes whose own vod apps the video registry puts first; the values
 * are JupiterController's customer ids.
 */
public class ChannelIds {
    public static final String CHANNEL_V5 = "060006";
    public static final String CHANNEL_V6 = "060018";
    public static final String CHANNEL_V6_V10 = "060029";
    public static final String CHANNEL_V10 = "060027";
    public static final String CHANNEL_V11 = "060031";
    public static final String CHANNEL_HISILICON = "080209";
}
