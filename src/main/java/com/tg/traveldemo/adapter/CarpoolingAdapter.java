/*
 * Binds carpool records held as fastjson JSONObjects to rows built from the carpooling_item
 * layout. ourView overrides the Adapter base class, which supplies the list and context fields,
 * and builds the row for one position. A recycled row keeps its looked-up TextViews in a holder
 * stored as the view's tag, and its title is cleared before the new text is written.
 */
package com.tg.traveldemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.R;

import java.util.List;

public class CarpoolingAdapter extends Adapter<JSONObject> {


    public CarpoolingAdapter(Context context, List<JSONObject> list) {
        super(context, list);
    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        JSONObject jsonObject = list.get(position);
        ViewHolder viewHolder = null;
        // A null convertView means no row can be reused, so the layout is inflated and its text
        // views are looked up once; otherwise the holder saved by setTag is read back.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.carpooling_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_Name = (TextView) convertView.findViewById(R.id.carp_item_title);
            viewHolder.tv_goTime = (TextView) convertView.findViewById(R.id.tv_goTime);
            viewHolder.tv_expiryDate = (TextView) convertView.findViewById(R.id.tv_expiryDate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            resetViewHolder(viewHolder);
        }


        // A missing key makes getString return null, which concatenation prints as "null"; origin
        // A, site B and identifier 7 give "A-->B标识符：7".
        viewHolder.tv_Name.setText(jsonObject.getString("origin") + "-->" + jsonObject.getString("site") +"标识符："+jsonObject.getString("identifier"));
        viewHolder.tv_goTime.setText("发车时间："  + jsonObject.getString("goTime"));
        viewHolder.tv_expiryDate.setText("拼车截止："  + jsonObject.getString("expiryDate"));
        return convertView;
    }

    /**
     * Only the title is cleared; the time and deadline views are always overwritten in ourView
     * right after this call.
     */
    protected void resetViewHolder(ViewHolder viewHolder) {
        viewHolder.tv_Name.setText(null);

    }

    private class ViewHolder {
        private TextView tv_Name;
        private TextView tv_Site;
        private TextView tv_goTime;
        private TextView tv_expiryDate;
    }


}
