/*
 * Generic list adapter base that holds a context and a list. Count, item and id all come from that
 * list and the position. getView hands every row to the subclass's ourView.
 */
package com.tg.traveldemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：保存上下文和数据，子类只需实现 ourView 生成每一行。
 */
public abstract class Adapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    public Adapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // 空列表按 0 行处理
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives a null item; a position outside the list makes list.get throw.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ourView(position, convertView, parent);
    }

    /**
     * 生成或复用第 position 行的视图。
     */
    protected abstract View ourView(int position, View convertView, ViewGroup parent);
}
