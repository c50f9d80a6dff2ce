/*
 * Shows the splash layout and then picks the next screen. With no network it shows a toast, waits
 * two seconds on a background thread and calls init. With a network it posts a signed session
 * request; a valid reply stores the token in MyApplication, and MyHandler then waits three more
 * seconds before init. init reads a first-run flag and opens either the guide screen or the main
 * screen, finishing this activity. A rejected or failed request shows the error message and closes
 * the activity instead.
 */
package com.tg.traveldemo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ab.activity.TitleActivity;
import com.ab.http.FinalHttp;
import com.ab.http.tg.AjaxCallBack;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.activity.GuidActivity;
import com.tg.traveldemo.activity.MainActivity;
import com.tg.traveldemo.util.ConstantUtil;
import com.tg.traveldemo.util.NetWorkUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.apache.http.entity.StringEntity;

/**
 * 欢迎界面
 */
public class LuncherActivity extends TitleActivity {

	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private static final int SUCCESS = 101;
	private static final int ERROR = 102;
	/**
	 * Created while the activity is constructed, so messages run on the constructing thread's
	 * looper, normally the main thread; the HTTP callbacks reach the UI only through it.
	 */
	MyHandler myHandler = new MyHandler(this);
	/**
	 * Only written by init, from the stored preference.
	 */
	boolean isFirstIn = false;

	@Override
	protected void findViewId() {
		addView(View.inflate(this,R.layout.splash,null));
	}

	@Override
	protected void initView() {
		// The splash uses the whole screen, so the inherited title bar is hidden.
		title_bar.setVisibility(View.GONE);
		boolean net = NetWorkUtil.isNetworkAvailable(this);
		if (!net) {
			AbToastUtil.showToast(getApplicationContext(),"您的网络连接不可用，请检查网络！");
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// The pause keeps the splash and toast visible; init then runs on this
						// worker thread rather than the main thread.
						Thread.sleep(2000);
						init();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			try {
				getToken();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {

	}

	/**
	 * 获取token
	 *
	 * @throws Exception
	 */
	private void getToken() throws Exception {
		FinalHttp http = new FinalHttp();
		http.configTimeout(30000);
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("username", "YOUR_APP_ID");
		// Milliseconds since the epoch as text; the same string is both signed and sent, so the
		// two always match.
		String timestamp = new Date().getTime() + "";
		jsonParam.put("signature", ConstantUtil.getSignature("YOUR_APP_ID", "YOUR_APP_SECRET", timestamp));
		jsonParam.put("timestamp", timestamp);
		StringEntity entity = new StringEntity(jsonParam.toString(), "utf-8");
		entity.setContentEncoding("UTF-8");
		entity.setContentType("application/json");
		http.post("https://travel-api.example/api/rest/session", entity, "application/json", new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject jsonObject = JSON.parseObject(t);
				String flag = jsonObject.getString("expire");
				// Only an expire value of "-1" counts as success; any other value, or a missing
				// field (getString gives null), takes the error branch with the server's errmsg.
				if ("-1".equals(flag)) {
					// setToken ignores an empty token, so a previously stored one would be kept.
					MyApplication.getInstance().setToken(jsonObject.getString("token"));
					myHandler.sendEmptyMessage(SUCCESS);
					return;
				} else {
					Message msg = new Message();
					msg.what = ERROR;
					msg.obj = jsonObject.getString("errmsg");
					myHandler.sendMessage(msg);
					return;
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Message msg = new Message();
				msg.what = ERROR;
				msg.obj = strMsg;
				myHandler.sendMessage(msg);
			}
		});
	}


	/**
	 * 跳转主界面
	 */
	private void goHome() {
		Intent intent = new Intent();
		intent.setClass(LuncherActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 跳转引导页
	 */
	private void goGuide() {
		Intent intent = new Intent(LuncherActivity.this, GuidActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 判断是否首次进入，启动下一个界面
	 */
	private void init() {
		// The activity may already be closing, for example after the error path or a back press
		// during the sleep; returning avoids starting another screen.
		if (isFinishing()) {
			return;
		}
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// Defaults to true when the key was never written, so a fresh install goes to the guide
		// screen; nothing in this class writes the key.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			goHome();
		} else {
			goGuide();
		}
	}

	static class MyHandler extends Handler {
		WeakReference<LuncherActivity> mActivity;
		MyHandler(LuncherActivity activity) {
			mActivity = new WeakReference<LuncherActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final LuncherActivity theActivity = mActivity.get();
			// The weak reference lets a finished activity be collected while messages are still
			// pending; a cleared reference drops the message.
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
				case SUCCESS:
					// The delay runs on a new thread so the handler's looper is not blocked; init
					// is then called from that thread.
					new Thread() {
						@Override
						public void run() {
							super.run();
							try {
								Thread.sleep(3000);
								theActivity.init();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case ERROR:
					AbToastUtil.showToast(theActivity,(String) msg.obj);
					theActivity.finish();
					break;
			}
		}
	}
}
