/*
 * Collects a new traveller's type, name, ID number and birthday and posts them to the customer
 * endpoint. Tapping the birthday row opens a bottom dialog with year, month and day wheels. The
 * wheels share one scroll listener, which keeps the birthday string and the number of days in
 * step. Tapping the type row opens a list dialog of three fixed labels. Both dialogs write their
 * choice into a TextView, and the OK button reads those views and the two text fields, checks them
 * in order and only then calls doAdd. A reply that carries an id ends the screen with result 900.
 */
package com.tg.traveldemo.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.FinalHttp;
import com.ab.http.tg.AjaxCallBack;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.MyApplication;
import com.tg.traveldemo.R;
import com.tg.traveldemo.kankan.wheel.widget.OnWheelScrollListener;
import com.tg.traveldemo.kankan.wheel.widget.WheelView;
import com.tg.traveldemo.kankan.wheel.widget.adapters.NumericWheelAdapter;
import com.tg.traveldemo.util.LoadingUtil;
import com.tg.traveldemo.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 *
 * 新增旅客
 */
public class AddPassengerActivity extends BaseActivity{
	private RelativeLayout re_Bierthday,re_Type;
	private TextView tv_Bierthday,tv_Type;
	private EditText ed_Name,ed_Cardno;
	private Button btn_Ok;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	/**
	 * Starting position of the wheels. The month is zero-based here (0 = January) and is shifted
	 * by one in initDataPick. Nothing in this class writes these fields, so each opening of the
	 * birthday dialog starts at 1996-01-01.
	 */
	private int mYear = 1996;
	private int mMonth = 0;
	private int mDay = 1;
	TextView tv_Yes,tv_No;
	ListView lv_Type;
	/**
	 * Shared by the birthday and type pickers, so the Yes/No and list-item handlers dismiss
	 * whichever dialog was opened last.
	 */
	Dialog dialog;
	/**
	 * Built from the wheels when one stops scrolling and again when tv_Yes copies it to
	 * tv_Bierthday.
	 */
	String birthday;
	
	Context mContext;
	@Override
	protected void findViewId() {
		View view = View.inflate(this, R.layout.activity_addpassenger, null);
		addView(view);
		mContext = this;
		re_Bierthday = (RelativeLayout)findViewById(R.id.add_pass_rebierthday);
		re_Type = (RelativeLayout)findViewById(R.id.add_pass_retype);
		tv_Bierthday = (TextView)findViewById(R.id.add_pass_berthday);
		tv_Type = (TextView)findViewById(R.id.add_pass_type);
		ed_Name = (EditText)findViewById(R.id.add_pass_name);
		ed_Cardno = (EditText)findViewById(R.id.add_pass_cardno);
		btn_Ok = (Button)findViewById(R.id.add_pass_btn);
	}


