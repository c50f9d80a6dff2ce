/*
 * Shows an OAuth login page in a full-screen WebView and hands the redirect result back through a
 * listener held by CallbackManager. onCreate reads the "listenerKey" extra, builds the layout with
 * a WebView and an OAuthClient, then enables JavaScript and loads a URL chosen by the prefix of
 * PhoenixSDK.appId. OAuthClient spots the redirect and calls closeBrowser. The listener is removed
 * there, or in onDestroy when the activity is finishing some other way.
 */
package net.melmelor.ynpay.phoenix.sdk.oauth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

import net.melmelor.ynpay.phoenix.sdk.CallbackManager;
import net.melmelor.ynpay.phoenix.sdk.PhoenixSDK;

/**
 *  网页框架
 */
public class OAuthBrowser extends Activity {

    private static final String TAG = OAuthBrowser.class.getName();
    // 监听器标识
    private String listenerKey;
    private WebView webView;
    private OAuthClient client;

    /**
     * Removes the listener stored under key and finishes the activity. With a null or empty key
     * nothing happens, so the activity stays open.
     */
    public static void closeBrowser(Activity activity, String key) {
        if (!TextUtils.isEmpty(key)) {
            CallbackManager manager = CallbackManager.getInstance();
            manager.removeListener(key);
            //关闭WebBrowser
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty listenerKey ends the activity before any view is built, so webView
        // and client stay null.
        if (!initData(getIntent())) {
            finish();
        }
        else {
            // This must run before initWebView, because it creates the webView and client that
            // initWebView configures.
            setContentView();
            initWebView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left with the back button, the flow never reaches closeBrowser: the listener goes here.
        if (isFinishing()) {
            CallbackManager.getInstance().removeListener(listenerKey);
        }
    }

    private boolean initData(Intent intent) {
        //内容检查
        listenerKey = intent.getStringExtra("listenerKey");
        if (TextUtils.isEmpty(listenerKey)) {
            return false;
        }
        return true;
    }

    private void setContentView() {
        RelativeLayout contentView = new RelativeLayout(this);
        contentView.setLayoutParams(genLayoutParams());
        webView = new WebView(this);
        client = new OAuthClient(this, listenerKey);
        contentView.addView(webView, genLayoutParams());
        setContentView(contentView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The named interface is taken off before JavaScript is turned on and the page is loaded.
        removeJavascriptInterface(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(client);
        //make sure user can iterate web
        webView.requestFocus();
        //set scroll bar to inside
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(getUrl());
    }

    private String getUrl() {
        String host = "https://api-primary.example";
        if (PhoenixSDK.appId.startsWith("P")) {
            host = "https://api-alt.example";
        }
        if (PhoenixSDK.appId.startsWith("T")) {
            host = "http://localhost:8080";
        }
        return String.format("%s/ticket/oauth?redirect=%s", host, "http://phoenix");
    }

    private RelativeLayout.LayoutParams genLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    private void removeJavascriptInterface(WebView webView) {
        // On API 11 and above the public method is called directly. Below that it is found by
        // reflection, and any failure is only logged, so the page still loads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //API 11及以上直接移除
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        else {
            try {
                Class<?> webClass = webView.getClass();
                Method method = webClass.getDeclaredMethod("removeJavascriptInterface", String.class);
                method.invoke(webView, "searchBoxJavaBridge_");
            }
            catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }
}
