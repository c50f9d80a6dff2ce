/*
 * Adds, edits or deletes a saved passenger (name, ID number, mobile) through the customer
 * endpoint. When the intent carries extras, the linkman is read and the form is prefilled. With a
 * linkman, save sends a PUT, and without one it sends a POST. Without extras the delete button is
 * hidden. Delete asks for confirmation and then sends a DELETE with the id in the path. Each
 * request shows a loading dialog when it starts and closes it on reply. Success ends the screen
 * with result 900, and every error text goes through MyHandler to a toast.
 */
package com.tg.traveldemo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 *编辑乘车人
 */
public class AddPersonsActivity extends BaseActivity {
	private Button add_person,delete_person;
	private EditText name_person,cardnumber_person,phonenumber_person;
	/**
	 * Set only when the starting intent carries extras. It selects update over add and supplies
	 * the id for delete.
	 */
	LinkManBean linkman;
	private Context mContext;

	/**
	 * Message code for MyHandler; obj carries the text to show in a toast.
	 */
	private static final int ERROR  = 0x0066;
	@Override
	protected void findViewId() {
		View view = View.inflate(this, R.layout.activity_add_persons, null);
		mContext = this;
		addView(view);
		name_person = (EditText) findViewById(R.id.name_person);//姓名
		cardnumber_person = (EditText) findViewById(R.id.cardnumber_person);//身份证号
		phonenumber_person = (EditText) findViewById(R.id.phonenumber_person);//手机号
		add_person = (Button) findViewById(R.id.add_person);//添加乘车人
		delete_person = (Button) findViewById(R.id.delete_person);//删除乘车人
	}

	@Override
	protected void initView() {
		setTitle("填写乘客信息");
	}

	@Override
	protected void initData() {
		// Extras mean edit mode, and the fields are prefilled from linkman. Without extras the
		// delete button is hidden.
		Bundle bundle = getIntent().getExtras();
		if(bundle!= null){
			linkman  = (LinkManBean) bundle.getSerializable("linkman");
			initThisView(linkman);
		}else{
			delete_person.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void setListener() {
		add_person.setOnClickListener(new View.OnClickListener() {//添加联系人

			@Override
			public void onClick(View v) {
				try {
					
					String name = name_person.getText().toString();
					String cardNo = cardnumber_person.getText().toString();
					String mobile = phonenumber_person.getText().toString();
					
					// Only the first failing check is shown. For an invalid ID number, the
					// validator's own text is shown in the toast. A mobile number shorter than 11
					// characters is refused, while longer ones pass this check. Any exception here
					// or while building the request is swallowed without a message.
					if(StringUtil.isNullOrEmpty(name)){
						AbToastUtil.showToast(getApplicationContext(), "请填写乘客姓名");
					}else if(StringUtil.isNullOrEmpty(cardNo)){
						AbToastUtil.showToast(getApplicationContext(), "请填写证件号码");
					}else if(StringUtil.isNullOrEmpty(mobile)){
						AbToastUtil.showToast(getApplicationContext(), "请填写联系电话");
					}else if(!StringUtil.IDCardValidate(cardNo).equals("")){
						AbToastUtil.showToast(getApplicationContext(),StringUtil.IDCardValidate(cardNo));
					}else if(mobile.length()<11){
						AbToastUtil.showToast(getApplicationContext(),"请输入11位手机号码");
					}else{
						// Both calls pass cardType "1". An existing linkman goes to updatePerson
						// with its id; otherwise a new record is posted.
						if(linkman != null)
							updatePerson(name,"1",cardNo,mobile,linkman.getId());
						else
							addPerson(name,"1",cardNo,mobile);
					}
				} catch (Exception e) {
				}
			}
		});

		delete_person.setOnClickListener(new View.OnClickListener() {//删除联系人
			@Override
			public void onClick(View v) {
				CustomDialog.Builder outdialog=new CustomDialog.Builder(AddPersonsActivity.this);
				outdialog.setMessage("确定要删除该乘车人吗？");
				// The negative slot carries the delete action and the positive slot only closes
				// the dialog, so the labels sit in the opposite slots to what their names suggest.
				outdialog.setNegativeButton("删除",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deletePerson(linkman);
							}
						});
				outdialog.setPositiveButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
				outdialog.create().show();
			}
		});
	}
	
