/*
 * Shows the map-navigation screen: it inflates activity_mapaddress under a title bar reading 地图导航
 * and sets up no data or listeners.
 */
package com.tg.traveldemo.activity;

import android.view.View;

import com.ab.activity.TitleActivity;
import com.tg.traveldemo.R;

public class AddresMapActivity extends TitleActivity {

	private static final String TAG = "AddresMapActivity";

	@Override
	protected void findViewId() {
		View view = View.inflate(this, R.layout.activity_mapaddress, null);
		addView(view);
	}

	@Override
	protected void initView() {
		setTitle("地图导航");
	}

	@Override
	protected void initData() {
		
        
	}

	@Override
	protected void setListener() {
	
	}
	

}
