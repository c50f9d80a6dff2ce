/*
 * Sets a ListView's height to the sum of its rows, so the list can sit fully expanded inside
 * another scrolling container.
 */
package com.tg.traveldemo.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView 工具
 */
public class ListUtil {

    /**
     * 按所有行的高度（加分割线）设置 ListView 的高度，用于 ScrollView 中嵌套的列表。
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each row is built with no convertView and measured with 0 specs, which means
            // UNSPECIFIED, so rows whose height depends on width, such as wrapped text, may report
            // less than they will take.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 4 rows of 100 px with 2 px dividers give 400 + 6 = 406.
        int height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0);
        // A list without layout params gets new ones with full width; otherwise only the height
        // changes.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        listView.setLayoutParams(params);
    }
}
