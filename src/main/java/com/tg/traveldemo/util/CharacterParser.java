/*
 * Singleton wrapper whose getSelling calls PingYinUtil.getPingYin, so it has the same conversion
 * rules and null handling.
 */
package com.tg.traveldemo.util;

/**
 * 汉字转拼音（与 PingYinUtil 同一来源）
 */
public class CharacterParser {

    private static final CharacterParser INSTANCE = new CharacterParser();

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /**
     * 整句转为拼音（小写、无声调）
     */
    public String getSelling(String chs) {
        return PingYinUtil.getPingYin(chs);
    }
}
