/*
 * Adds a new frequent traveller, or shows and deletes an existing one, depending on whether the
 * caller passed a LinkManBean under the "link" extra. initData fills the three fields from that
 * bean, or hides the delete row when no extras arrive at all. Saving checks the fields and POSTs a
 * JSON body. Deleting asks for confirmation and then sends a DELETE for the bean's id. An add
 * returns result code 900 and a delete returns 901, which the list screen uses to reload.
 */
package com.tg.traveldemo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ab.http.FinalHttp;
import com.ab.http.tg.AjaxCallBack;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.MyApplication;
import com.tg.traveldemo.R;
import com.tg.traveldemo.entity.LinkManBean;
import com.tg.traveldemo.util.LoadingUtil;
import com.tg.traveldemo.util.StringUtil;
import com.tg.traveldemo.view.citySelect.CustomDialog;

import java.lang.ref.WeakReference;

import org.apache.http.entity.StringEntity;

/**
 * 添加或编辑联系人
 */
public class ComManInfoActivity extends BaseActivity {
	
	private Context mContext;

	private EditText ed_Name; // 名称
	private EditText ed_Cardno; // 证件号码
	private EditText ed_Telephone; // 联系方式

	private LinearLayout ll_Delete;

	/**
	 * The contact being shown, or null when the screen was opened to add one; both the delete
	 * click and delete() read it.
	 */
	private  LinkManBean bean;


	private static final int SUCCESS = 101;
	/**
	 * Message codes for MyHandler: ERROR carries a String in obj to be toasted, and DELETE closes
	 * the screen with result 901.
	 */
	private static final int ERROR = 102;
	private static final int DELETE = 103;
	/**
	 * The handler is created together with the activity, so it is bound to the main thread's
	 * looper and handleMessage runs there, whichever thread the HTTP callbacks post from.
	 */
	MyHandler myHandler = new MyHandler(ComManInfoActivity.this);

	@Override
	protected void findViewId() {
		// The lookups below expect this layout to be attached first; initView, initData and the
		// listeners all dereference these fields, so this must run before them.
		addView(View.inflate(this, R.layout.activity_comman, null));
		ed_Name = (EditText) findViewById(R.id.comman_name);
		ed_Cardno = (EditText) findViewById(R.id.comman_cardno);
		ed_Telephone = (EditText) findViewById(R.id.comman_telephone);
		ll_Delete = (LinearLayout) findViewById(R.id.comman_delete);
		mContext = this;
	}

