/*
 * Shows one plain string per row in the indurance_item layout. Recycled rows are reused through a
 * holder kept in the view's tag, and list and context come from the Adapter base class.
 */
package com.tg.traveldemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tg.traveldemo.R;

import java.util.List;

public class MyIndranceAdapter extends Adapter<String> {

    public MyIndranceAdapter(Context context, List<String> list) {
        super(context, list);
    }

    /**
     * Clears the holder's only view; ourView sets it again to the string at the new position
     * straight afterwards.
     */
    protected static void resetViewHolder(ViewHolder viewHolder) {
        viewHolder.tv_Title.setText(null);

    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        String title = list.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.indurance_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_Title = (TextView) convertView.findViewById(R.id.indurance_item_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            resetViewHolder(viewHolder); //上一次缓存数据占位的数据还现在，需要重置

        }
        viewHolder.tv_Title.setText(title);
        return convertView;
    }

    static class ViewHolder {
        private TextView tv_Title;
    }


}
