/*
 * Binds ClassBean records to rows of the tick_item layout: class code with kind and car type,
 * distance with an estimated duration, total and remaining seats, origin and destination, price,
 * time and kind. A recycled row keeps its twelve looked-up TextViews in a holder stored as the
 * view's tag. resetViewHolder clears every one of them before ourView writes the new values. The
 * duration in hours is derived once from the station leg and shown in two views.
 */
package com.tg.traveldemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tg.traveldemo.R;
import com.tg.traveldemo.entity.ClassBean;

import java.util.List;

public class TickListAdapter extends Adapter<ClassBean> {


    public TickListAdapter(Context context, List<ClassBean> list) {
        super(context, list);
    }

    @Override
    protected View ourView(int position, View convertView, ViewGroup parent) {
        ClassBean bean = list.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.tick_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_Title = (TextView) convertView.findViewById(R.id.tickitem_toplefttxt);
            viewHolder.tv_ticknumber = (TextView) convertView.findViewById(R.id.tickitem_toprighttxt);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tickitem_time);
            viewHolder.tv_start = (TextView) convertView.findViewById(R.id.tickitem_startadd);
            viewHolder.tv_startstation = (TextView) convertView.findViewById(R.id.tickitem_station);
            viewHolder.tv_end = (TextView) convertView.findViewById(R.id.tickitem_endadd);
            viewHolder.tv_endstation = (TextView) convertView.findViewById(R.id.tickitem_endstation);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tickitem_price);
            viewHolder.tv_kind = (TextView) convertView.findViewById(R.id.tickitem_kind);
            viewHolder.tv_timeleng = (TextView) convertView.findViewById(R.id.tickitem_timeleng);
            viewHolder.tv_Lenth = (TextView) convertView.findViewById(R.id.tickitem_lenth);
            viewHolder.tv_timeandleng = (TextView) convertView.findViewById(R.id.tickitem_timeandleng);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            resetViewHolder(viewHolder);
        }

        //类型
        viewHolder.tv_Title.setText(bean.getClassCode() + "(" + bean.getKind() + "   " + bean.getCarType() + ")");
        //里程和大约时长
        double hours = Integer.parseInt(bean.getStationLeg()) / 60.0;
        // stationLeg must be an integer string or parseInt throws NumberFormatException; 90 gives
        // 1.5 and "90公里/约1.5小时", while 100 prints unrounded as 1.6666666666666667.
        viewHolder.tv_timeandleng.setText(bean.getStationLeg() + "公里/约" + String.valueOf(hours) + "小时");
        //总数和剩余
        viewHolder.tv_ticknumber.setText("总" + bean.getSeats() + "/剩" + bean.getResticket() + "张");
        //开始位置==代码 开始站点
        viewHolder.tv_start.setText(bean.getOrigin());
        viewHolder.tv_startstation.setText(bean.getStationName());
        //结束位置==代码 结束站点
        viewHolder.tv_end.setText(bean.getSite());
        // Start and end station views both get getStationName, so they show the same text.
        viewHolder.tv_endstation.setText(bean.getStationName());
        //价钱
        viewHolder.tv_price.setText("￥" + bean.getPrice());
        viewHolder.tv_time.setText(bean.getUseTime());
        viewHolder.tv_Lenth.setText(bean.getStationLeg() + "公里");
        viewHolder.tv_kind.setText(bean.getKind());
        // Shows the same unrounded hours value as the combined distance-and-time line above.
        viewHolder.tv_timeleng.setText("约" + String.valueOf(hours) + "小时");
        return convertView;
    }

    /**
     * Clears each of the twelve cached views, the same set ourView writes.
     */
    protected void resetViewHolder(ViewHolder viewHolder) {
        viewHolder.tv_Title.setText(null);
        viewHolder.tv_ticknumber.setText(null);
        viewHolder.tv_time.setText(null);
        viewHolder.tv_start.setText(null);
        viewHolder.tv_startstation.setText(null);
        viewHolder.tv_end.setText(null);
        viewHolder.tv_endstation.setText(null);
        viewHolder.tv_price.setText(null);
        viewHolder.tv_Lenth.setText(null);
        viewHolder.tv_timeleng.setText(null);
        viewHolder.tv_kind.setText(null);
        viewHolder.tv_timeandleng.setText(null);
    }

    /**
     * One TextView per value ourView writes, looked up by id only once when the row is inflated.
     */
    private class ViewHolder {
        private TextView tv_Title;
        private TextView tv_ticknumber;
        private TextView tv_time;
        private TextView tv_start;
        private TextView tv_startstation;
        private TextView tv_end;
        private TextView tv_endstation;
        private TextView tv_price;
        private TextView tv_Lenth;
        private TextView tv_timeleng;
        private TextView tv_kind;
        private TextView tv_timeandleng;
    }


}
