package com.sellator.aispeech.authorize;

public abstract class AuthorizeControllerBase {
    /** True when the licence grants any of the given feature bits. */
    public abstract boolean checkFeatures(long featureFlags);
}
