/*
 * Screen for adding or editing a mailing address. Extras from the caller fill the seven fields and
 * the address id; with no id the delete row is hidden. Save checks the fields, then sends them
 * with the access token; delete asks for confirmation, then sends the id. Both go through send,
 * whose callback reports to MyHandler on the main thread. On success the handler sets result 900
 * and closes the screen; on failure it shows the server or network message as a toast.
 */
package com.tg.traveldemo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ab.http.FinalHttp;
import com.ab.http.tg.AjaxCallBack;
import com.ab.http.tg.AjaxParams;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.MyApplication;
import com.tg.traveldemo.R;
import com.tg.traveldemo.util.LoadingUtil;
import com.tg.traveldemo.util.StringUtil;
import com.tg.traveldemo.view.citySelect.CustomDialog;

import java.lang.ref.WeakReference;

/**
 * 添加或编辑邮寄地址
 */
public class MailingIncoicesInfoActivity extends BaseActivity {

	/**
	 * Message codes shared by the HTTP callback and MyHandler.
	 */
	private static final int SUCCESS = 101;
	private static final int ERROR = 102;
	private Context mContext;

	private EditText ed_Name; // 收件人
	private EditText ed_Province; // 省
	private EditText ed_City; // 市
	private EditText ed_Area; // 区县
	private EditText ed_Address; // 详细地址
	private EditText ed_Code; // 邮编
	private EditText ed_Telephone; // 联系电话
	private LinearLayout ll_Delete;

	/**
	 * Null or empty when the screen adds a new address; set from the extras when editing.
	 */
	private String id; // 编辑时的地址id
	/**
	 * Created with the activity so callbacks can post back to it while holding only a weak
	 * reference.
	 */
	MyHandler myHandler = new MyHandler(this);

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_maillinginfo, null));
		mContext = this;
		ed_Name = (EditText) findViewById(R.id.mailing_info_man);
		ed_Province = (EditText) findViewById(R.id.id_province);
		ed_City = (EditText) findViewById(R.id.id_city);
		ed_Area = (EditText) findViewById(R.id.id_district);
		ed_Address = (EditText) findViewById(R.id.mailing_info_aginaddress);
		ed_Code = (EditText) findViewById(R.id.mailing_info_maillcode);
		ed_Telephone = (EditText) findViewById(R.id.mailing_info_telephone);
		ll_Delete = (LinearLayout) findViewById(R.id.mailing_info_delete);
	}

	@Override
	protected void initView() {
		setTitle("邮寄地址");
		tv_Right.setVisibility(View.VISIBLE);
		tv_Right.setText("保存");
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getString("id");
			ed_Name.setText(bundle.getString("name"));
			ed_Province.setText(bundle.getString("province"));
			ed_City.setText(bundle.getString("city"));
			ed_Area.setText(bundle.getString("area"));
			ed_Address.setText(bundle.getString("addressinfo"));
			ed_Code.setText(bundle.getString("code"));
			ed_Telephone.setText(bundle.getString("mobile"));
		}
		// No id means a new address, and there is nothing to delete yet.
		if (StringUtil.isNullOrEmpty(id)) {
			ll_Delete.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		tv_Right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every value is trimmed, so a field holding only spaces counts as empty.
				String name = ed_Name.getText().toString().trim();
				String province = ed_Province.getText().toString().trim();
				String city = ed_City.getText().toString().trim();
				String area = ed_Area.getText().toString().trim();
				String address = ed_Address.getText().toString().trim();
				String code = ed_Code.getText().toString().trim();
				String mobile = ed_Telephone.getText().toString().trim();
				// Checked in screen order; only the first missing field is reported, and no
				// request is sent until all seven are filled.
				if (StringUtil.isNullOrEmpty(name)) {
					AbToastUtil.showToast(mContext, "请输入收件人");
				} else if (StringUtil.isNullOrEmpty(province)) {
					AbToastUtil.showToast(mContext, "请输入省份");
				} else if (StringUtil.isNullOrEmpty(city)) {
					AbToastUtil.showToast(mContext, "请输入城市");
				} else if (StringUtil.isNullOrEmpty(area)) {
					AbToastUtil.showToast(mContext, "请输入区县");
				} else if (StringUtil.isNullOrEmpty(address)) {
					AbToastUtil.showToast(mContext, "请输入详细地址");
				} else if (StringUtil.isNullOrEmpty(code)) {
					AbToastUtil.showToast(mContext, "请输入邮政编码");
				} else if (StringUtil.isNullOrEmpty(mobile)) {
					AbToastUtil.showToast(mContext, "请输入联系电话");
				} else {
					AjaxParams params = new AjaxParams();
					params.put("token", MyApplication.getInstance().getAccessToken());
					params.put("name", name);
					params.put("province", province);
					params.put("city", city);
					params.put("area", area);
					params.put("address", address);
					params.put("code", code);
					params.put("mobile", mobile);
					// The id parameter is added only when the screen was opened with one.
					if (!StringUtil.isNullOrEmpty(id)) {
						params.put("id", id);
					}
					send("https://api.example/ticket/rest/express/expressAddressSave", params);
				}
			}
		});

		ll_Delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.Builder outdialog = new CustomDialog.Builder(mContext);
				outdialog.setMessage("确定要删除该地址吗？");
				// The negative button carries the delete label and sends the current id; the
				// positive button's listener does nothing.
				outdialog.setNegativeButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AjaxParams params = new AjaxParams();
						params.put("token", MyApplication.getInstance().getAccessToken());
						params.put("id", id);
						send("https://api.example/ticket/rest/express/expressAddressDelete", params);
					}
				});
				outdialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				outdialog.create().show();
			}
		});
	}

	/**
	 * 保存或删除地址，成功后返回 900
	 */
	private void send(String url, AjaxParams params) {
		// Each call builds its own client with a 30000 ms timeout.
		FinalHttp http = new FinalHttp();
		http.configTimeout(30000);
		// The Authorization header uses getToken, separate from the access token sent as the
		// "token" parameter.
		http.addHeader("Authorization", MyApplication.getInstance().getToken());
		// onStart shows the loading dialog; both success and failure dismiss it before posting a
		// message.
		http.get(url, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				LoadingUtil.showDialog(mContext);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LoadingUtil.dissmisDialog(mContext);
				// getBooleanValue gives false when "success" is missing, so such a reply takes the
				// error path.
				JSONObject result = JSON.parseObject(t);
				if (result.getBooleanValue("success")) {
					myHandler.sendEmptyMessage(SUCCESS);
				} else {
					// The server's "message" text travels in msg.obj for the toast.
					Message msg = new Message();
					msg.what = ERROR;
					msg.obj = result.getString("message");
					myHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LoadingUtil.dissmisDialog(mContext);
				Message msg = new Message();
				msg.what = ERROR;
				// On network failure the library's error text is shown instead.
				msg.obj = strMsg;
				myHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Static, so it keeps no implicit reference to the activity.
	 */
	static class MyHandler extends Handler {
		WeakReference<MailingIncoicesInfoActivity> mActivity;

		MyHandler(MailingIncoicesInfoActivity activity) {
			mActivity = new WeakReference<MailingIncoicesInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped.
			MailingIncoicesInfoActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case SUCCESS:
				// 900 tells the screen that opened this one that the address list changed.
				theActivity.setResult(900);
				theActivity.finish();
				break;
			case ERROR:
				AbToastUtil.showToast(theActivity, (String) msg.obj);
				break;
			}
		}
	}
}
