package net.melmelor.ynpay.phoenix.sdk.oauth;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.melmelor.ynpay.phoenix.sdk.CallbackManager;
import net.melmelor.ynpay.phoenix.sdk.entity.ACustomer;
import net.melmelor.ynpay.phoenix.sdk.entity.AUser;
import net.melmelor.ynpay.phoenix.sdk.exception.PhoenixException;

/**
 *  授权客户端
 */
public class OAuthClient extends WebViewClient {

    // 上下文
    private Activity activity;
    // 监听器标示
    private String listenerKey;
    // 标示是否已回调
    private boolean isCallBacked = false;

    public OAuthClient(Activity activity, String listenerKey) {
        this.activity = activity;
        this.listenerKey = listenerKey;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // Only the first page start with the redirect prefix is handled. Later ones, and all other
        // URLs, get the default handling.
        if (url.startsWith("http://phoenix") && !isCallBacked) {
            isCallBacked = true;
            // The listener is looked up and called before closeBrowser removes it from
            // CallbackManager. In the reverse order there would be no listener left to notify.
            handleRedirectUrl(url);
            webView.stopLoading();
            OAuthBrowser.closeBrowser(activity, listenerKey);
        }
        else {
            super.onPageStarted(webView, url, favicon);
        }
    }

    // 处理返回数据
    private void handleRedirectUrl(String url) {
        CallbackManager manager = CallbackManager.getInstance();
        OAuthListener listener = (OAuthListener) manager.getListener(listenerKey);
        // If no listener is registered, the result is dropped. A malformed URL or an empty query
        // reaches onException with its message.
        if (listener != null) {
            try {
                listener.onComplete(resolveUrl(url)); // 解析传回的参数，生成访问令牌
            }
            catch (Exception e) {
                listener.onException(new PhoenixException(e.getMessage()));
            }
        }
    }

    // 解析重定向URL，获得访问令牌
    private AUser resolveUrl(String url) throws Exception {
        String query = new URL(url).getQuery();
        if (TextUtils.isEmpty(query)) {
            throw new Exception("授权异常");
        }
        AUser user = new AUser();
        String[] qs = query.split("&");
        for (String q : qs) {
            String[] s = q.split("=");
            // Pairs that don't split into exactly two parts are skipped, so "id=" or "a=b=c" is
            // ignored.
            if (s.length == 2) {
                if ("id".equals(s[0])) {  // id=访问令牌
                    user.setAccessToken(s[1]);
                }
                if ("username".equals(s[0])) {  // username=用户名
                    user.setAlias(URLDecoder.decode(s[1], "UTF-8"));
                }
                if ("customers".equals(s[0])) { // customers=CardNo1,CardType1,Mobile1,Name1|CardNo2,CardType2,Mobile2,Name2
                    String[] customers = s[1].split("\\|");
                    List<ACustomer> list = new ArrayList<ACustomer>();
                    for (String customer : customers) {
                        String[] data = customer.split(",");
                        // Entries without exactly four comma fields are dropped. split discards
                        // trailing empty fields, so "1,2,3," has three fields and is dropped.
                        if (data.length == 4) {
                            ACustomer c = new ACustomer();
                            c.setCardNo(URLDecoder.decode(data[0], "UTF-8"));
                            c.setCardType(URLDecoder.decode(data[1], "UTF-8"));
                            c.setMobile(URLDecoder.decode(data[2], "UTF-8"));
                            c.setName(URLDecoder.decode(data[3], "UTF-8"));
                            list.add(c);
                        }
                    }
                    user.setCustomers(list);
                }
            }
        }
        return user;
    }
}
