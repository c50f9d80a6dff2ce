/*
 * Shows the ticket refund instructions, filling the activity_contact layout with the
 * instruction_text string and the refund image under a 退票说明 title.
 */
package com.tg.traveldemo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.TitleActivity;
import com.tg.traveldemo.R;

/*

 * 退票说明

 */
public class BounceActivity extends TitleActivity {

	private TextView tvContent;
	private ImageView ivIcon;
	
	@Override
	protected void findViewId() {
		// Reuses the contact layout. Only its message and icon views are filled, in initView,
		// after findViewId has found them.
		View view = View.inflate(this, R.layout.activity_contact, null);
		addView(view);
		tvContent = (TextView) findViewById(R.id.message);
		ivIcon = (ImageView) findViewById(R.id.icon);
	}

	@Override
	protected void initView() {
		setTitle("退票说明");
		tvContent.setText(R.string.instruction_text);
		// insert  pictures
		ivIcon.setImageResource(R.mipmap.refund);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void setListener() {
	}
}
