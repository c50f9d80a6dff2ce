/*
 * Converts Chinese text to pinyin with pinyin4j, one character at a time. pinyinOf returns the
 * first reading of a CJK character or null for anything else, and getPingYin and getFirstSpell
 * keep the unconverted characters as they are. The shared FORMAT is set once in the static block:
 * lowercase, no tones, ü written as v.
 */
package com.tg.traveldemo.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音工具（pinyin4j）
 */
public class PingYinUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as v, so 绿 becomes "lv".
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 全拼（小写、无声调），非汉字原样保留，例如 "北京" 得 "beijing"
     */
    public static String getPingYin(String inputString) {
        // Null becomes an empty string instead of throwing.
        if (inputString == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < inputString.length(); i++) {
            char c = inputString.charAt(i);
            String py = pinyinOf(c);
            sb.append(py != null ? py : String.valueOf(c));
        }
        return sb.toString();
    }

    /**
     * 拼音首字母（小写），非汉字原样保留，例如 "北京" 得 "bj"
     */
    public static String getFirstSpell(String chinese) {
        if (chinese == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            String py = pinyinOf(c);
            // Only the first letter of each syllable is kept, so zh, ch and sh all give z, c and
            // s.
            sb.append(py != null && py.length() > 0 ? py.charAt(0) : c);
        }
        return sb.toString();
    }

    /** 单个汉字的第一个读音，非汉字返回 null */
    private static String pinyinOf(char c) {
        // Only the basic CJK range U+4E00 to U+9FA5 is looked up; extension characters, digits and
        // letters pass through unchanged.
        if (c < '\u4E00' || c > '\u9FA5') {
            return null;
        }
        try {
            String[] arr = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            // A character with several readings takes the first one listed, which may not suit the
            // word it is in.
            return arr != null && arr.length > 0 ? arr[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
