/*
 * Displays the insurance service terms from the bundled agreement.html asset in a WebView with
 * JavaScript enabled; the screen only sets its title and adds no data loading or listeners.
 */
package com.tg.traveldemo.activity;

import android.view.View;
import android.webkit.WebView;

import com.tg.traveldemo.R;

public class ServiceAgreementActivity extends BaseActivity {
	WebView webView;
	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_agreement, null));
		webView = (WebView) findViewById(R.id.agreement_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/agreement.html");
	}

	@Override
	protected void initView() {
		setTitle("汽车票保险服务条款");
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {

	}
}
