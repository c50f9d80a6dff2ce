/*
 * Shows the ride instructions page bundled in the app's assets inside a WebView with JavaScript
 * enabled, under a fixed title; it sets up no data loading or listeners.
 */
package com.tg.traveldemo.activity;

import android.view.View;
import android.webkit.WebView;

import com.ab.activity.TitleActivity;
import com.tg.traveldemo.R;

public class RideDescActivity extends TitleActivity {
	
	WebView webView;
	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_bulletin, null));
		webView = (WebView) findViewById(R.id.bulletin_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/ridedesc.html");
	}

	@Override
	protected void initView() {
		setTitle("乘车说明");
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {

	}

}
