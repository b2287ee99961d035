package com.sellator.aispeech.superuser;

/** Default app of each kind: empty until the user picks one, so the controllers choose among the installed apps. */
public class AppTypeInfo {
    public static final String DEFAULT_PACKAGE_LIVE = "";
    public static final String DEFAULT_PACKAGE_VIDEO = "";
    public static final String DEFAULT_PACKAGE_MUSIC = "";
    public static final String DEFAULT_PACKAGE_KTV = "";
    public static final String DEFAULT_PACKAGE_STORY = "";
    public static final String DEFAULT_PACKAGE_EDUCATION = "";
}
