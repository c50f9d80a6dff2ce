/*
 * Sorts search input into kinds by regex, so callers can choose how to match: empty, digits only,
 * ASCII letters only, or anything else.
 */
package com.tg.traveldemo.util;

/**
 * 搜索输入的文字类型
 */
public class SearchUtil {

    /**
     * @return 0 空；1 纯数字；2 纯字母（按拼音或首字母匹配）；3 其他（汉字等）
     */
    public static int getWordType(String str) {
        if (str == null || str.length() == 0) {
            return 0;
        }
        if (str.matches("[0-9]+")) {
            return 1;
        }
        // Mixed text such as "bj1" falls through to 3.
        if (str.matches("[a-zA-Z]+")) {
            return 2;
        }
        return 3;
    }
}
