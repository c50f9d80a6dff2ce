/*
 * Ticket detail screen that shows the start, end and date passed from the home screen and collects
 * passengers. Add opens SelectPersonsActivity with the passengers chosen so far, and result 101
 * returns more of them. Each returned passenger is appended to links and gets a display line in
 * names, which backs the list adapter.
 */
package com.tg.traveldemo.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.traveldemo.R;
import com.tg.traveldemo.adapter.MyIndranceAdapter;
import com.tg.traveldemo.entity.LinkManBean;
import com.tg.traveldemo.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 车票详情，选择乘车人
 */
public class TrickDetailActivity extends BaseActivity {

	/**
	 * Request code for the passenger picker.
	 */
	private static final int REQUEST_LINKMAN = 100;
	private Context mContext;

	private TextView tv_Start, tv_End, tv_Date;
	private Button btn_Add; // 添加乘车人
	private ListView lv_Users; // 已选乘车人
	private TextView tv_LookService; // 保险条款

	/**
	 * Chosen passengers, sent to the picker on each visit; names holds their display lines in the
	 * same order.
	 */
	private ArrayList<LinkManBean> links = new ArrayList<LinkManBean>();
	private List<String> names = new ArrayList<String>();
	private MyIndranceAdapter adapter;

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_tickdetail, null));
		mContext = this;
		tv_Start = (TextView) findViewById(R.id.td_start);
		tv_End = (TextView) findViewById(R.id.td_end);
		tv_Date = (TextView) findViewById(R.id.td_date);
		btn_Add = (Button) findViewById(R.id.td_addbtn);
		lv_Users = (ListView) findViewById(R.id.td_users);
		tv_LookService = (TextView) findViewById(R.id.td_lookService);
	}

	@Override
	protected void initView() {
		setTitle("车票详情");
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		tv_Start.setText(intent.getStringExtra("start"));
		tv_End.setText(intent.getStringExtra("end"));
		tv_Date.setText(intent.getStringExtra("date"));
		// The adapter holds names itself, so later additions show after notifyDataSetChanged.
		adapter = new MyIndranceAdapter(mContext, names);
		lv_Users.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		btn_Add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SelectPersonsActivity.class);
				// 已选的乘车人，用于判断重复选择
				intent.putExtra("links", links);
				startActivityForResult(intent, REQUEST_LINKMAN);
			}
		});
		tv_LookService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceActivity(ServiceAgreementActivity.class);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result 101 carries the chosen passengers as a serialized list under "linkman"; without
		// data or the list, nothing changes.
		case 101:
			if (data != null) {
				List<LinkManBean> chosen = (List<LinkManBean>) data.getSerializableExtra("linkman");
				if (chosen != null) {
					for (LinkManBean bean : chosen) {
						links.add(bean);
						// Each line is the name, two spaces, then the card number.
						names.add(bean.getName() + "  " + bean.getCardNo());
					}
					adapter.notifyDataSetChanged();
					// Resized after notifyDataSetChanged, so the new rows are counted.
					ListUtil.setListViewHeightBasedOnChildren(lv_Users);
				}
			}
			break;
		}
	}
}
