/*
 * Lets the user pick passengers from the account's customer list and hands the picks back to the
 * caller. initData reads the already chosen passengers from the "links" extra, and getPassengers
 * fetches the full list, which ThisAdapter shows with a checkbox per row. Ticking a box adds that
 * bean to checklist, the list object the adapter shares with the activity. Confirming rejects any
 * pick whose id is already in the passed-in list; otherwise it returns checklist with result code
 * 101. Adding or editing a passenger opens AddPersonsActivity, and a result code of 900 triggers a
 * fresh fetch, whose outcome reaches the views through MyHandler.
 */
package com.tg.traveldemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.TitleActivity;
import com.ab.http.FinalHttp;
import com.ab.http.tg.AjaxCallBack;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.tg.traveldemo.MyApplication;
import com.tg.traveldemo.R;
import com.tg.traveldemo.adapter.Adapter;
import com.tg.traveldemo.entity.CustomerBean;
import com.tg.traveldemo.entity.LinkManBean;
import com.tg.traveldemo.util.ListUtil;
import com.tg.traveldemo.view.citySelect.LoadingDialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectPersonsActivity extends TitleActivity {
	private Context mContext;
	LoadingDialog loadingDialog;
	// 控件
	private Button btn_Ok; // 确定
	private Button btn_Add; // Button样式新增
	private RelativeLayout re_Add; // RelativeLayout样式新增
	private ListView lv_User;
	private ThisAdapter adapter;
	private CustomerBean cus;
	private List<LinkManBean> list; // 传过来的已选中列表
	private List<LinkManBean> clist; // 乘客列表
	/**
	 * Passengers ticked in the current list; the adapter holds this same object, so its checkbox
	 * changes land here directly.
	 */
	private List<LinkManBean> checklist = new ArrayList<LinkManBean>();
	/**
	 * Message codes MyHandler switches on: SUCCESS resizes the list, and ERROR shows msg.obj as a
	 * toast.
	 */
	private static final int SUCCESS = 101;
	private static final int ERROR = 102;

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_selectp, null));
		lv_User = (ListView) findViewById(R.id.select_list);
		btn_Add = (Button) findViewById(R.id.select_adduser);
		btn_Ok = (Button) findViewById(R.id.select_okbtn);
		re_Add = (RelativeLayout) findViewById(R.id.select_add);
		
		mContext = this;
	}
	
	@Override
	protected void initView() {
		setTitle("选择乘车人");
	}

	@Override
	protected void initData() {
		// Previously chosen passengers from the caller; when this is null or empty, the OK handler
		// skips the duplicate check.
		list = (ArrayList<LinkManBean>) getIntent().getSerializableExtra("links");
		try {
			getPassengers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
		btn_Add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SelectPersonsActivity.this,
						AddPersonsActivity.class);
				startActivityForResult(intent, 900);
			}
		});

		re_Add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SelectPersonsActivity.this,
						AddPersonsActivity.class);
				startActivityForResult(intent, 900);
			}
		});

		btn_Ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The duplicate check compares ids pairwise: with passed-in ids {A} and checked
				// ids {A, B}, A matches, its name is toasted and nothing is returned, so the user
				// must untick A first.
				if (checklist != null && checklist.size() > 0) {
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							String str_Id = list.get(i).getId();
							for (int j = 0; j < checklist.size(); j++) {
								if (str_Id.equals(checklist.get(j).getId())) {
									AbToastUtil.showToast(
											SelectPersonsActivity.this, "乘客"
													+ checklist.get(j)
															.getName() + "已选过，不能重复选择");
									return;
								}
							}
						}
					}
					Intent intent = new Intent(SelectPersonsActivity.this,
							TrickDetailActivity.class);
					Bundle bundle = new Bundle();
					// The checked passengers travel back under "linkman"; the empty bundle added
					// next contributes no extras.
					intent.putExtra("linkman", (Serializable) checklist);
					intent.putExtras(bundle);
					setResult(101, intent);
					SelectPersonsActivity.this.finish();
				} else {
					AbToastUtil.showToast(SelectPersonsActivity.this, "请选择乘车人");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on the result code, not the request code, so only a child activity that
		// sets 900 as its result causes a refresh.
		switch (resultCode) {
		case 900:
			try {
				getPassengers();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void getPassengers() throws Exception {
		FinalHttp http = new FinalHttp();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		// Thirty-second timeout; the access token goes in the query string and the other token in
		// the Authorization header.
		http.configTimeout(30 * 1000);
		String querStr = "https://ticket-service.example/ticket/rest/user/customer?token="
				+ MyApplication.getInstance().getAccessToken();
		http.addHeader("Authorization", MyApplication.getInstance().getToken());
		http.get(querStr, null, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				clist = JSON.parseArray(t, LinkManBean.class);
				// The OK button is made visible only when at least one passenger comes back;
				// otherwise its visibility is left as it was.
				if (clist != null && clist.size() > 0) {
					btn_Ok.setVisibility(View.VISIBLE);
				}
				// Each reload drops the previous ticks and builds a new adapter around the same
				// checklist object, so the list and the rows start in step.
				checklist.clear();
				adapter = new ThisAdapter(SelectPersonsActivity.this,
						clist, checklist);
				lv_User.setAdapter(adapter);
				// The height fix goes through the handler, so it runs as a later message after the
				// adapter has been set.
				myHandler.sendEmptyMessage(SUCCESS);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// The failure text travels in obj so the handler can toast it.
				Message msg = new Message();
				msg.obj = strMsg;
				msg.what = ERROR;
				myHandler.sendMessage(msg);
			}
		});
	}

	MyHandler myHandler = new MyHandler(this);

	/**
	 * Holds the activity only weakly, so a message arriving after the activity has been collected
	 * is dropped at the null check instead of touching its views.
	 */
	static class MyHandler extends Handler {

		WeakReference<SelectPersonsActivity> mActivity;

		MyHandler(SelectPersonsActivity activity) {
			mActivity = new WeakReference<SelectPersonsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SelectPersonsActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case SUCCESS:
				ListUtil.setListViewHeightBasedOnChildren(theActivity.lv_User);
				break;
			case ERROR:
				AbToastUtil.showToast(theActivity, (String) msg.obj);
				break;
			}
		}
	}

	private class ThisAdapter extends Adapter<LinkManBean> {
		List<LinkManBean> mchecklist;

		public ThisAdapter(Context context, List<LinkManBean> list,
				List<LinkManBean> checklist) {
			super(context, list);
			mchecklist = checklist;
		}

		@Override
		protected View ourView(int position, View convertView, ViewGroup parent) {
			final LinkManBean bean = list.get(position);
			ViewHolder viewHolder;
			if (null == convertView) {
				convertView = View.inflate(context, R.layout.customer_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.tv_Name = (TextView) convertView
						.findViewById(R.id.linkname);
				viewHolder.tv_CardNumber = (TextView) convertView
						.findViewById(R.id.link_cardno);
				viewHolder.tv_Edit = (TextView) convertView
						.findViewById(R.id.edit);
				viewHolder.checkbox = (CheckBox) convertView
						.findViewById(R.id.check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				// Recycled rows have their texts cleared before the current bean's values are
				// written.
				resetViewHolder(viewHolder);
			}

			viewHolder.tv_Name.setText(bean.getName());
			viewHolder.tv_CardNumber.setText(bean.getCardNo());

			// Edit reopens AddPersonsActivity with this row's bean under "linkman", using the same
			// request code 900 as the add buttons.
			viewHolder.tv_Edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.setClass(context, AddPersonsActivity.class);
					bundle.putSerializable("linkman", bean);
					intent.putExtras(bundle);
					startActivityForResult(intent, 900);
				}
			});

			// The old listener is detached before setChecked; otherwise restoring the state of a
			// recycled row would fire the previous row's listener and add or remove the wrong
			// bean.
			viewHolder.checkbox.setOnCheckedChangeListener(null);
			// The checked state comes from membership in the shared list, not from the view, so
			// scrolling keeps each tick with its passenger.
			viewHolder.checkbox.setChecked(mchecklist.contains(bean));
			viewHolder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								mchecklist.add(bean);
							} else {
								mchecklist.remove(bean);
							}
						}
					});
			return convertView;
		}
	}

	private class ViewHolder {
		private TextView tv_Name;
		private TextView tv_CardNumber;
		private TextView tv_Edit;
		private CheckBox checkbox;
	}

	/**
	 * Only the two text fields are cleared here; ourView rebinds the checkbox state and both
	 * listeners for every row.
	 */
	protected void resetViewHolder(ViewHolder p_ViewHolder) {
		p_ViewHolder.tv_Name.setText(null);
		p_ViewHolder.tv_CardNumber.setText(null);
	}
}
