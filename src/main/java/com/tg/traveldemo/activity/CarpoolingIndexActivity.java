/*
 * Shows a carpool screen with a styled two-part heading, a horizontal strip of nine bundled
 * images, and a list of items fetched from a web service using the app's token as the
 * Authorization header. The HTTP callback parses the JSON reply, stores the item array in the list
 * field and posts a message to MyHandler. MyHandler then builds the list adapter and sizes the
 * ListView, or shows a toast with the error text. MyHandler holds the activity only weakly and
 * drops messages once it is gone. Tapping any row opens the detail screen.
 */
package com.tg.traveldemo.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.FinalHttp;
import com.ab.http.tg.AjaxCallBack;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.MyApplication;
import com.tg.traveldemo.R;
import com.tg.traveldemo.adapter.CarpoolingAdapter;
import com.tg.traveldemo.adapter.GalleryAdapter;
import com.tg.traveldemo.util.ListUtil;
import com.tg.traveldemo.util.LoadingUtil;
import com.tg.traveldemo.view.citySelect.MyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @description: 拼车
 */
public class CarpoolingIndexActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener, AdapterView.OnItemClickListener {

    /**
     * Message codes shared by the HTTP callback and MyHandler; ERROR messages carry the text to
     * show in msg.obj.
     */
    private static final int SUCCESS = 101;
    private static final int ERROR = 102;
    Context mContext;
    TextView tv_top1, tv_top2;
    private MyRecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    private List<Integer> mDatas;
    /**
     * Items from the last successful reply; written by the HTTP callback and read by MyHandler on
     * SUCCESS, null until then.
     */
    private List<JSONObject> list;
    private CarpoolingAdapter adapter;
    private ListView lv_Tick;
    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper.
     */
    MyHandler myHandler = new MyHandler(this);
    private AbPullToRefreshView mAbPullToRefreshView = null;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_carpooling, null));
        mContext = this;
        tv_top1 = (TextView) findViewById(R.id.carp_toptxt1);
        tv_top2 = (TextView) findViewById(R.id.carp_toptxt2);
        initScrollView();
        lv_Tick = (ListView) findViewById(R.id.mListView);
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        // Only pull-down refresh is wired up; footer loading is switched off and no footer
        // listener is registered.
        mAbPullToRefreshView.setLoadMoreEnable(false);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        lv_Tick.setOnItemClickListener(this);
    }

    @Override
    protected void initView() {
        setTitle("拼车");
        makeTextFont();
    }

    @Override
    protected void initData() {
        getGoodsList();
    }

    @Override
    protected void setListener() {
    }

    /**
     * Builds the two heading texts from small HTML snippets passed through Html.fromHtml, which
     * turns the font color and strong tags into styled spans.
     */
    private void makeTextFont() {
        String toptx1 = "<font color=\"#000000\" style=\"font-size: 18px\">\n" +
                "    <strong>拼车</strong>\n" +
                "</font>";
        String toptx2 = "<font color=\"#ffffff\" style=\"font-size: 18px;background: deepskyblue\">\n" +
                "      <strong>头条</strong>\n" +
                "  </font>";
        tv_top1.setText(Html.fromHtml(toptx1));
        tv_top2.setText(Html.fromHtml(toptx2));
    }

    private void initScrollView() {
        // Nine drawable ids, shown left to right in this order; copying them into an ArrayList
        // gives a resizable list, unlike the fixed-size one from Arrays.asList.
        mDatas = new ArrayList<>(Arrays.asList(R.mipmap.a, R.mipmap.b,
                R.mipmap.c, R.mipmap.d, R.mipmap.e, R.mipmap.f, R.mipmap.g,
                R.mipmap.h, R.mipmap.l));
        mRecyclerView = (MyRecyclerView) findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal orientation makes the strip scroll sideways instead of stacking the images.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new GalleryAdapter(this, mDatas);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {

    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row opens the same detail screen; the clicked position and id are not passed on.
        replaceActivity(CarpoolingInfoActivity.class);
    }

    /**
     * 获取商品列表
     */
    private void getGoodsList() {
        // A new client is made for each call, with a 30000 ms (30 s) timeout and the stored token
        // sent as the Authorization header.
        FinalHttp http = new FinalHttp();
        http.configTimeout(30000);
        http.addHeader("Authorization",MyApplication.getInstance().getToken());
        http.get("https://carpool.example/api/rest/trip/goods",null,new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                // The dialog shown in onStart is dismissed before parsing, so it also closes when
                // the reply reports success as false.
                LoadingUtil.dissmisDialog(mContext);
                JSONObject jsonObject = JSONObject.parseObject(t);
                if(jsonObject.getBoolean("success")) {
                    // The "list" field holds a JSON array; each element becomes a JSONObject, and
                    // MyHandler reads the result after SUCCESS arrives.
                    list = JSON.parseArray(jsonObject.getString("list"), JSONObject.class);
                    myHandler.sendEmptyMessage(SUCCESS);
                }else{
                    // When the service reports failure, its errmsg text goes into msg.obj to
                    // become the toast text.
                    Message msg = new Message();
                    msg.what = ERROR;
                    msg.obj = jsonObject.getString("errmsg");
                    myHandler.sendMessage(msg);
                }
                super.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Transport failures take the same ERROR path, using the library's message text
                // instead of errmsg.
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

    static class MyHandler extends Handler {

        /**
         * The weak reference lets the activity be collected while messages are still queued, and
         * handleMessage then returns without doing anything.
         */
        WeakReference<CarpoolingIndexActivity> mActivity;

        /**
         * 防止内存泄漏
         * weakReference
         */

        MyHandler(CarpoolingIndexActivity activity) {
            mActivity = new WeakReference<CarpoolingIndexActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CarpoolingIndexActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                case SUCCESS:
                    // A null or empty result leaves the ListView without an adapter, so the list
                    // stays as it was.
                    if (theActivity.list != null && theActivity.list.size() > 0) {
                        theActivity.adapter = new CarpoolingAdapter(theActivity, theActivity.list);
                        theActivity.lv_Tick.setAdapter(theActivity.adapter);
                        ListUtil.setListViewHeightBasedOnChildren(theActivity.lv_Tick);
                    }
                    break;
                case ERROR:
                    // Both ERROR senders put a String, possibly null, in msg.obj, so this cast
                    // holds.
                    AbToastUtil.showToast(theActivity, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
