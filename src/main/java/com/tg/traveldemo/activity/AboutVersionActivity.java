/*
 * Shows the installed version name and, when data loads, asks the server for version information,
 * sending the stored token as the Authorization header. A successful reply is parsed into
 * appVersion, and MyHandler then offers the update dialog on the main thread. No version
 * comparison is made here, so every successful reply leads to the prompt. Confirming opens a
 * progress dialog and starts DownloadApkThread, which streams the APK into a download folder on
 * external storage and posts progress and finish messages. The finish message launches the
 * installer for the saved file. Server and transport errors appear as toasts. The worker thread
 * and the handler share progress, cancelUpdate, mSavePath and appVersion.
 */
package com.tg.traveldemo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.http.FinalHttp;
import com.ab.http.tg.AjaxCallBack;
import com.ab.http.tg.AjaxParams;
import com.ab.util.AbAppUtil;
import com.ab.util.AbLogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.MyApplication;
import com.tg.traveldemo.R;
import com.tg.traveldemo.entity.AppVersion;
import com.tg.traveldemo.util.LoadingUtil;
import com.tg.traveldemo.view.citySelect.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 关于软件的版本界面
 */
public class AboutVersionActivity extends BaseActivity {
    /**
     * Same object as this; kept for the dialogs and the loading helper.
     */
    private Context mContext;
    private final static int DOWNLOAD = 1;
    private final static int DOWNLOAD_FINISH = 2;
    private final static int SUCCESS = 101;
    private final static int ERROR = 102;
    private String mSavePath;
    /**
     * Percentage from 0 to 100, written by the download thread and read by the handler on
     * DOWNLOAD.
     */
    private int progress;
    /**
     * Set on the main thread by the cancel button and checked by the download loop once per chunk.
     */
    private boolean cancelUpdate = false;
    private TextView tv_Version;
    private Dialog mDownloadDialog;
    private ProgressBar mProgress;
    private AppVersion appVersion;
    private String versionCode;
    MyHandler myHandler = new MyHandler(this);

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_version, null));
        mContext = this;
        tv_Version = (TextView) findViewById(R.id.version_verson);
    }

    @Override
    protected void initView() {
        setTitle("关于版本");
        // The version name, not the numeric code, is both shown and sent as the versionCode
        // parameter; a name of 1.2.0 displays as V1.2.0.
        versionCode = AbAppUtil.getAppVersionName(this);
        tv_Version.setText("V" + versionCode);
    }


    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        getVersionFromService();
    }

    /**
     * 方法：从服务器获取版本信息
     */
    private void getVersionFromService() {
        FinalHttp http = new FinalHttp();
        http.configTimeout(30000);
        AjaxParams params = new AjaxParams();
        params.put("versionCode", versionCode);
        // getToken returns an empty string when no token was ever stored, so the header is then
        // sent empty.
        http.addHeader("Authorization",MyApplication.getInstance().getToken());
        http.get("https://travel-api.example/api/rest/version/versionCode", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Shown here and dismissed in both onSuccess and onFailure, so the loading dialog
                // closes whichever way the request ends.
                LoadingUtil.showDialog(mContext);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                AbLogUtil.d("TAG======", t);
                LoadingUtil.dissmisDialog(mContext);
                JSONObject jsonObject = JSON.parseObject(t);
                // getBooleanValue gives false for a missing field, so a reply without success is
                // treated as an error.
                boolean bol = jsonObject.getBooleanValue("success");
                if (bol) {
                    // Assigned on the callback thread before SUCCESS is posted; the dialog, the
                    // download thread and installApk all read it later.
                    appVersion = JSON.parseObject(jsonObject.getString("version"), AppVersion.class);
                    myHandler.sendEmptyMessage(SUCCESS);
                } else {
                    Message message = new Message();
                    message.what = ERROR;
                    message.obj = jsonObject.getString("message");
                    myHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LoadingUtil.dissmisDialog(mContext);
                Message msg = new Message();
                msg.what = ERROR;
                msg.obj = strMsg;
                myHandler.sendMessage(msg);
            }
        });
    }


    /**
     * 更新确认提示框
     */
    private void choiceDialog() {
        CustomDialog.Builder outdialog = new CustomDialog.Builder(mContext);
        outdialog.setMessage("更新新版本？");
        // The confirm label sits in the negative slot and starts the download; the positive
        // "later" button has an empty handler.
        outdialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDownloadDialog();
            }
        });
        outdialog.setPositiveButton("稍后更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        outdialog.create().show();


    }


    /**
     * 更新进度条
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.soft_updating);
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                // The loop stops after its current chunk; no DOWNLOAD_FINISH is sent, so nothing
                // is installed, and the partial file stays on disk.
                cancelUpdate = true;
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // The download starts as soon as the dialog appears, with no further confirmation.
        downloadApk();
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        new DownloadApkThread().start();
    }


    private class DownloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // When external storage is not mounted, nothing is downloaded and only the final
                // dismiss runs.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    // Also read by installApk, so the install path always matches the path written
                    // here.
                    mSavePath = sdpath + "download";
                    URL url = new URL(appVersion.getDownloadURL());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // The server's declared size is the denominator for the progress percentage.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    File file = new File(mSavePath);
                    if (!file.exists()) {
                        // mkdir creates only the last directory level, under the external storage
                        // root.
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, appVersion.getApkName());
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte buf[] = new byte[1024];
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        // Example: with a length of 2048, the first 1024-byte read gives count
                        // 1024 and progress 50.
                        progress = (int) (((float) count / length) * 100);
                        myHandler.sendEmptyMessage(DOWNLOAD);
                        // read returns -1 at end of stream, which posts DOWNLOAD_FINISH and leaves
                        // the loop before that empty read is written.
                        if (numread <= 0) {
                            myHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs after a normal finish, a cancel, unmounted storage or a caught I/O exception,
            // so the progress dialog is closed in each of those cases.
            mDownloadDialog.dismiss();
        }
    }

    private void installApk() {
        // Rebuilds the same path the download thread wrote; if the file is absent, nothing
        // happens.
        File apkfile = new File(mSavePath, appVersion.getApkName());
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // A file URI with the APK MIME type hands the saved package to the system installer.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }


    static class MyHandler extends Handler {
        WeakReference<AboutVersionActivity> mActivity;

        MyHandler(AboutVersionActivity activity) {
            mActivity = new WeakReference<AboutVersionActivity>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            final AboutVersionActivity theActivity = mActivity.get();
            // A collected activity means the message is dropped; the weak reference avoids keeping
            // the screen alive during a long download.
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                case SUCCESS:
                    theActivity.choiceDialog();
                    break;
                case ERROR:
                    AbToastUtil.showToast(theActivity, (String) msg.obj);
                    break;
                case DOWNLOAD:
                    // Applies the latest percentage from the worker; several progress messages may
                    // show the same value.
                    theActivity.mProgress.setProgress(theActivity.progress);
                    break;
                case DOWNLOAD_FINISH:
                    theActivity.installApk();
                    break;
            }
        }
    }

}
