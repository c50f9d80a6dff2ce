/*
 * Application subclass that publishes itself through a static instance set in onCreate and acts as
 * the app's session store. Each string field caches a SharedPreferences value under a key with the
 * field's own name, written and read through SharedPreUtil. Getters return the cached value when
 * it is non-empty and otherwise read the stored one, defaulting to an empty string. Setters write
 * storage and cache together. Most of them ignore null or empty input, so those values cannot be
 * cleared. setAccessToken and setAlias instead store an empty string. It also owns the image
 * loader behind display.
 */
package com.tg.traveldemo;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.tg.traveldemo.util.SharedPreUtil;
import com.tg.traveldemo.util.StringUtil;
import net.melmelor.ynpay.phoenix.sdk.PhoenixSDK;

public class MyApplication extends Application {
    public static Context applicationContext;
    private static MyApplication instance;
    private String userId;
    private String token;
    private String accessToken;
    private String alias;
    private String adJson;
    private String startJson;
    private String endJson;
    private String recod;
    private AbImageLoader imageLoader = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs, and every getter and setter passes
        // instance to SharedPreUtil as the context.
        instance = this;
        applicationContext = this;
        // 初始化imageLoader
        imageLoader = AbImageLoader.getInstance(this);
        // The SDK is set up once per process, before any activity starts.
        PhoenixSDK.initialize(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
    }


    public static MyApplication getInstance() {
        return instance;
    }

    public String getStoredUserId() {
        if (StringUtil.isNullOrEmpty(userId)) {
            // After a process restart the field is null, so the stored value is returned; the
            // field itself is not filled here, so each call reads preferences again until
            // setUserId runs.
            return  SharedPreUtil.getValue(instance, "userId", "");
        } else {
            return userId;
        }
    }

    public void setUserId(String userId) {
        // Null or empty input is ignored, leaving the old value both in memory and in storage.
        if (!StringUtil.isNullOrEmpty(userId)) {
            SharedPreUtil.putValue(instance, "userId", userId);
            this.userId = userId;
        }
    }

    public String getToken() {
        if (StringUtil.isNullOrEmpty(token)) {
            return  SharedPreUtil.getValue(instance, "token", "");
        } else {
            return token;
        }
    }

    public void setToken(String token) {
        if (!StringUtil.isNullOrEmpty(token)) {
            SharedPreUtil.putValue(instance, "token", token);
            this.token = token;
        }
    }



    public String getAccessToken() {
        if (StringUtil.isNullOrEmpty(accessToken)) {
            return  SharedPreUtil.getValue(instance, "accessToken", "");
        } else {
            return accessToken;
        }
    }

    public void setAccessToken(String accessToken) {
        if (!StringUtil.isNullOrEmpty(accessToken)) {
            SharedPreUtil.putValue(instance, "accessToken", accessToken);
            this.accessToken = accessToken;
        }else{
            // Clearing writes an empty string to both places, so getAccessToken then returns ""
            // from either branch.
            SharedPreUtil.putValue(instance, "accessToken", "");
            this.accessToken = "";
        }
    }

    public String getAlias() {
        if (StringUtil.isNullOrEmpty(alias)) {
            return  SharedPreUtil.getValue(instance, "alias", "");
        } else {
            return alias;
        }
    }

    public void setAlias(String alias) {
        if (!StringUtil.isNullOrEmpty(alias)) {
            SharedPreUtil.putValue(instance, "alias", alias);
            this.alias = alias;
        }else{
            // Same clearing rule as the access token: an empty or null alias is stored as "".
            SharedPreUtil.putValue(instance, "alias", "");
            this.alias = "";
        }
    }


    public void display(ImageView imgImageView, String url) {
        // Delegates to the loader created in onCreate.
        imageLoader.display(imgImageView, url);
    }

    public String getAdJson() {
        if (StringUtil.isNullOrEmpty(adJson)) {
            return  SharedPreUtil.getValue(instance, "adJson", "");
        } else {
            return adJson;
        }
    }

    public void setAdJson(String adJson) {
        if (!StringUtil.isNullOrEmpty(adJson)) {
            SharedPreUtil.putValue(instance, "adJson", adJson);
            this.adJson = adJson;
        }
    }

    public String getStartJson() {
        if (StringUtil.isNullOrEmpty(startJson)) {
            return  SharedPreUtil.getValue(instance, "startJson", "");
        } else {
            return startJson;
        }
    }

    public void setStartJson(String startJson) {
        if (!StringUtil.isNullOrEmpty(startJson)) {
            SharedPreUtil.putValue(instance, "startJson", startJson);
            this.startJson = startJson;
        }
    }

    public String getEndJson() {
        if (StringUtil.isNullOrEmpty(endJson)) {
            return  SharedPreUtil.getValue(instance, "endJson", "");
        } else {
            return endJson;
        }
    }

    public void setEndJson(String endJson) {
        if (!StringUtil.isNullOrEmpty(endJson)) {
            SharedPreUtil.putValue(instance, "endJson", endJson);
            this.endJson = endJson;
        }
    }

    public String getRecod() {
        if (StringUtil.isNullOrEmpty(recod)) {
            return  SharedPreUtil.getValue(instance, "recod", "");
        } else {
            return recod;
        }
    }

    public void setRecod(String recod) {
        if (!StringUtil.isNullOrEmpty(recod)) {
            SharedPreUtil.putValue(instance, "recod", recod);
            this.recod = recod;
        }
    }

}