	@Override
	protected void initView() {
		setTitle("编辑常用旅客");
		ivLeft.setVisibility(View.GONE);
		btLeft.setVisibility(View.VISIBLE);
		tv_Right.setVisibility(View.VISIBLE);
		btLeft.setText("取消");
		tv_Right.setText("保存");
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A bundle without a "link" bean leaves bean null while the delete row stays visible;
			// its click handler then does nothing.
			bean = (LinkManBean) bundle.getSerializable("link");
			if (bean != null) {
				ed_Name.setText(bean.getName());
				ed_Cardno.setText(bean.getCardNo());
				ed_Telephone.setText(bean.getMobile());
				// With the save action hidden, delete is the only request reachable for an
				// existing contact.
				tv_Right.setVisibility(View.GONE);
			}
		}else{
			ll_Delete.setVisibility(View.GONE);
		}

	}

	@Override
	protected void setListener() {
		ll_Delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(bean!= null){
					 CustomDialog.Builder outdialog = new CustomDialog.Builder(mContext);
				        outdialog.setMessage("确定要删除吗？");
				        // The negative slot carries the delete action and the positive slot the
				        // cancel action, which does nothing; exceptions thrown by delete() are
				        // only printed.
				        outdialog.setNegativeButton("删除",
				                new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(final DialogInterface dialog, final int which) {
				                        try {
											delete(bean);
										} catch (Exception e) {
											e.printStackTrace();
										}
				                    }
				                });
				        outdialog.setPositiveButton("取消",
				                new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                    }
				                });
				        outdialog.create().show();	
				}

			}

		});

		btLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back without setResult means the list screen sees neither 900 nor 901 and
				// does not reload.
				onBackPressed();
			}
		});

		tv_Right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = ed_Name.getText().toString();
				String cardno = ed_Cardno.getText().toString();
				String telephone = ed_Telephone.getText().toString();

				// The checks run in the order name, card number, telephone, and only the first
				// empty one is toasted; add() runs only when StringUtil finds none of the three
				// null or empty.
				if (StringUtil.isNullOrEmpty(name)) {
					AbToastUtil.showToast(mContext, "请输入姓名");
				} else if (StringUtil.isNullOrEmpty(cardno)) {
					AbToastUtil.showToast(mContext, "请输入证件号码");
				} else if (StringUtil.isNullOrEmpty(telephone)) {
					AbToastUtil.showToast(mContext, "请输入手机号码");
				} else {
					try {
						add(name,cardno,telephone);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}
	
	private void delete(LinkManBean bean) throws Exception {
		FinalHttp http = new FinalHttp();
		http.configTimeout(30000);
		http.addHeader("Authorization", MyApplication.getInstance()
				.getToken());
		String querStr = "https://ticket-service.example/ticket/rest/user/customer/"
				+ bean.getId() 
				+ "?token=" + MyApplication.getInstance().getAccessToken();
		http.delete(querStr,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LoadingUtil.dissmisDialog(mContext);
				JSONObject result = JSON.parseObject(t);
				// fastjson's getBooleanValue yields false when "success" is missing, so any reply
				// without a true flag is treated as an error and its "message" is shown.
				if (result.getBooleanValue("success")) {
					myHandler.sendEmptyMessage(DELETE);
				} else {
					Message msg = new Message();
					msg.what = ERROR;
					msg.obj = result.get("message");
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

			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog opened here is closed in both onSuccess and onFailure before
				// the result is passed on.
				LoadingUtil.showDialog(mContext);
			}
		});
	}

	// 添加乘客
	 private void add(String name, String no, String telephone)throws Exception{
		 	JSONObject jsonParam = new JSONObject();
		 	jsonParam.put("name",name);
		 	// The card type is always sent as "1", and the body is JSON text encoded as UTF-8.
		 	jsonParam.put("cardType","1");
		 	jsonParam.put("cardNo",no);
		 	jsonParam.put("mobile", telephone);
			FinalHttp http = new FinalHttp();
			http.configTimeout(30000);
			StringEntity entity = new StringEntity(jsonParam.toString(),"utf-8");
					
					entity.setContentEncoding("UTF-8");  
					 entity.setContentType("application/json");  
					 
					 
					http.addHeader("Authorization", MyApplication.getInstance()
							.getToken());
			String querStr = "https://ticket-service.example/ticket/rest/user/customer"
					+ "?token=" + MyApplication.getInstance().getAccessToken();
		 http.post(querStr, entity,"application/json", new AjaxCallBack<String>(){
			    @Override  
				public void onSuccess(String t) {
			    	super.onSuccess(t);
			    	LoadingUtil.dissmisDialog(mContext);	
					JSONObject result = JSON.parseObject(t);
					// A created contact is recognised by an "id" in the reply. The screen then
					// finishes with result 900, which CommonMsgActivity answers by reloading its
					// list. The intent only carries the result and starts nothing.
					if (result.get("id") != null) {
						
						Intent intent = new Intent(mContext,CommonMsgActivity.class);
						
						setResult(900, intent);
						finish();
					} else {
						Message msg = new Message();
						msg.what = ERROR;
						msg.obj = result.get("message");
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

				@Override
				public void onStart() {
					super.onStart();
					LoadingUtil.showDialog(mContext);
				}
		 });

	};
	
	/**
	 * Holds the activity weakly, so a message still queued after the screen is gone does not keep
	 * it in memory; handleMessage drops the message once the reference has been cleared.
	 */
	static class MyHandler extends Handler {
		WeakReference<ComManInfoActivity> mActivity;

		MyHandler(ComManInfoActivity activity) {
			mActivity = new WeakReference<ComManInfoActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			final ComManInfoActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch(msg.what) {

			case ERROR:
				AbToastUtil.showToast(theActivity, (String)msg.obj);
				break;
			case DELETE:
				
				// Toasts, then sets result 901 and finishes; CommonMsgActivity reloads its list on
				// this code just as it does on 900.
				AbToastUtil.showToast(theActivity, "删除旅客成功!");
				Intent intent = new Intent(theActivity,CommonMsgActivity.class);	
				theActivity.setResult(901, intent);
				theActivity.finish();
				break;
			}
		}
	}
}
