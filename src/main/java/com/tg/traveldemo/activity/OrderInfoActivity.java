/*
 * Order detail screen. It reads the order id from the "oid" extra and fetches that order over
 * HTTP. The callback stores the parsed order in a field and posts SUCCESS, and MyHandler then
 * fills the five text views on the main thread. On error it shows the server or network message
 * instead. The two rows open the check-in code screen with the same id and the map screen.
 */
package com.tg.traveldemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.FinalHttp;
import com.ab.http.tg.AjaxCallBack;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.MyApplication;
import com.tg.traveldemo.R;
import com.tg.traveldemo.entity.NewOrderInfo;
import com.tg.traveldemo.util.LoadingUtil;

import java.lang.ref.WeakReference;

/**
 * 订单详情
 */
public class OrderInfoActivity extends BaseActivity {

	/**
	 * Message codes shared by the HTTP callback and MyHandler.
	 */
	private static final int SUCCESS = 101;
	private static final int ERROR = 102;
	private Context mContext;

	private TextView tv_Station; // 车站
	private TextView tv_Date; // 日期
	private TextView tv_Price; // 金额
	private TextView tv_Status; // 状态
	private TextView tv_Code; // 订单号
	private LinearLayout ll_CodeImg; // 二维码检票
	private LinearLayout ll_Map; // 地图导航

	/**
	 * Order id from the intent, used both for the request and for the check-in screen.
	 */
	private String oid;
	/**
	 * Written by the HTTP callback before SUCCESS is posted; the handler reads it only for that
	 * message.
	 */
	private NewOrderInfo order;
	MyHandler myHandler = new MyHandler(this);

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_orderinfo, null));
		mContext = this;
		tv_Station = (TextView) findViewById(R.id.orderinfo_station);
		tv_Date = (TextView) findViewById(R.id.orderinfo_date);
		tv_Price = (TextView) findViewById(R.id.orderinfo_price);
		tv_Status = (TextView) findViewById(R.id.orderinfo_status);
		tv_Code = (TextView) findViewById(R.id.orderinfo_code);
		ll_CodeImg = (LinearLayout) findViewById(R.id.orderinfo_codimg);
		ll_Map = (LinearLayout) findViewById(R.id.orderinfo_map);
	}

	@Override
	protected void initView() {
		setTitle("订单详情");
	}

	@Override
	protected void initData() {
		oid = getIntent().getStringExtra("oid");
		// getOrderInfo declares Exception; anything thrown while setting up the request is
		// printed, and the views keep their layout text.
		try {
			getOrderInfo(oid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
		ll_CodeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WicketActivity.class);
				intent.putExtra("strcode", oid);
				startActivity(intent);
			}
		});
		ll_Map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceActivity(AddresMapActivity.class);
			}
		});
	}

	private void getOrderInfo(String orderNo) throws Exception {
		FinalHttp http = new FinalHttp();
		http.configTimeout(30000);
		http.addHeader("Authorization", MyApplication.getInstance().getToken());
		http.get("https://api.travel.example/api/rest/bus/order/" + orderNo, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				LoadingUtil.showDialog(mContext);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LoadingUtil.dissmisDialog(mContext);
				// Any reply containing "errcode" is treated as an error, and its "errmsg" is
				// shown; anything else is parsed as a NewOrderInfo.
				if (!t.contains("errcode")) {
					order = JSON.parseObject(t, NewOrderInfo.class);
					myHandler.sendEmptyMessage(SUCCESS);
				} else {
					JSONObject jsonObject = JSON.parseObject(t);
					Message msg = new Message();
					msg.what = ERROR;
					msg.obj = jsonObject.getString("errmsg");
					myHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LoadingUtil.dissmisDialog(mContext);
				Message msg = new Message();
				msg.what = ERROR;
				msg.obj = strMsg;
				myHandler.sendMessage(msg);
			}
		});
	}

	static class MyHandler extends Handler {
		WeakReference<OrderInfoActivity> mActivity;

		MyHandler(OrderInfoActivity activity) {
			mActivity = new WeakReference<OrderInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped.
			OrderInfoActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case SUCCESS:
				NewOrderInfo order = theActivity.order;
				// Fills the views from the stored order; an amount of "800" shows as ￥8.0.
				theActivity.tv_Station.setText(order.getGoods().getStation().getName());
				theActivity.tv_Date.setText(order.getGoods().getDate());
				// amount 单位为分
				theActivity.tv_Price.setText("￥" + Integer.parseInt(order.getAmount()) / 100.0);
				// The numeric status goes through MyOrderListActivity.getStatus to get its display
				// text.
				theActivity.tv_Status.setText(MyOrderListActivity.getStatus(order.getStatus()));
				theActivity.tv_Code.setText(order.getOrderNo());
				break;
			case ERROR:
				AbToastUtil.showToast(theActivity, (String) msg.obj);
				break;
			}
		}
	}
}
