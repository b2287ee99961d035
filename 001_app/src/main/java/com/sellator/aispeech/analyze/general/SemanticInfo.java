package com.sellator.aispeech.analyze.general;

import java.util.HashMap;

/**
 * What the parser found in one text: the category bits of the router's table (0x1 general, 0x2
 * open app, 0x4 live, 0x8 video, ...) and each keyword it matched with the bits that keyword
 * stands for.
 */
public class SemanticInfo {
    private long asrCategory;
    private HashMap<String, Long> keywordMap = new HashMap<>();

    public long getAsrCategory() {
        return asrCategory;
    }

    public void setAsrCategory(long category) {
        asrCategory = category;
    }

    public void addAsrCategory(long category) {
        asrCategory |= category;
    }

    public HashMap<String, Long> getKeywordMap() {
        return keywordMap;
    }

    public void setKeywordMap(HashMap<String, Long> map) {
        keywordMap = map;
    }
}
