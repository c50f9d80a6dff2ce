/*
 * Shows the user's bus orders, filtered by the "type" extra, in a pull-to-refresh list. initData
 * and onHeaderRefresh both call getOrderList, whose GET callback parses the JSON and posts SUCCESS
 * or ERROR to MyHandler. The handler then either builds a new adapter over the fetched list or
 * shows a toast. In each row, the action button opens the payment screen or, after a confirm
 * dialog, sends a refund DELETE through returnTick. The detail button opens the order info screen
 * by order number.
 */
package com.tg.traveldemo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.FinalHttp;
import com.ab.http.tg.AjaxCallBack;
import com.ab.http.tg.AjaxParams;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.MyApplication;
import com.tg.traveldemo.R;
import com.tg.traveldemo.adapter.Adapter;
import com.tg.traveldemo.entity.NewOrderInfo;
import com.tg.traveldemo.util.ConstantUtil;
import com.tg.traveldemo.util.NetWorkUtil;
import com.tg.traveldemo.view.citySelect.CustomDialog;
import com.tg.traveldemo.view.citySelect.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class MyOrderListActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,AdapterView.OnItemClickListener{
	/**
	 * Message codes for MyHandler; RETURN is handled the same way as ERROR, by toasting msg.obj as
	 * a String.
	 */
	private static final int SUCCESS = 101;
	private static final int ERROR = 102;
	private static final int RETURN = 103;
	
	/**
	 * Replaced as a whole on each successful response and read by the handler when SUCCESS
	 * arrives.
	 */
	private List<NewOrderInfo> list;
	private MyAdapter adapter;
	private Context mContext;
	/**
	 * Numeric status string from the "type" extra, kept so that each pull-down refresh repeats the
	 * same query.
	 */
	private String status;
	LoadingDialog loadingDialog;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity
	 * reachable.
	 */
	MyHandler myHandler = new MyHandler(this);
	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_orderlist, null));
		lv_Order = (ListView) findViewById(R.id.order_list);
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.order_freshView);
        // Only pull-down refresh is used; there is no paging.
        mAbPullToRefreshView.setLoadMoreEnable(false);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		lv_Order.setOnItemClickListener(this);
		// initData uses mContext for the network check and the toast, so it has to be set before
		// initData runs.
		mContext = this;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
		// The extra must parse as an int, or parseInt throws; values other than 0, 20 and 29 leave
		// the title unchanged.
		status = getIntent().getExtras().getString("type");
		switch (Integer.parseInt(status)) {
		case 0:
			setTitle("所有订单");
			break;
		case 20:
			setTitle("待支付订单");
			break;
		case 29:
			setTitle("已出票订单");
			break;
		}
		// When offline, no request is sent and the list stays as it was.
		if(NetWorkUtil.isNetworkAvailable(mContext))
		{	
			try {
				getOrderList(MyApplication.getInstance().getAccessToken(), status);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}else{
			AbToastUtil.showToast(mContext, "您的网络不可用，请检查网络连接!");
		}
	}

	@Override
	protected void setListener() {
		
	}
	ListView lv_Order;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Empties the shown rows before reloading, so old orders disappear while the new request
		// runs.
		if((list != null)&&(list.size()>0))
		{
			list.clear();
			adapter.notifyDataSetChanged();
		}
		try {
			getOrderList(MyApplication.getInstance().getAccessToken(), status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each call shows a new loading dialog and replaces the field.
	 */
	private void getOrderList(String accessToken,String status) throws Exception
	{
		
		// Each call builds a fresh client with a 30-second timeout.
		FinalHttp http = new FinalHttp();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		http.configTimeout(30000);
		AjaxParams params = new AjaxParams();
		// "0" means all orders, so no status filter is sent
		if(!"0".equals(status))
			params.put("status", status);
		// The access token is sent as a path segment, while the Authorization header carries the
		// app token.
		String querStr = "https://api.travel.example/api/rest/bus/order/edit/"+accessToken;
		http.addHeader("Authorization",MyApplication.getInstance().getToken());
		http.get(querStr, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// On both success and failure, the dialog is dismissed and the refresh header is
				// stopped before the body is handled.
				if(loadingDialog!=null&&loadingDialog.isShowing())
					loadingDialog.dismiss();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				JSONObject jsonObject = JSON.parseObject(t);
				// Errors are found by the substring "errcode" anywhere in the raw body, not by a
				// parsed field; such bodies send their "errmsg" to the handler as an ERROR.
				if(!t.contains("errcode"))
        		{
					    list = JSON.parseArray(jsonObject.getString("orderList"), NewOrderInfo.class);
						myHandler.sendEmptyMessage(SUCCESS);
        		}else{
        				Message msg = new Message();  
	                    msg.what = ERROR;  
	                    msg.obj = jsonObject.getString("errmsg");
	                    myHandler.sendMessage(msg);
        		}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(loadingDialog!=null&&loadingDialog.isShowing())
					loadingDialog.dismiss();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				Message msg = new Message();  
                msg.what = ERROR;  
                msg.obj = strMsg;
                myHandler.sendMessage(msg);
			}
		});
	}
	/**
	 * Reads the list and context it was constructed with through the inherited fields of Adapter.
	 */
	static class MyAdapter extends Adapter<NewOrderInfo> {
		
		public MyAdapter(Context context, List<NewOrderInfo> list) {
			super(context, list);
		}

		@Override
		protected View ourView(int position, View convertView, ViewGroup parent) {
			final NewOrderInfo bean = list.get(position);
			
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.orderlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_Station = (TextView) convertView.findViewById(R.id.orderitem_station);
				viewHolder.tv_Status = (TextView) convertView.findViewById(R.id.orderitem_status);
				viewHolder.tv_Price = (TextView) convertView.findViewById(R.id.orderitem_price);
				viewHolder.tv_Time = (TextView) convertView.findViewById(R.id.orderitem_time);
				viewHolder.btn_Action=(Button) convertView.findViewById(R.id.orderitem_actionbtn);
				viewHolder.btn_Detail=(Button) convertView.findViewById(R.id.orderitem_infobtn);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
				// Recycled rows have their texts cleared here; button state is set again below on
				// every bind.
				resetViewHolder(viewHolder);
			}
			viewHolder.tv_Station.setText(bean.getGoods().getStation().getName());
			// amount is given in cents
			viewHolder.tv_Price.setText("￥"+(Integer.parseInt(bean.getAmount()))/100.0);
			viewHolder.tv_Status.setText(getStatus(bean.getStatus()));
			// the first ticket's status decides which action the button offers
			int flag = Integer.parseInt(bean.getTickets().get(0).getStatus());
			// Visibility is restored first because a recycled row may have been hidden for an
			// earlier order.
			viewHolder.btn_Action.setVisibility(View.VISIBLE);
			switch (flag) {
			case -1:
				viewHolder.btn_Action.setVisibility(View.INVISIBLE);
				break;
			case 0:
				viewHolder.btn_Action.setText("去付款");
				break;
			case 1:
				viewHolder.btn_Action.setVisibility(View.INVISIBLE);
				break;
			case 2:
				viewHolder.btn_Action.setText("退票");
				break;
			case 3:
				viewHolder.btn_Action.setVisibility(View.INVISIBLE);
				break;
			case -3:
				viewHolder.btn_Action.setVisibility(View.INVISIBLE);
				break;
			case -4:
				viewHolder.btn_Action.setVisibility(View.INVISIBLE);
				break;
			case -5:
				viewHolder.btn_Action.setVisibility(View.INVISIBLE);
				break;
			}
			viewHolder.tv_Time.setText(bean.getGoods().getDate());
			// The listener reads flag as captured at bind time; codes other than 0 and 2 make the
			// click do nothing.
			viewHolder.btn_Action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(flag == 0)
					{
						Bundle bundle = new Bundle();
						bundle.putSerializable("neworder", bean);
						Intent intent = new Intent();
						intent.setClass(context, DoPayActivity.class);
						intent.putExtras(bundle); 
		    			context.startActivity(intent);
					}else if(flag == 2)
					{
						 CustomDialog.Builder outdialog=new CustomDialog.Builder(context);
						 outdialog.setMessage("确定要退出吗？");
						 // The negative button carries the refund action and the positive button
						 // cancels it; a failed call inside is only printed.
						 outdialog.setNegativeButton("退票", new  android.content.DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                	 try {
			                		 returnTick(context,bean.getOrderNo());
								} catch (Exception e) {
									e.printStackTrace();
								}
			                }
			            });
			            outdialog. setPositiveButton("取消", new  android.content.DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                	AbToastUtil.showToast(context, "取消退票");
			                }
			            });
		            	outdialog.create().show();
					}
				}
			});
			viewHolder.btn_Detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The detail screen receives only the order number, under the key "oid".
					bundle.putString("oid", bean.getOrderNo());
					Intent intent = new Intent(context,OrderInfoActivity.class); 
	    			intent.putExtras(bundle);
	    			context.startActivity(intent);  
				}
			});
			return convertView;
		}
	}
	
	static class ViewHolder {
		private TextView tv_Station;
		private TextView tv_Status;
		private TextView tv_Price;
		private TextView tv_Time;
		private Button btn_Action;
		private Button btn_Detail;
	}
	
	static class MyHandler extends Handler {
	    WeakReference<MyOrderListActivity> mActivity;
	    
	    MyHandler(MyOrderListActivity activity) {
	        mActivity = new WeakReference<MyOrderListActivity>(activity);
	    }
	    
	    @Override
	    public void handleMessage(Message msg) {
	    	 // Drops the message if the activity has already been garbage collected.
	    	 MyOrderListActivity theActivity = mActivity.get();
	    	 if (theActivity == null)
	    		 return;
			 switch (msg.what) {
			 case SUCCESS:
				 // A new adapter is built for every successful load instead of updating the
				 // existing one.
				 theActivity.adapter = new MyAdapter(theActivity, theActivity.list);
				 theActivity.lv_Order.setAdapter(theActivity.adapter);  
				break;
			 case ERROR:
				 AbToastUtil.showToast(theActivity, (String)msg.obj);
				break;
			 case RETURN:
				 AbToastUtil.showToast(theActivity, (String)msg.obj);
				break;
			 }
	    }
	}
	/**
	 * Clears only the four text views; the buttons are handled by the bind code.
	 */
	protected static void resetViewHolder(ViewHolder p_ViewHolder) {
		p_ViewHolder.tv_Station.setText(null);
		p_ViewHolder.tv_Status.setText(null);
		p_ViewHolder.tv_Price.setText(null);
		p_ViewHolder.tv_Time.setText(null);
	}
	/**
	 * Maps an order status code to its label; unlisted codes give an empty string, and non-numeric
	 * input makes parseInt throw.
	 */
	static String getStatus(String code)
	{
		String flag="";
		switch (Integer.parseInt(code)) {
		case 20:
			flag="待支付";
			break;
		case 29:
			flag="已出票";
			break;
		case 21:
			flag="已支付,未出票";
			break;
		case -21:
			flag="交易关闭";
			break;
		case 22:
			flag="正在出票";
			break;
		}
		return flag;
	}
	private static void returnTick(final Context context,String orderCode) throws Exception
	{
		FinalHttp http = new FinalHttp();
		http.configTimeout(30000);
		// The sign header is ConstantUtil.sign applied to the order number followed by the token;
		// Authorization carries the token itself.
		http.addHeader("sign",ConstantUtil.sign(orderCode+MyApplication.getInstance().getToken()));
		http.addHeader("Authorization",MyApplication.getInstance().getToken());
		// Requests the refund as a DELETE with type=2; the outcome is only toasted and the order
		// list is not reloaded.
		http.delete("https://api.travel.example/api/rest/bus/order/"+orderCode+"?type=2",new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject jsonObject = JSON.parseObject(t);
				// Uses the same "errcode" substring test as getOrderList to choose between the
				// server's errmsg and the success toast.
				if(t.contains("errcode"))
        		{
					AbToastUtil.showToast(context, jsonObject.getString("errmsg"));
        		}else{
					AbToastUtil.showToast(context, "退票成功");
        		}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				AbToastUtil.showToast(context, strMsg);
			}
		});
	}
}
