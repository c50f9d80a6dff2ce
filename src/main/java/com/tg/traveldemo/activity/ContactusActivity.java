/*
 * Shows a static contact page with a title, text from the contactus_text string resource and a
 * fixed icon; it loads no data and sets no listeners, so initData and setListener are empty.
 */
package com.tg.traveldemo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.TitleActivity;
import com.tg.traveldemo.R;

/** 联系我们 */
public class ContactusActivity extends TitleActivity {

	private TextView tvContent;
	private ImageView ivIcon;

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_contact, null));
		tvContent = (TextView) findViewById(R.id.message);
		ivIcon = (ImageView) findViewById(R.id.icon);
	}

	@Override
	protected void initView() {
		setTitle("联系我们");
		tvContent.setText(R.string.contactus_text);

		ivIcon.setImageResource(R.mipmap.linkman);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
	}

}
