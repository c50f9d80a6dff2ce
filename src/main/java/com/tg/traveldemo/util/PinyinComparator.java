/*
 * Orders SortModel items for an indexed list: every "#" entry sorts after all others, then sort
 * letters compare as strings with null treated as empty, then names compare by full pinyin.
 */
package com.tg.traveldemo.util;

import com.tg.traveldemo.entity.SortModel;

import java.util.Comparator;

/**
 * 按排序字母比较，"#" 排在最后；字母相同再按名称拼音比较。
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean sharp1 = "#".equals(o1.getSortLetters());
        boolean sharp2 = "#".equals(o2.getSortLetters());
        if (sharp1 != sharp2) {
            return sharp1 ? 1 : -1;
        }
        String l1 = o1.getSortLetters() == null ? "" : o1.getSortLetters();
        String l2 = o2.getSortLetters() == null ? "" : o2.getSortLetters();
        int c = l1.compareTo(l2);
        if (c != 0) {
            return c;
        }
        // Pinyin for both names is worked out again on each comparison, so a sort converts each
        // name many times.
        return PingYinUtil.getPingYin(o1.getName()).compareTo(PingYinUtil.getPingYin(o2.getName()));
    }
}
