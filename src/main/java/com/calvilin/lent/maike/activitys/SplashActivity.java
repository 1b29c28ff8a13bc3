/*
 * Launch screen that shows the local version, asks the server for the newest version, and then
 * either offers an upgrade or routes the user on. A POST to the version endpoint fills
 * serverVersion and downloadPath. If the server version matches, or the request fails, it waits 2
 * seconds and opens login or main depending on the stored username. Otherwise an uncancelable
 * dialog offers to download the new APK on a worker thread, with a progress bar, and then open the
 * system installer.
 */
package com.calvilin.lent.maike.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.entities.AppInfo;
import com.calvilin.lent.maike.utils.AppUtil;
import com.calvilin.lent.maike.utils.DeviceUtil;
import com.calvilin.lent.maike.utils.GsonUtil;
import com.calvilin.lent.maike.utils.SharedPreferencesUtil;
import com.calvilin.lent.maike.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Description:欢迎页面
 */
public class SplashActivity extends BaseActivity{
    private static final String TAG = "SplashActivity";

    /**
     * Created on the main thread; it schedules the 2-second waits before routing.
     */
    private Handler handler = new Handler();//创建一个handler对象
    /**
     * Set from the version response and read later by downloadApk as the local file name.
     */
    private String serverVersion;//服务器版本
    /**
     * Server-supplied APK URL used by the download thread.
     */
    private String downloadPath;//下载地址
    /**
     * Target file of the download, which installApk reads afterwards.
     */
    private File file;//要下载的新版本本地文件

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initView() {
        //获取本地版本号
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        String localVersion = AppUtil.getPackageVersion(mContext);
        tv_version.setText(localVersion);//设置本地版本号
    }

    /**
     * 显示跟新提示弹窗
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        builder.setTitle("升级提醒");
        builder.setMessage("示例科技呕心沥血开发新版本，快快升级吧！");
        builder.setPositiveButton("立刻升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                prepareDownload();//去下载安装新版本
            }
        });
        builder.setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Declining waits the same 2000 ms as delayCheckUser before routing by login
                // state.
                handler.postDelayed(new Runnable() {
                    //发送延时消息
                    @Override
                    public void run() {
                        checkUser();
                    }
                }, 2000);
            }
        });
        builder.show();
    }

    /**
     * 准备下载升级啊包
     */
    private void prepareDownload() {
        //1.sdcard的挂载状态
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {//没有sdcard
            // With no mounted external storage, the user is sent straight to the main screen
            // without the login check.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage("当前设备无SD卡，数据无法下载");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();//隐藏弹窗
                    //直接进入主页面
                    enterMainActivity();
                }
            });

            builder.show();//显示弹窗
        } else {
            //下载升级包
            downloadApk();
        }
    }

    /**
     * 下载安装新的apk
     *
     */
    private File downloadApk() {
        //1.生成一个进度条
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        // A horizontal bar from 0 to the max of 100 set below.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //设置进度条的标题
        progressDialog.setTitle("提示");
        //设置进度条的信息
        progressDialog.setMessage("下载进度");

        //是否可以显示具体位置
        progressDialog.setIndeterminate(false);

        //是否可以取消
        progressDialog.setCancelable(false);

        //设置进度条最大值
        progressDialog.setMax(100);

        progressDialog.show();//显示进度条
        //2.发送http请求
        new Thread(new Runnable() {
            public void run() {

                try {
                    // Runs on the worker thread started above, so the blocking network I/O stays
                    // off the main thread.
                    URL url = new URL(downloadPath);
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setRequestMethod("GET");
                    // Both timeouts are in milliseconds: 5 s to connect and 6 s between reads.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(6000);
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        if (inputStream != null) {
                            // Saved as <serverVersion>.apk in the app files directory;
                            // FileOutputStream truncates any existing file of that name.
                            file = new File(
                                    MyApplication.getInstance().mFilesDir,
                                    serverVersion + ".apk");
                            FileOutputStream outputStream = new FileOutputStream(
                                    file);
                            byte[] buffer = new byte[1024];
                            int temp = -1;
                            double currentSize = 0;

                            while ((temp = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, temp);//让进度一点一点的增加
                                currentSize = currentSize + temp;
                                // Progress is the result of AppUtil.getKB divided by 1024.0,
                                // truncated to int, on a scale whose max is 100.
                                double mSize = AppUtil.getKB(currentSize) / 1024.0;
                                progressDialog.setProgress((int) mSize);
                            }

                            outputStream.close();
                            outputStream.flush();
                        } else {
                            ToastUtil.showToast(mContext,getString(R.string.downloadFail));
                            progressDialog.cancel();
                        }

                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } else {
                        ToastUtil.showToast(mContext,getString(R.string.downloadFail));
                        progressDialog.cancel();
                        // Returns before the install step when the server does not answer 200.
                        return;
                    }
                    // Reached only after the stream has been read, so the installer gets the
                    // complete file.
                    progressDialog.cancel();
                    installApk();//安装新的apk
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(mContext,getString(R.string.downloadFail));
                    progressDialog.cancel();
                }
            }
        }).start();

        return file;
    }


    private void installApk() {
        //手工安装apk的过程
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package-archive MIME type makes the system hand the file to the package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    protected void initData() {
        //向服务器请求最新版本，版本不同时提示升级
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=version";
        // Sent as the POST form body through getParams: the app's api_token and the device ID as
        // client_id.
        final Map<String, String> params = new HashMap<>();
        params.put("api_token", MyApplication.getInstance().api_token);
        params.put("client_id", DeviceUtil.getIMEIDeviceId(mContext));
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The response is parsed with Gson into AppInfo, which supplies the version and
                // the download URL.
                AppInfo appInfo = GsonUtil.jsonToBean(s, AppInfo.class);
                serverVersion = appInfo.newVersion;
                downloadPath = appInfo.downloadPath;
                // TextUtils.equals is null-safe: equal strings route normally, and any difference,
                // including a null server version against a non-null local one, shows the upgrade
                // dialog.
                if (TextUtils.equals(serverVersion, AppUtil.getPackageVersion(mContext))) {
                    delayCheckUser();
                } else {
                    showUpdateDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or server error is treated like an up-to-date version, so startup
                // still proceeds.
                delayCheckUser();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Volley runs the request in the background and delivers both callbacks on the main
        // thread.
        queue.add(request);
    }

    /**
     * 等待2秒后检测是否登陆过
     */
    private void delayCheckUser() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUser();
            }
        }, 2000);
    }

    /**
     * 检测是否登陆过
     * 通过判断共享参数是否存在的方式
     */
    private void checkUser() {
        // A missing key returns the empty default, which counts as not logged in.
        String userName = (String) SharedPreferencesUtil.getParam(mContext, "username", "");
        if (TextUtils.isEmpty(userName)) {//未登陆
            enterLoginActivity();
        } else {//已登陆
            enterMainActivity();
        }
    }

    /**
     * 进入主界面
     */
    private void enterMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        //销毁自己
        finish();
    }

    /**
     * 进入登录界面
     */
    private void enterLoginActivity() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
        //销毁自己
        finish();
    }
}
