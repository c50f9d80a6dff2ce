/*
 * Lists the user's frequent travellers fetched from the ticket service and opens
 * ComManInfoActivity to add or delete one. initData issues a GET whose JSON array is parsed into
 * clist, and MyHandler then builds a new MyAdapter over that list on the main thread. Opening
 * ComManInfoActivity uses request code 900. When it finishes with result 900 or 901,
 * onActivityResult repeats the fetch, so changes show up by reloading from the server rather than
 * by editing the list locally.
 */
package com.tg.traveldemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.TitleActivity;
import com.ab.http.FinalHttp;
import com.ab.http.tg.AjaxCallBack;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.tg.traveldemo.MyApplication;
import com.tg.traveldemo.R;
import com.tg.traveldemo.adapter.Adapter;
import com.tg.traveldemo.entity.LinkManBean;
import com.tg.traveldemo.util.LoadingUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 常用旅客
 */
public class CommonMsgActivity extends TitleActivity {
	private Context mContext;

	private ListView lv_User;

	private MyAdapter adapter;

	/**
	 * Each successful fetch replaces this list wholesale. Item clicks index into it by the clicked
	 * position, which lines up because the adapter is built over this same list.
	 */
	private List<LinkManBean> clist;
	private static final String TAG = "CommonMsgActivity";

	private static final int SUCCESS = 101;
	private static final int ERROR = 102;
	MyHandler myHandler = new MyHandler(CommonMsgActivity.this);

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_commsg, null));
		lv_User = (ListView) findViewById(R.id.select_list);
		mContext = this;
	}

	@Override
	protected void initView() {
		setTitle("常用信息");
		tv_Right.setVisibility(View.VISIBLE);
		tv_Right.setText("添加");

	}

	@Override
	protected void initData() {
		try {
			getLinkMan(MyApplication.getInstance().getAccessToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
		lv_User.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The clicked contact travels as a Serializable under "link", which is what makes
				// ComManInfoActivity show it with the delete action.
				LinkManBean bean = clist.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("link", bean);
				Intent intent = new Intent(mContext, ComManInfoActivity.class);
				intent.putExtras(bundle);
				 startActivityForResult(intent, 900); 

			}
		});
		
		tv_Right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No extras are attached, so ComManInfoActivity opens empty with its delete row
				// hidden.
				Intent intent = new Intent(mContext, ComManInfoActivity.class);	
				startActivityForResult(intent, 900); 
			}
		});

	}

	private void getLinkMan(String accessToken) throws Exception {
		FinalHttp http = new FinalHttp();
		http.configTimeout(30000);
		String querStr = "https://ticket-service.example/ticket/rest/user/customer"
				+ "?token=" + MyApplication.getInstance().getAccessToken();
		http.addHeader("Authorization", MyApplication.getInstance().getToken());
		http.get(querStr, null, new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println(t);
				LoadingUtil.dissmisDialog(mContext);
				// The body is expected to be a JSON array of LinkManBean objects. The list is
				// stored before SUCCESS is sent, so the handler finds it already set.
				clist = JSON.parseArray(t, LinkManBean.class);
				myHandler.sendEmptyMessage(SUCCESS);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println(strMsg);
				LoadingUtil.dissmisDialog(mContext);
				Message msg = new Message();
				msg.obj = strMsg;
				msg.what = ERROR;
				myHandler.sendMessage(msg);
			}

			@Override
			public void onStart() {
				super.onStart();
				LoadingUtil.showDialog(mContext);
			}
		});
	}

	static class ViewHolder {
		private TextView tv_Name;
		private TextView tv_CardNumber;
		private TextView tv_TelePhone;
	}

	/**
	 * Clears a recycled row before it is bound again, so no text from the previous contact
	 * remains.
	 */
	static void resetViewHolder(ViewHolder p_ViewHolder) {
		p_ViewHolder.tv_Name.setText(null);
		p_ViewHolder.tv_CardNumber.setText(null);
		p_ViewHolder.tv_TelePhone.setText(null);
	}

	static class MyHandler extends Handler {
		WeakReference<CommonMsgActivity> mActivity;

		MyHandler(CommonMsgActivity activity) {
			mActivity = new WeakReference<CommonMsgActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			final CommonMsgActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			// A new adapter is set on every success instead of refreshing the old one, and that is
			// how a reload after an add or delete becomes visible.
			case SUCCESS:
				theActivity.adapter = new MyAdapter(theActivity,
						theActivity.clist);
				theActivity.lv_User.setAdapter(theActivity.adapter);
				break;
			case ERROR:
				AbToastUtil.showToast(theActivity, (String) msg.obj);
				break;
			}
		}
	}

	private static class MyAdapter extends Adapter<LinkManBean> {

		public MyAdapter(Context p_Context, List<LinkManBean> p_List) {
			super(p_Context, p_List);
		}

		@Override
		protected View ourView(int position, View convertView, ViewGroup parent) {
			LinkManBean bean = list.get(position);
			ViewHolder viewHolder;
			// Rows are recycled: a row is inflated and its ViewHolder stored as the tag only when
			// convertView is null; otherwise the stored holder is taken from the tag and cleared.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.comlinkman_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.tv_Name = (TextView) convertView
						.findViewById(R.id.comitem_name);
				viewHolder.tv_CardNumber = (TextView) convertView
						.findViewById(R.id.comitem_cardno);
				viewHolder.tv_TelePhone = (TextView) convertView
						.findViewById(R.id.comitem_telephone);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				resetViewHolder(viewHolder);
			}
			viewHolder.tv_Name.setText(bean.getName());
			viewHolder.tv_CardNumber.setText(bean.getCardNo());
			viewHolder.tv_TelePhone.setText(bean.getMobile());
			return convertView;
		}
	}
	
	 @Override   
     protected   void  onActivityResult(int requestCode, int resultCode, Intent data) {   
		 super.onActivityResult(requestCode, resultCode, data);
		 // Only the result code is checked. 901 falls through to 900, and any other code,
		 // including a plain back press, leaves the list as it is.
		 switch (resultCode) { 
		 case 901:
		 case 900: 
			 try {
				getLinkMan(MyApplication.getInstance().getAccessToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		break;
		default:
			break;
		}
	 }
	 
}
