/*
 * Renders a ticket-check QR code: the code string from the launching intent is turned into a
 * bitmap and shown in a single ImageView under a fixed title.
 */
package com.tg.traveldemo.activity;

import android.view.View;
import android.widget.ImageView;

import com.ab.activity.TitleActivity;
import com.tg.traveldemo.R;
import com.tg.traveldemo.util.ZXingUtils;

public class WicketActivity extends TitleActivity {
	private ImageView iv_Code;

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_wicket, null));
		iv_Code = (ImageView) findViewById(R.id.wicket_img);
	}

	@Override
	protected void initView() {
		setTitle("二维码检票");
	}

	@Override
	protected void initData() {
		// Requires extras holding "strcode"; getExtras() returns null when the intent carries no
		// extras.
		String str_Code = getIntent().getExtras().getString("strcode");
		iv_Code.setImageBitmap(ZXingUtils.getCodeImg(str_Code));
	}

	@Override
	protected void setListener() {

	}
}
