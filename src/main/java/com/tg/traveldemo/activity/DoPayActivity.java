/*
 * Payment screen that shows the number and amount of an order passed in the launching intent under
 * "neworder"; it sets up no listeners.
 */
package com.tg.traveldemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tg.traveldemo.R;
import com.tg.traveldemo.entity.NewOrderInfo;

/**
 * 订单支付
 */
public class DoPayActivity extends BaseActivity {

	private TextView tv_OrderNo; // 订单号
	private TextView tv_Price; // 金额

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_pay, null));
		tv_OrderNo = (TextView) findViewById(R.id.orderNO);
		tv_Price = (TextView) findViewById(R.id.orderPrice);
	}

	@Override
	protected void initView() {
		setTitle("订单支付");
	}

	@Override
	protected void initData() {
		// Without extras or without an order under "neworder", both text views keep their layout
		// text.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			NewOrderInfo order = (NewOrderInfo) bundle.getSerializable("neworder");
			if (order != null) {
				// An amount of "1250" shows as ￥12.5; an amount that is not an integer string
				// makes Integer.parseInt throw.
				tv_OrderNo.setText(order.getOrderNo());
				// amount 单位为分
				tv_Price.setText("￥" + Integer.parseInt(order.getAmount()) / 100.0);
			}
		}
	}

	@Override
	protected void setListener() {

	}
}