	@Override
	protected void initView() {
		setTitle("新增旅客");
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void setListener() {
		re_Bierthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showBirthdayDialog();
			}
		});
		re_Type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTypeDialog();
			}
		});
		btn_Ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					String type = tv_Type.getText().toString().trim();
					String name = ed_Name.getText().toString().trim();
					String cardNo = ed_Cardno.getText().toString().trim();
					String birthday = tv_Bierthday.getText().toString().trim();
					// Only the first failing check is shown. The ID check comes last, so an empty
					// number gets its own message. IDCardValidate returns an empty string for a
					// valid number, and any other text counts as invalid.
					if(StringUtil.isNullOrEmpty(type)){
						AbToastUtil.showToast(mContext,"请选择旅客类型！");
					}else if(StringUtil.isNullOrEmpty(name)){
						AbToastUtil.showToast(mContext,"请输入旅客姓名！");
					}else if(StringUtil.isNullOrEmpty(cardNo)){
						AbToastUtil.showToast(mContext,"请输入身份证号码！");
					}else if(StringUtil.isNullOrEmpty(birthday)){
						AbToastUtil.showToast(mContext,"请选择生日！");
					}else if(!StringUtil.IDCardValidate(cardNo).equals("")){
						AbToastUtil.showToast(mContext,"您输入的身份证号码无效！");
					}
					else{
						doAdd(type,name,cardNo,birthday);
					}
				}catch(ParseException e){
					e.printStackTrace();
				}
			}
		});
	}

	private void showBirthdayDialog(){
    	View view = getLayoutInflater().inflate(R.layout.birthday_choose_dialog, null);
    	dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
    	dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    	Window window = dialog.getWindow();
    	// 设置显示动画
    	window.setWindowAnimations(R.style.main_menu_animstyle);
    	WindowManager.LayoutParams wl = window.getAttributes();
    	wl.x = 0;
    	// Setting y to the full display height pushes the window to the bottom of the screen. x =
    	// 0 with a MATCH_PARENT width spans it from edge to edge.
    	wl.y = getWindowManager().getDefaultDisplay().getHeight();
    	// 设置显示位置
    	wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
    	wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    	dialog.onWindowAttributesChanged(wl);
    	// 设置点击外围解散   		
    	dialog.setCanceledOnTouchOutside(true);
    	
    	// initDataPick reassigns the year, month and day fields that the shared scrollListener
    	// reads, so it must run before any wheel can scroll.
    	initDataPick(view);
    	
    	dialog.show();
	}
	
	/**
	 * Wheel items are zero-based offsets: year item i is 1950 + i, month item i is month i + 1,
	 * and day item i is day i + 1. With the defaults, year item 46, month item 0 and day item 0
	 * select 1996-01-01. The year wheel runs from 1950 to the current year.
	 */
	private void initDataPick(View view){
		Calendar c = Calendar.getInstance();
		int thisYear = c.get(Calendar.YEAR);
		int curYear = mYear;
		int curMonth = mMonth + 1;
		int curDate = mDay;
		
		year = (WheelView) view.findViewById(R.id.id_year);
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, 1950, thisYear);
        year.setViewAdapter(yearAdapter);
        year.setCyclic(false);
        year.addScrollingListener(scrollListener);
		
        month = (WheelView) view.findViewById(R.id.id_month);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this, 1, 12, "%02d");
        month.setViewAdapter(monthAdapter);
        month.setCyclic(false);
        month.addScrollingListener(scrollListener);
        
        day = (WheelView) view.findViewById(R.id.id_day);
        // The day wheel is built after the year and month are known because its length depends on
        // them; for example, February 1996 gives 29 days.
        initDay(curYear, curMonth);
        day.setCyclic(false);
        day.addScrollingListener(scrollListener);
        
        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);
        
        year.setCurrentItem(curYear - 1950);
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDate - 1);
        
        tv_Yes = (TextView)view.findViewById(R.id.birthday_chose_yes);
        tv_No = (TextView)view.findViewById(R.id.birthday_chose_no);
        tv_Yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rebuilding from the wheels here makes birthday match them even when Yes is
				// pressed without scrolling any wheel.
				scrollListener.onScrollingFinished(day);
				tv_Bierthday.setText(birthday);
				dialog.dismiss();
			}
		});
        tv_No.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * The year, month and day wheels carry this listener, so the birthday follows whichever
	 * wheel stopped last.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		
		@Override
		public void onScrollingStarted(WheelView wheel) {
			
		}
		
		@Override
		public void onScrollingFinished(WheelView wheel) {
			// The day adapter is rebuilt for the chosen year and month before formatting, so the
			// number of days follows a change of month. A month or day below 10 gets a leading
			// zero: items 46, 1 and 8 give "1996-02-09".
			int n_year = year.getCurrentItem() + 1950;//年
            int n_month = month.getCurrentItem() + 1;//月
     
            initDay(n_year,n_month);
            birthday = new StringBuilder()
            .append((year.getCurrentItem() + 1950)).append("-")
            .append((month.getCurrentItem() + 1) < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1)).append("-")
            .append(((day.getCurrentItem() + 1) < 10) ? "0" + (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1)).toString();
		}
	};
	
	
	/**
	 * Returns the number of days in a month numbered 1–12. Any year divisible by 4 counts as a
	 * leap year, so getDay(1996, 2) is 29 and getDay(1997, 2) is 28. Months 4, 6, 9 and 11, and
	 * any value outside 1–12, give 30.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}
	
	/**
	 * The month is 1–12. The adapter shows day numbers with two digits.
	 */
	private void initDay(int year, int month) {	
		// Each call installs a new adapter in place of the old one. The day wheel's current item
		// is not changed here.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 1, getDay(year, month), "%02d");
    	day.setViewAdapter(numericWheelAdapter);
    }
	
	/**
	 * 弹出旅客选择类型
	 */
	private void showTypeDialog(){
    	// Uses the same bottom placement as the birthday dialog. lv_Type must be found in the new
    	// view before makeTypeData fills it.
    	View view = getLayoutInflater().inflate(R.layout.passtype_choose_dialog, null);
    	dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
    	dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    	Window window = dialog.getWindow();
    	// 设置显示动画
    	window.setWindowAnimations(R.style.main_menu_animstyle);
    	WindowManager.LayoutParams wl = window.getAttributes();
    	wl.x = 0;
    	wl.y = getWindowManager().getDefaultDisplay().getHeight();
    	// 设置显示位置
    	wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
    	wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    	dialog.onWindowAttributesChanged(wl);
    	// 设置点击外围解散   		
    	dialog.setCanceledOnTouchOutside(true);
    	lv_Type = (ListView)view.findViewById(R.id.passtype_list);
    	makeTypeData();
    	dialog.show();
	}
	
	/**
	 * The chosen label is put into tv_Type as text, and doAdd later sends that text as the type
	 * value.
	 */
	private void makeTypeData(){
		final List<String> data = new ArrayList<String>();
		data.add("儿童");
		data.add("成人");
		data.add("军残");
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1, data);
		lv_Type.setAdapter(adapter);
		
		lv_Type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				tv_Type.setText(data.get(position));
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 添加旅客
	 * @param type
	 * @param name
	 * @param cardNo
	 * @param birthday
	 */
	private void doAdd(String type,String name,String cardNo,String birthday){
		try {
			// Sent as a JSON POST with cardType fixed to "1". The session token goes in the
			// Authorization header and the access token in the query string.
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("name", name);
			jsonParam.put("cardType", "1");
			jsonParam.put("cardNo", cardNo);
			jsonParam.put("type", type);
			jsonParam.put("birthday", birthday);
			FinalHttp http = new FinalHttp();
			http.configTimeout(30000);
			StringEntity entity = new StringEntity(jsonParam.toString(), "utf-8");
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/json");
			http.addHeader("Authorization", MyApplication.getInstance().getToken());
			String querStr = "https://api.example/ticket/rest/user/customer?token="+MyApplication.getInstance().getAccessToken();
			// 回调在主线程，直接提示或返回 900
			http.post(querStr, entity, "application/json", new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					LoadingUtil.showDialog(mContext);
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LoadingUtil.dissmisDialog(mContext);
					JSONObject result = JSON.parseObject(t);
					// A reply carrying an id counts as created, and result code 900 is returned to
					// the caller. Otherwise the server's message is shown and the form stays open.
					if (result.get("id") != null) {
						setResult(900);
						finish();
					} else {
						AbToastUtil.showToast(mContext, result.getString("message"));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// The loading dialog is closed in both callbacks, so it is closed whichever
					// outcome arrives.
					LoadingUtil.dissmisDialog(mContext);
					AbToastUtil.showToast(mContext, strMsg);
				}
			});
		} catch (Exception e) {
			// Exceptions thrown before post is called, for example while building the
			// StringEntity, are only logged, and no loading dialog has been shown at that point.
			e.printStackTrace();
		}
	}
	
}