	private void initThisView(LinkManBean man){
		if(man != null){
			name_person.setText(man.getName());
			cardnumber_person.setText(man.getCardNo());
			phonenumber_person.setText(man.getMobile());
		}
	}

	MyHandler myHandler = new MyHandler(this);

	/**
	 * Holds the activity through a weak reference, so a message that arrives after the activity is
	 * gone does not keep it alive and is dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<AddPersonsActivity> mActivity;

		MyHandler(AddPersonsActivity activity) {
			mActivity = new WeakReference<AddPersonsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddPersonsActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
				case ERROR:
					// obj is cast to String, so every sender must put text in it.
					AbToastUtil.showToast(theActivity, (String) msg.obj);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 添加乘车人
	 */
	private void addPerson(String name,String cardType,String cardNo,String mobile) throws Exception{
		// Creates a record with a JSON POST. An id in the reply counts as success: the screen
		// returns 900 with an intent naming SelectPersonsActivity and closes. Server messages and
		// network errors both reach a toast through myHandler.
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("name", name);
		jsonParam.put("cardType", cardType);
		jsonParam.put("cardNo", cardNo);
		jsonParam.put("mobile", mobile);
				
		FinalHttp http = new FinalHttp();
		http.configTimeout(30000);
		StringEntity entity = new StringEntity(jsonParam.toString(), "utf-8");
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		http.addHeader("Authorization", MyApplication.getInstance().getToken());
		String querStr = "https://api.example/ticket/rest/user/customer?token="+MyApplication.getInstance().getAccessToken();
		http.post(querStr, entity, "application/json", new AjaxCallBack<String>() {
		
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LoadingUtil.dissmisDialog(mContext);
				JSONObject result = JSON.parseObject(t);

				if(result.get("id")!=null){
					Intent intent = new Intent(AddPersonsActivity.this,SelectPersonsActivity.class);
					setResult(900, intent);
					finish();
				}
				else{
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
				
			
	}
	
	/**
	 * 修改乘车人
	 */
	private void updatePerson(String name,String cardType,String cardNo,String mobile,String id) throws Exception{
		// Uses the same endpoint and success rule as addPerson, but sends a PUT with the record id
		// in the body.
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("name", name);
		jsonParam.put("id", id);
		jsonParam.put("cardType", cardType);
		jsonParam.put("cardNo", cardNo);
		jsonParam.put("mobile", mobile);
				
		FinalHttp http = new FinalHttp();
		http.configTimeout(30000);
		StringEntity entity = new StringEntity(jsonParam.toString(), "utf-8");
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		http.addHeader("Authorization", MyApplication.getInstance().getToken());
		String querStr = "https://api.example/ticket/rest/user/customer?token="+MyApplication.getInstance().getAccessToken();
		http.put(querStr, entity, "application/json", new AjaxCallBack<String>() {
		
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LoadingUtil.dissmisDialog(mContext);
				JSONObject result = JSON.parseObject(t);

				if(result.get("id")!=null){
					Intent intent = new Intent(AddPersonsActivity.this,SelectPersonsActivity.class);
					setResult(900, intent);
					finish();
				}
				else{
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
				
		
	}
	
	
	private void deletePerson(LinkManBean bean){
		FinalHttp http = new FinalHttp();
		http.configTimeout(30000);
		http.addHeader("Authorization", MyApplication.getInstance().getToken());
		// The id goes in the path, not in a body. Success is read from the boolean success field,
		// and fastjson's getBooleanValue treats a missing field as false.
		String querStr = "https://api.example/ticket/rest/user/customer/"+bean.getId()+"?token="+MyApplication.getInstance().getAccessToken();
		
		http.delete(querStr, new AjaxCallBack<String>() {
		
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LoadingUtil.dissmisDialog(mContext);
				JSONObject result = JSON.parseObject(t);

				if(result.getBooleanValue("success")){
					Intent intent = new Intent(AddPersonsActivity.this,SelectPersonsActivity.class);
					setResult(900, intent);
					finish();
				}
				else{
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
	}
}
