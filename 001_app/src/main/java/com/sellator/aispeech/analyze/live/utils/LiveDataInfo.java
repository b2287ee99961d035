package com.sellator.aispeech.analyze.live.utils;

/**
 * A live app described by data rather than by code: the registries give it a general controller.
 */
public class LiveDataInfo {
    public String packageName;

    public LiveDataInfo(String packageName) {
        this.packageName = packageName;
    }
}
