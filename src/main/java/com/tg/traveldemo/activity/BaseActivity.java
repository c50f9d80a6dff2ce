/*
 * Abstract base screen on TitleActivity whose replaceActivity opens another screen on top of the
 * current one.
 */
package com.tg.traveldemo.activity;

import android.content.Intent;

import com.ab.activity.TitleActivity;

/**
 * 界面基类
 */
public abstract class BaseActivity extends TitleActivity {

	/**
	 * 打开另一个界面
	 */
	protected void replaceActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
}
