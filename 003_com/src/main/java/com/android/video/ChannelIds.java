package com.android.video;

/**
 * Channel (customer) ids of the boxes whose own vod apps are put first; the values are
 * JupiterController's customer ids.
 */
public class ChannelIds {
	public static final String JUPITER = "060006";
	public static final String VENUS = "060018";
	public static final String VENUS_MERCURY = "060029";
	public static final String MERCURY = "060027";
	public static final String MERCURY_V11 = "060031";
}
