/*
 * Checks Chinese resident ID numbers in stages: length, digit format, birth date, province code
 * and, for 18-digit numbers, the check character. It returns the first failure message, or an
 * empty string when all stages pass. The private helpers test digits by ASCII range only.
 */
package com.tg.traveldemo.util;

import java.text.ParseException;
import java.util.Calendar;

/**
 * 字符串工具
 */
public class StringUtil {

    /** 身份证前两位的省级行政区代码 */
    private static final String[] AREA_CODES = {
            "11", "12", "13", "14", "15",
            "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65",
            "71", "81", "82", "91"};

    /** 18位号码前17位的加权因子 */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** 加权和模 11 对应的校验码 */
    private static final String CHECK_CODES = "10X98765432";

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 校验身份证号码。
     *
     * @return 有效时返回 ""，否则返回错误原因
     */
    public static String IDCardValidate(String IDStr) throws ParseException {
        if (IDStr == null || (IDStr.length() != 15 && IDStr.length() != 18)) {
            return "身份证号码长度应该为15位或18位。";
        }
        // 15位全为数字；18位前17位为数字，最后一位为数字或X
        String body = IDStr.length() == 18 ? IDStr.substring(0, 17) : IDStr;
        char last = IDStr.charAt(IDStr.length() - 1);
        boolean lastOk = IDStr.length() == 18
                ? (isDigit(last) || last == 'X' || last == 'x')
                : isDigit(last);
        if (!isNumeric(body) || !lastOk) {
            return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。";
        }

        // 出生日期
        String birthday = IDStr.length() == 18 ? IDStr.substring(6, 14) : "19" + IDStr.substring(6, 12);
        int year = Integer.parseInt(birthday.substring(0, 4));
        int month = Integer.parseInt(birthday.substring(4, 6));
        int day = Integer.parseInt(birthday.substring(6, 8));
        if (month < 1 || month > 12) {
            return "身份证月份无效。";
        }
        Calendar birth = Calendar.getInstance();
        // clear removes the current time of day, so the birth date is compared at midnight.
        birth.clear();
        birth.set(year, month - 1, 1);
        // Uses the real length of that month, so day 29 in February passes only in leap years.
        if (day < 1 || day > birth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return "身份证日期无效。";
        }
        birth.set(Calendar.DAY_OF_MONTH, day);
        if (year < 1900 || birth.getTimeInMillis() > System.currentTimeMillis()) {
            return "身份证生日不在有效范围。";
        }

        // 地区编码
        String area = IDStr.substring(0, 2);
        boolean areaOk = false;
        for (String code : AREA_CODES) {
            if (code.equals(area)) {
                areaOk = true;
                break;
            }
        }
        if (!areaOk) {
            return "身份证地区编码错误。";
        }

        // 18位号码的校验码
        if (IDStr.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // Weighted sum of the first 17 digits; sum % 11 picks the expected character from
                // CHECK_CODES, e.g. remainder 2 expects X.
                sum += (IDStr.charAt(i) - '0') * WEIGHTS[i];
            }
            char check = CHECK_CODES.charAt(sum % 11);
            // Uppercasing lets a lowercase x match the expected X.
            if (Character.toUpperCase(last) != check) {
                return "身份证无效，不是合法的身份证号码。";
            }
        }
        return "";
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
