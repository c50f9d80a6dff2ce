/*
 * Lets the user pick a destination site and return it to the caller, either from a list of sites
 * reachable from the origin passed in the "end" extra or from the city shown by the AMap location
 * fix. The site list comes from the server when the network is up, otherwise from the JSON cached
 * in MyApplication by the last successful fetch. Parsed sites become SortModel entries tagged with
 * an initial letter, and MyHandler sorts them and only then creates the StationAdapter. The side
 * bar, the search box and list clicks all work through that adapter. Location fixes travel
 * separately through mHandler into the header text.
 */
package com.tg.traveldemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.http.FinalHttp;
import com.ab.http.tg.AjaxCallBack;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tg.traveldemo.MyApplication;
import com.tg.traveldemo.R;
import com.tg.traveldemo.adapter.StationAdapter;
import com.tg.traveldemo.citylist.Setting;
import com.tg.traveldemo.entity.OriginInfo;
import com.tg.traveldemo.entity.PositionEntity;
import com.tg.traveldemo.entity.SortModel;
import com.tg.traveldemo.util.CharacterParser;
import com.tg.traveldemo.util.LoadingUtil;
import com.tg.traveldemo.util.LocationUtils;
import com.tg.traveldemo.util.NetWorkUtil;
import com.tg.traveldemo.util.PingYinUtil;
import com.tg.traveldemo.util.PinyinComparator;
import com.tg.traveldemo.util.SearchUtil;
import com.tg.traveldemo.util.StringUtil;
import com.tg.traveldemo.view.citySelect.SideBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChoiceEndCityActivity extends BaseActivity implements
		AMapLocationListener {
	private TextView city_locate_state;
	private ProgressBar city_locating_progress;
	
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private ListView sortListView;
	private SideBar sideBar;
	private StationAdapter adapter;

	private CharacterParser characterParser;
	/**
	 * Full unfiltered site list. Each load replaces it with a new list rather than appending, and
	 * a search that is not a narrowing restarts from it.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	private PinyinComparator pinyinComparator;

	private static final int SUCCESS = 101;
	private static final int ERROR = 102;
	
	Context mContext;

	/**
	 * Holds the activity weakly, so messages still queued after the activity is gone do not keep
	 * it in memory.
	 */
	MyHandler myHandler = new MyHandler(this);
	
	private List<OriginInfo> list;

	@Override
	protected void findViewId() {

		addView(View.inflate(this, R.layout.start, null));
		city_locate_state = (TextView) findViewById(R.id.city_locate_state);
		city_locating_progress = (ProgressBar) findViewById(R.id.city_locating_progress);
		mContext = this;
		initViews();
		locationClient = new AMapLocationClient(this);
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// The listener is registered before initLocation starts locating, so the first fix is
		// delivered.
		locationClient.setLocationListener(this);
		initLocation();
		
	}

	private void initLocation() {
		initOption();
		locationClient.setLocationOption(locationOption);

		locationClient.startLocation();
		mHandler.sendEmptyMessage(0);
	}

	private void initOption() {
		// Address data is needed, because the handler shows entity.city.
		locationOption.setNeedAddress(true);
		// 设置是否优先返回GPS定位结果
		locationOption.setGpsFirst(true);
		// 设置定位间隔时间
		locationOption.setInterval(2000l);

	}
	
	@Override
	protected void initView() {
		setTitle("选择到达城市");
		
	}

	@Override
	protected void initData() {
		// The launching intent must carry extras; the "end" value is the origin sent to the server
		// as the origin query parameter.
		String str_Start = getIntent().getExtras().getString("end");
		try {
			
			// When online, only the request runs here, and results arrive later through its
			// callbacks. When offline, the JSON cached by a previous successful request is parsed
			// the same way instead.
			if(NetWorkUtil.isNetworkAvailable(mContext)){
				getDestinationList(str_Start);
			} else {
				
				String jsonStr = MyApplication.getInstance().getEndJson();
				if(!StringUtil.isNullOrEmpty(jsonStr)){
					JSONObject jsonObject = JSONObject.parseObject(jsonStr);
					// A response counts as an error when its raw text contains "errmsg" anywhere;
					// that field's value is then shown as a toast.
					if(!jsonStr.contains("errmsg")){
						list = JSON.parseArray(jsonObject.getString("siteList"), OriginInfo.class);
						if(list != null){
							// If "siteList" is absent, list is null and SourceDateList stays as it
							// was. SUCCESS is still sent, so the handler builds the adapter over
							// the old, possibly empty, list.
							SourceDateList = filledData(list);
						}
						myHandler.sendEmptyMessage(SUCCESS);
						
					}  else {
						Message msg = new Message();
						msg.what = ERROR;
						msg.obj = jsonObject.getString("errmsg");
						myHandler.sendMessage(msg);
					}
				} else {
					AbToastUtil.showToast(mContext, "获取数据失败，请检查网络连接！");
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a GET with the stored token as Authorization and a 30 second timeout. onStart shows
	 * the loading dialog, and both onSuccess and onFailure dismiss it before posting SUCCESS or
	 * ERROR to myHandler.
	 */
	private void getDestinationList(String start) throws Exception {
		FinalHttp http = new FinalHttp();
		http.configTimeout(30000);
		http.addHeader("Authorization",MyApplication.getInstance().getToken());
		http.get("https://bus.example/api/rest/bus/site?"
				+ "origin="
				+ start, null, new AjaxCallBack<String>(){
					@Override
					public void onSuccess(String t) {
						LoadingUtil.dissmisDialog(mContext);
						JSONObject jsonObject = JSONObject.parseObject(t);
						if(!t.contains("errmsg")){
							// Only responses without "errmsg" are cached, so the offline path in
							// initData never replays a stored error.
							MyApplication.getInstance().setEndJson(t);
							list = JSON.parseArray(jsonObject.getString("siteList"), OriginInfo.class);
							if(list != null){
								SourceDateList = filledData(list);
							}
							myHandler.sendEmptyMessage(SUCCESS);
							
						}  else {
							Message msg = new Message();
							msg.what = ERROR;
							msg.obj = jsonObject.getString("errmsg");
							myHandler.sendMessage(msg);
						}
						super.onSuccess(t);
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LoadingUtil.dissmisDialog(mContext);
						Message msg = new Message();
						msg.what = ERROR;
						msg.obj = strMsg;
						myHandler.sendMessage(msg);
					}
					
					@Override
					public void onStart() {
						super.onStart();
						LoadingUtil.showDialog(mContext);
					}
		});
	}
	
	@Override
	protected void setListener() {
		// Returns whatever the header text currently holds, which is the layout's text until a fix
		// arrives. Unlike a list click, it also saves the value to SharedPreferences under "end".
		city_locate_state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String cityModel = city_locate_state.getText().toString();
				Setting.Save2SharedPreferences(ChoiceEndCityActivity.this, "end",
						cityModel);
				Intent intent = new Intent();
				intent.putExtra("end", cityModel);
				ChoiceEndCityActivity.this.setResult(11, intent);
				ChoiceEndCityActivity.this.finish();
			}
		});
	}

	/**
	 * Receives location fixes on the main thread. It overrides dispatchMessage, so only this
	 * switch runs for its messages.
	 */
	Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				city_locating_progress.setVisibility(View.GONE);
				AMapLocation loc = (AMapLocation) msg.obj;
				// When no PositionEntity can be built, the progress bar is still hidden but the
				// header text is left unchanged.
				PositionEntity entity = LocationUtils.getLocationObject(loc);
				if (entity != null) {
					// The "市" characters are dropped from the shown city, e.g. "成都市" becomes the
					// site name "成都". The click handler returns this text as is.
					city_locate_state.setText(entity.city.replace("市", ""));
				}
				break;
			default:
				break;
			}
		};
	};

	private void initViews() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		TextView dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter == null) {
					return;
				}
				// Jumps to the first row whose section matches the touched letter; -1 means no
				// site starts with it, and the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads the row from the adapter, so after a search the position refers to the
				// filtered list. The result uses the same code 11 as the header click but is not
				// saved to preferences.
				String end = ((SortModel) adapter.getItem(position)).getName();
				Intent intent = new Intent();
				intent.putExtra("end", end);
				ChoiceEndCityActivity.this.setResult(11, intent);
				ChoiceEndCityActivity.this.finish();
			}
		});

		EditText mClearEditText = (EditText) findViewById(R.id.city_search_edittext);

		mClearEditText.addTextChangedListener(new TextWatcher() {
			private String startText = null;
			private String endText = null;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				startText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				endText = s.toString();
				// Example: going from "cd" to "cde" keeps the old text as a prefix, so the search
				// narrows the list currently shown. Deleting back to "c" is not such an extension,
				// so it searches SourceDateList again.
				if (!endText.equals(startText)) {
					if(endText.startsWith(startText)){
						setSearchContacts(endText, true);	
					}else {
						setSearchContacts(endText, false);	
					}
				} 
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The section letter is the upper-cased first character of the site's pinyin. A site whose
	 * pinyin starts with "c" is filed under "C", and one starting with a digit or symbol is filed
	 * under "#".
	 */
	private List<SortModel> filledData(List<OriginInfo> list) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < list.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(list.get(i).getSite());
			String pinyin = characterParser.getSelling(list.get(i).getSite());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * A site matches when its name contains filterStr or its full pinyin starts with it. With an
	 * empty filter, the sort runs on SourceDateList itself, reordering it in place.
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);

	}

	/**
	 * Like getDestinationList but with no origin parameter. It reads "originList" instead of
	 * "siteList", uses AbDialogUtil's progress dialog and does not cache the response.
	 */
	private void getStartList() {
		
		FinalHttp http = new FinalHttp();
		http.configTimeout(30000);
		http.addHeader("Authorization",MyApplication.getInstance().getToken());
		http.get("https://bus.example/api/rest/bus/origin", null, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				
				AbDialogUtil.removeDialog(mContext);
				JSONObject jsonObject = JSONObject.parseObject(t);
				if(!t.contains("errmsg")){
					list = JSON.parseArray(jsonObject.getString("originList"), OriginInfo.class);
					if(list != null){
						SourceDateList = filledData(list);
					}
					myHandler.sendEmptyMessage(SUCCESS);
					
				}  else {
					Message msg = new Message();
					msg.what = ERROR;
					msg.obj = jsonObject.getString("errmsg");
					myHandler.sendMessage(msg);
				}
				super.onSuccess(t);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				AbDialogUtil.removeDialog(mContext);
				Message msg = new Message();
				msg.what = ERROR;
				msg.obj = strMsg;
				myHandler.sendMessage(msg);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				AbDialogUtil.showProgressDialog(mContext, 0, "数据加载中...");
			}
		});
	}
	

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Null fixes are dropped. Others are posted as what 1, which mHandler turns into the
		// header city.
		if (amapLocation != null) {
			Message msg = mHandler.obtainMessage();
			msg.obj = amapLocation;
			msg.what = 1;
			mHandler.sendMessage(msg);
		} 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The client is released and nulled, and the null check keeps a second destroy call from
		// touching it again.
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Locating restarts each time the activity returns to the foreground. With the 2 second
		// interval it keeps delivering fixes to mHandler while running.
		locationClient.startLocation();
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Filters by the word type SearchUtil reports. Type 0 restores the unfiltered source and shows
	 * the side bar; any other type hides the side bar and keeps only matching names. Types 1 and 3
	 * keep names that contain the input. Type 2 keeps names whose pinyin starts with the input's
	 * pinyin or whose first-spell letters contain the input, ignoring case.
	 */
	public void setSearchContacts(String workStr, boolean isAppend) {
		if (adapter == null) {
			return;
		}
		List<SortModel> contactsShow;
		if (isAppend) {
			// Narrowing searches start from the adapter's current contacts, so each extra
			// character filters fewer rows.
			contactsShow = adapter.getContacts();
		} else {
			contactsShow = SourceDateList;
		}
		List<SortModel> contactsTemp = new ArrayList<SortModel>();
		// 获取输入的文字类型
		int workType = SearchUtil.getWordType(workStr);
		sideBar.setVisibility(workType == 0 ? View.VISIBLE : View.INVISIBLE);

		if (workType == 0) {
			contactsTemp = contactsShow;
		} else {
			// Example: for input "cd" of type 2, wordPoY is "CD". A name whose first-spell letters
			// contain "CD" matches even when its full pinyin does not start with "CD".
			String wordPoY = PingYinUtil.getPingYin(workStr).toUpperCase();

			for (int i = 0; i < contactsShow.size(); i++) {
				String name = contactsShow.get(i).getName();
				String namePoY = PingYinUtil.getPingYin(name).toUpperCase();

				boolean isNameNum = workType == 1 && name.contains(workStr);
				boolean isPinYin = workType == 2
						&& (namePoY.startsWith(wordPoY) || PingYinUtil
								.getFirstSpell(name).toUpperCase()
								.contains(workStr.toUpperCase()));
				boolean isFuYin = workType == 3 && name.contains(workStr);
				
				if (isNameNum || isPinYin || isFuYin) {
					contactsTemp.add(contactsShow.get(i));
				}
			}

		}
		// With type 0 the adapter is handed the chosen source list itself, not a copy, then
		// redrawn.
		adapter.setContacts(contactsTemp);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs the list results on the main thread. SUCCESS builds the adapter, and ERROR toasts
	 * msg.obj, which is the server's errmsg or the HTTP failure text.
	 */
	static class MyHandler extends Handler {
		WeakReference<ChoiceEndCityActivity> mActivity;

		MyHandler(ChoiceEndCityActivity activity) {
			mActivity = new WeakReference<ChoiceEndCityActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			ChoiceEndCityActivity theActivity = mActivity.get();
			// Once the activity has been collected, queued results are ignored.
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case SUCCESS:
				// Sorts SourceDateList in place before wrapping it. The adapter is only created
				// here; until then the side bar and search handlers do nothing.
				Collections.sort(theActivity.SourceDateList, theActivity.pinyinComparator);
		        theActivity.adapter = new StationAdapter(theActivity, theActivity.SourceDateList);
		        theActivity.sortListView.setAdapter(theActivity.adapter);
				break;
			case ERROR:
				AbToastUtil.showToast(theActivity, (String)msg.obj);
				break;
			}
		}
	}

}
