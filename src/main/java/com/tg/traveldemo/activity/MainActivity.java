/*
 * Home screen for bus tickets. The departure is typed, the destination comes back from
 * ChoiceEndCityActivity, and the date is written into tv_Date by the CalendarView. Query checks
 * all three, then opens TrickDetailActivity with them as extras. Login runs through the login SDK,
 * which stores the access token and alias in MyApplication for other screens. The remaining
 * entries open fixed screens, and the order entries open MyOrderListActivity with a type code.
 */
package com.tg.traveldemo.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.tg.traveldemo.MyApplication;
import com.tg.traveldemo.R;
import com.tg.traveldemo.util.StringUtil;
import com.tg.traveldemo.view.citySelect.CalendarView;

import net.melmelor.ynpay.phoenix.sdk.PhoenixSDK;
import net.melmelor.ynpay.phoenix.sdk.entity.AUser;
import net.melmelor.ynpay.phoenix.sdk.exception.PhoenixException;
import net.melmelor.ynpay.phoenix.sdk.oauth.OAuthListener;

/**
 * 首页
 */
public class MainActivity extends BaseActivity {

	/**
	 * Request code passed when opening the destination picker.
	 */
	private static final int REQUEST_END = 10;
	private Context mContext;

	private EditText ed_Start; // 出发地
	private TextView tv_Destination; // 目的地
	private TextView tv_Date; // 出发日期
	private CalendarView calendarView;
	private Button btn_Query;
	private TextView tv_Login;

	private TextView tv_More, tv_Contact, tv_Backtick, tv_Intrues;
	private TextView tv_All, tv_Nopay, tv_Payed, tv_Common, tv_Mailing, tv_Version;

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_main, null));
		mContext = this;
		ed_Start = (EditText) findViewById(R.id.index_start);
		tv_Destination = (TextView) findViewById(R.id.index_destination);
		tv_Date = (TextView) findViewById(R.id.index_date);
		calendarView = (CalendarView) findViewById(R.id.id_calendar);
		btn_Query = (Button) findViewById(R.id.index_querybtn);
		tv_Login = (TextView) findViewById(R.id.loginout);
		tv_More = (TextView) findViewById(R.id.index_more);
		tv_Contact = (TextView) findViewById(R.id.index_contact);
		tv_Backtick = (TextView) findViewById(R.id.index_backtick);
		tv_Intrues = (TextView) findViewById(R.id.index_intrues);
		tv_All = (TextView) findViewById(R.id.user_all);
		tv_Nopay = (TextView) findViewById(R.id.user_nopay);
		tv_Payed = (TextView) findViewById(R.id.user_payed);
		tv_Common = (TextView) findViewById(R.id.user_common);
		tv_Mailing = (TextView) findViewById(R.id.user_mailing);
		tv_Version = (TextView) findViewById(R.id.user_version);
	}

	@Override
	protected void initView() {
		setTitle("汽车票");
		// 首页没有返回键
		ivLeft.setVisibility(View.GONE);
		// The calendar writes the picked date into tv_Date, which the query button reads back.
		calendarView.setResultTextView(tv_Date);
	}

	@Override
	protected void initData() {
		// An alias from an earlier login is shown in place of the layout's login text.
		String alias = MyApplication.getInstance().getAlias();
		if (!StringUtil.isNullOrEmpty(alias)) {
			tv_Login.setText(alias);
		}
	}

	@Override
	protected void setListener() {
		tv_Destination.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String start = ed_Start.getText().toString().trim();
				// A destination can be picked only after a departure has been typed.
				if (StringUtil.isNullOrEmpty(start)) {
					AbToastUtil.showToast(mContext, "请输入出发地");
					return;
				}
				Intent intent = new Intent(mContext, ChoiceEndCityActivity.class);
				// The typed departure is passed under the key "end".
				intent.putExtra("end", start);
				startActivityForResult(intent, REQUEST_END);
			}
		});

		btn_Query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String start = ed_Start.getText().toString().trim();
				// Holds the destination set in onActivityResult, or the layout text if none has
				// been picked.
				String end = tv_Destination.getText().toString().trim();
				String date = tv_Date.getText().toString().trim();
				// Checked in order; only the first missing value is reported.
				if (StringUtil.isNullOrEmpty(start)) {
					AbToastUtil.showToast(mContext, "请输入出发地");
				} else if (StringUtil.isNullOrEmpty(end)) {
					AbToastUtil.showToast(mContext, "请选择目的地");
				} else if (StringUtil.isNullOrEmpty(date)) {
					AbToastUtil.showToast(mContext, "请选择出发日期");
				} else {
					Intent intent = new Intent(mContext, TrickDetailActivity.class);
					intent.putExtra("start", start);
					intent.putExtra("end", end);
					intent.putExtra("date", date);
					startActivity(intent);
				}
			}
		});

		tv_Login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		tv_More.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceActivity(CarpoolingIndexActivity.class);
			}
		});
		tv_Contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceActivity(ContactusActivity.class);
			}
		});
		tv_Backtick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceActivity(BounceActivity.class);
			}
		});
		tv_Intrues.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceActivity(RideDescActivity.class);
			}
		});

		tv_All.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type codes go as strings, e.g. "20" lists the unpaid orders.
				openOrderList("0");
			}
		});
		tv_Nopay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOrderList("20");
			}
		});
		tv_Payed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOrderList("29");
			}
		});
		tv_Common.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceActivity(CommonMsgActivity.class);
			}
		});
		tv_Mailing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceActivity(MailingInvoicesActivity.class);
			}
		});
		tv_Version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceActivity(AboutVersionActivity.class);
			}
		});
	}

	/**
	 * 订单列表: 0 所有, 20 待支付, 29 已出票
	 */
	private void openOrderList(String type) {
		Intent intent = new Intent(mContext, MyOrderListActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	/**
	 * 登录授权
	 */
	private void login() {
		// On completion the token and alias are stored in the application object before the label
		// changes; a cancelled login changes nothing.
		PhoenixSDK.getUser(mContext, new OAuthListener() {
			@Override
			public void onComplete(AUser user) {
				MyApplication.getInstance().setAccessToken(user.getAccessToken());
				MyApplication.getInstance().setAlias(user.getAlias());
				tv_Login.setText(user.getAlias());
			}

			@Override
			public void onException(PhoenixException exception) {
				// An SDK error is shown as a toast with its message.
				AbToastUtil.showToast(mContext, exception.getMessage());
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Only result code 11 is handled; its "end" extra becomes the destination text.
		case 11:
			// 选择的目的地
			if (data != null) {
				tv_Destination.setText(data.getStringExtra("end"));
			}
			break;
		}
	}
}
