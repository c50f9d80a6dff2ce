/*
 * Guide screen with its title bar hidden; tapping its button stores isFirstIn = false in the
 * "first_pref" preferences, then replaces itself with MainActivity.
 */
package com.tg.traveldemo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.tg.traveldemo.R;

/**
 * 引导页
 */
public class GuidActivity extends BaseActivity {

	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private Button btn_Go;

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.guid, null));
		btn_Go = (Button) findViewById(R.id.btn_go);
	}

	@Override
	protected void initView() {
		title_bar.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		btn_Go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录已不是首次进入
				SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isFirstIn", false);
				// commit() writes synchronously, so the flag is stored before the next screen
				// starts.
				editor.commit();
				Intent intent = new Intent(GuidActivity.this, MainActivity.class);
				startActivity(intent);
				// finish() takes the guide off the back stack, so Back from MainActivity does not
				// return here.
				finish();
			}
		});
	}
}
