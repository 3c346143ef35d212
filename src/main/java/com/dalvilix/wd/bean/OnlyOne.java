/*
 * Immutable pair of an ad slot id (key) and an integer param (value); OnlyInterstitialWrapper
 * stores these in its map, keyed by the param's text.
 */
package com.dalvilix.wd.bean;

/**
 * (1对多)广告的一条记录：广告位id与参数(param)
 */
public class OnlyOne {

    private final String key;
    private final int value;

    public OnlyOne(String key, int value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
