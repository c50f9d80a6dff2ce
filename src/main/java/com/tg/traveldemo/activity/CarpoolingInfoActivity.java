/*
 * Shows carpool trip details with a row that opens the add-passenger screen. When the launching
 * intent has extras, initData only checks network availability and shows a toast if the network is
 * down. getTripList requests the goods endpoint with the stored token and shows a loading dialog
 * while the request runs. On failure it forwards an ERROR message to MyHandler, which shows a
 * toast, while a successful reply only closes the dialog.
 */
package com.tg.traveldemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.ab.http.FinalHttp;
import com.ab.http.tg.AjaxCallBack;
import com.ab.util.AbToastUtil;
import com.tg.traveldemo.MyApplication;
import com.tg.traveldemo.R;
import com.tg.traveldemo.util.LoadingUtil;
import com.tg.traveldemo.util.NetWorkUtil;

import java.lang.ref.WeakReference;

public class CarpoolingInfoActivity extends BaseActivity {

    /**
     * Message codes; MyHandler only acts on ERROR.
     */
    private static final int SUCCESS = 101;
    private static final int ERROR = 102;
    private static final int USER = 103;
    private LinearLayout ll_Add;
    private Context mContext;
    /**
     * Created while the activity is constructed and bound to that thread's looper; it holds the
     * activity weakly.
     */
    MyHandler myHandler = new MyHandler(this);


    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_carpinfo, null));
        ll_Add = (LinearLayout) findViewById(R.id.carpinfo_addperson);
        mContext = this;
    }

    @Override
    protected void initView() {
        setTitle("拼车详细信息");

    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the network check is skipped entirely.
        if (bundle != null) {
            try {
                // An unavailable network only raises a toast and nothing else changes; any
                // exception from the check is printed and ignored.
                if (!NetWorkUtil.isNetworkAvailable(mContext)) {
                    AbToastUtil.showToast(mContext, "您的网络不可用，请检查网络连接!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void setListener() {
        ll_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceActivity(AddPassengerActivity.class);
            }
        });
    }

    private void getTripList() {
        FinalHttp http = new FinalHttp();
        // Same client setup as the list screen: a 30000 ms timeout and the stored token as the
        // Authorization header.
        http.configTimeout(30000);
        http.addHeader("Authorization",MyApplication.getInstance().getToken());
        http.get("https://carpool.example/api/rest/trip/goods",new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingUtil.showDialog(mContext);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // The reply body is not parsed; success only closes the loading dialog.
                LoadingUtil.dissmisDialog(mContext);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LoadingUtil.dissmisDialog(mContext);
                Message msg = new Message();
                msg.what = ERROR;
                msg.obj = strMsg;
                // The failure text travels in msg.obj to be shown as a toast on the handler's
                // thread.
                myHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 防止内存泄漏
     */
    static class MyHandler extends Handler {

        WeakReference<CarpoolingInfoActivity> mActivity;

        MyHandler(CarpoolingInfoActivity activity) {
            mActivity = new WeakReference<CarpoolingInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CarpoolingInfoActivity theActivity = mActivity.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {

                case ERROR:
                    AbToastUtil.showToast(theActivity,(String)msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
