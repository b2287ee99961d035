package com.sharjie.inputmethod.utils;

/**
 * Switches of the input method, set at start-up from the settings, and the port that paired phones
 * connect to.
 */
public class ImsConstant {
    /**
     * Setting "disableImsContinuous". Off: after a dictated sentence is typed the input method asks
     * for the next one while its keyboard is shown. On: one sentence per press of the voice key.
     */
    public static boolean DISABLE_IMS_CONTINUOUS_INPUT = false;

    /** Setting "enableImsFitNaviBar": the keyboard keeps clear of the navigation bar. */
    public static boolean FIT_IMS_NAVIGATION_BAR = false;

    /** TCP port of the phone link (one JSON message a line). */
    public static final int PHONE_PORT = 52121;
}
