/*
 * Shows one earning task fetched from the server by the taskid extra and walks the user through
 * it: the detail reply fills the views and, by its type field, decides which buttons show. The
 * begin button either launches the target package, or downloads its APK on a worker thread and
 * opens the system installer. AppInstallReceiver then starts timers on the shared handler:
 * playRunnable warns every minute while a type "1" user is in another app, and downloadRunnable
 * checks for type "3" whether the package ran, then calls submitTask. Type "2" hands off to
 * UploadActivity and closes on a registerFinish broadcast; onDestroy clears the handler and
 * unregisters the receivers.
 */
package com.calvilin.lent.maike.activitys;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.entities.TaskDetails;
import com.calvilin.lent.maike.services.InvokeFinishService;
import com.calvilin.lent.maike.uploadPic.UploadActivity;
import com.calvilin.lent.maike.utils.AppUtil;
import com.calvilin.lent.maike.utils.DeviceUtil;
import com.calvilin.lent.maike.utils.GsonUtil;
import com.calvilin.lent.maike.utils.SharedPreferencesUtil;
import com.calvilin.lent.maike.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TaskDetailsActivity";
    /**
     * Message code for the reminder toast; playRunnable sends it whenever the foreground package
     * is not the task package.
     */
    private static final int NOT_DOING_TASK = 1;
    private Button bt_submit_pic;
    private Button bt_submit_task, bt_begin;
    private String taskid;
    private ImageView iv_icon;
    private TextView tv_name, tv_size;
    private TextView tv_type, tv_introduction;
    private TextView tv_salary, tv_step, tv_notFinish;

    private String downloadUrl;
    ProgressDialog progressDialog;
    private String aimPckName;
    /**
     * Whole number parsed from the detail size field, the same value shown with an M suffix; it
     * becomes the progress dialog's maximum.
     */
    private int apkSize;
    /**
     * Task kind from the server, "1", "2" or "3"; it decides the UI setup, which timers run and
     * whether submitTask fills its form.
     */
    private String type;
    /**
     * Download target, set on the worker thread and read by installApk; it stays null until a
     * download starts writing.
     */
    private File file;
    private AppInstallReceiver receiver;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. The same handler also carries both runnables, which is why onDestroy can stop
     * everything with one call.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOT_DOING_TASK:
                    ToastUtil.showToast(mContext, "请返回任务app，否则会影响您的收益");
                    break;
            }
        }
    };
    /**
     * Each playRunnable tick appends the package it saw in front, including the empty string when
     * no usage stats came back.
     */
    List<String> runningApps = new ArrayList<>();

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_task_details);
    }

    @Override
    protected void initView() {
        findViewById(R.id.bt_back).setOnClickListener(this);
        bt_submit_pic = (Button) findViewById(R.id.bt_submit_pic);
        bt_submit_task = (Button) findViewById(R.id.bt_submit_task);
        bt_submit_task.setOnClickListener(this);
        bt_begin = (Button) findViewById(R.id.bt_begin);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_size = (TextView) findViewById(R.id.tv_size);
        tv_salary = (TextView) findViewById(R.id.tv_salary);
        tv_introduction = (TextView) findViewById(R.id.tv_introduction);
        tv_step = (TextView) findViewById(R.id.tv_step);
        tv_notFinish = (TextView) findViewById(R.id.tv_notFinish);

    }

    @Override
    protected void initData() {
        // 完成安装监听接收者的注册
        initInstallReceiver();
        // 获取taskid
        taskid = getIntent().getStringExtra("taskid");
        // The install receiver is already in place before any download can start, because
        // downloads need the detail data this request brings.
        requestDetailsData(taskid);
    }

    /**
     * Category from the detail reply; it is forwarded to UploadActivity and sent by submitTask, so
     * both need the details loaded first.
     */
    private String catid;

    private void requestDetailsData(String id) {

        // Posts id, device id and api_token as a form to the detail endpoint; getParams below
        // supplies that map as the POST body.
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=detail";
        final Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("client_id", DeviceUtil.getIMEIDeviceId(mContext));
        params.put("api_token", MyApplication.getInstance().api_token);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "任务详情：" + s);
                // GsonUtil maps the whole reply onto TaskDetails; every field read below comes
                // from its info object.
                TaskDetails taskDetails = GsonUtil.jsonToBean(s, TaskDetails.class);
                TaskDetails.InfoBean detailsData = taskDetails.getInfo();
                tv_name.setText(detailsData.getTitle());
                // Integer.parseInt throws NumberFormatException for a size such as "12.5", so the
                // size must arrive as a whole-number string.
                apkSize = Integer.parseInt(detailsData.getSize());
                tv_size.setText(detailsData.getSize() + "M");
                tv_salary.setText("+" + detailsData.getPrice() + "元");
                tv_introduction.setText(detailsData.getDescription());
                // 设置iv_icon
                ImageLoader.getInstance().displayImage(detailsData.getThumb(), iv_icon);
                // bt_begin gets its listener only here, so tapping it before the details arrive
                // does nothing.
                bt_begin.setOnClickListener(TaskDetailsActivity.this);
                catid = taskDetails.getInfo().getCatid();
                downloadUrl = detailsData.getSdk_url();
                // The sdk field is the package name that every install, launch and usage check
                // compares against.
                aimPckName = detailsData.getSdk();
                type = detailsData.getType();

                // 根据任务种类完成相应配置
                if ("1".equals(type)) {
                    // Type "1" hides the screenshot button and keeps the submit button for a
                    // manual submit.
                    tv_type.setText("下载试玩");
                    bt_submit_pic.setVisibility(View.GONE);
                    tv_step.setText(R.string.play_step);
                } else if ("2".equals(type)) {
                    // Type "2" swaps to the screenshot button and listens for the registerFinish
                    // broadcast, which closes this screen.
                    tv_type.setText("下载注册");
                    tv_step.setText(R.string.register_step);
                    bt_begin.setEnabled(true);
                    bt_submit_task.setVisibility(View.GONE);
                    bt_submit_pic.setOnClickListener(TaskDetailsActivity.this);
                    // 注册完成关闭activity的接收者的注册
                    registerFinishReceiver();

                } else if ("3".equals(type)) {
                    // Type "3" hides both submit buttons; completion then comes only from
                    // downloadRunnable calling submitTask. Any other type leaves the views at
                    // their layout defaults.
                    tv_type.setText("下载激活");
                    tv_step.setText(R.string.download_step);
                    bt_submit_pic.setVisibility(View.GONE);
                    bt_begin.setEnabled(true);
                    bt_submit_task.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only shows a toast; the fields stay unset and begin keeps no
                // listener.
                ToastUtil.showToast(mContext, getString(R.string.errorNet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads this map when it builds the form body, so the final map captured
                // above is what gets posted.
                return params;
            }
        };

        queue.add(request);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            // Begin either launches the installed task app or offers to download it.
            case R.id.bt_begin:
                // 检查app是否安装，没有安装则开始下载app，。。。。
                checkExitApp(aimPckName);
                break;
            case R.id.bt_submit_pic:
                // 跳到提交截图有界面
                if (AppUtil.isAvilible(mContext, aimPckName)) {
                    // UploadActivity receives type, nid (the taskid) and catid; this button only
                    // has a listener for type "2".
                    Intent intent = new Intent(mContext, UploadActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("nid", taskid);
                    intent.putExtra("catid", catid);
                    startActivity(intent);
                } else {
                    // 如果没有安装，显示toast,让用户先安装对应app，再进行截图提交
                    ToastUtil.showToast(mContext, "您尚未安装截图app");
                }

                break;
            case R.id.bt_submit_task:
                // Manual submit, visible for type "1" or when type matched none of the cases.
                submitTask();
                break;
            default:
                break;
        }
    }

    private void checkExitApp(String packageName) {
        boolean isInstall = AppUtil.isAvilible(mContext, packageName);
        if (isInstall) {
            // 已下载，启动任务app
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);

            // 只有下载激活的任务才需要在60秒后检测任务app是否运行过
            if (TextUtils.equals("3", type)) {
                // 60000 ms is one minute. Returning to this screen before then cancels the check
                // in onRestart, so it only runs if the user stays in the task app.
                handler.postDelayed(downloadRunnable, 60000);
            }
        } else {
            // 未下载
            showSeletDialog();
        }

    }

    /**
     * Asks before downloading; only the positive button starts downLoadFile, while cancel just
     * closes the dialog.
     */
    private void showSeletDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.install_notice);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                downLoadFile(downloadUrl);
            }
        });
        builder.setNegativeButton(R.string.cancle, null);
        builder.show();
    }

    /**
     * Returns at once with the current value of file; the download runs on a new thread, which
     * sets file and then calls installApk.
     */
    private File downLoadFile(final String httpUrl) {

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("下载进度");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // The maximum is apkSize, the server's size number, and the progress below is scaled
        // toward it.
        progressDialog.setMax(apkSize);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 把文件保存到指定的路径
                try {
                    // 1.创建一个URL对象
                    URL url = new URL(httpUrl);
                    // 2.获取HttpURLConnection对象
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // 5 s to connect and 6 s between reads; a timeout throws and lands in the
                    // catch, which shows the failure toast.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(6000);
                    // 3.可以获取到输入流
                    int responseCode = conn.getResponseCode();
                    // Any status other than 200 shows the failure toast, closes the dialog and
                    // returns without installing.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        if (inputStream != null) {
                            // The file name comes from the last path segment of the URL; see
                            // getFilePath.
                            file = getFile(httpUrl);
                            FileOutputStream fos = new FileOutputStream(file);
                            byte[] b = new byte[1024];
                            int len;
                            double currentSize = 0;
                            while ((len = inputStream.read(b)) != -1) {
                                fos.write(b, 0, len);
                                currentSize += len;
                                // currentSize counts bytes; it goes through AppUtil.getKB and is
                                // divided by 1024, and the int cast drops the fraction, so 2.7
                                // shows as 2.
                                double mSize = AppUtil.getKB(currentSize) / 1024;
                                progressDialog.setProgress((int) mSize);
                            }
                            fos.close();
                            fos.flush();
                        } else {
                            ToastUtil.showToast(mContext, getString(R.string.downloadFail));
                            progressDialog.cancel();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } else {
                        ToastUtil.showToast(mContext, getString(R.string.downloadFail));
                        progressDialog.cancel();
                        return;
                    }

                    // The dialog closes before the installer intent is sent.
                    progressDialog.cancel();
                    //安装程序
                    installApk();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(mContext, getString(R.string.downloadFail));
                    progressDialog.cancel();
                }
            }
        }).start();
        return file;
    }

    private File getFile(String url) {
        // Places the download directly under the app's mFilesDir, so a later download with the
        // same name overwrites it.
        return new File(MyApplication.getInstance().mFilesDir, getFilePath(url));
    }

    private String getFilePath(String url) {
        // Keeps the leading slash: a URL ending in /dir/game.apk gives /game.apk, which getFile
        // joins under mFilesDir. A URL with no slash makes lastIndexOf return -1, and substring
        // then throws.
        return url.substring(url.lastIndexOf("/"), url.length());
    }

    private void installApk() {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The APK MIME type makes the system package installer handle this intent; Uri.fromFile
        // hands it a file: URI.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        //调用意图，开启activity
        startActivity(intent);
    }

    // 下载激活：检查任务app是否运行过，运行过则提交任务
    Runnable downloadRunnable = new Runnable() {
        // Runs once per post, either from checkExitApp after one minute or from the install
        // receiver after three. It submits as soon as a match is found and otherwise does nothing,
        // with no retry.
        @Override
        public void run() {
            // 1.获取正在运行的应用程序列表，判断任务app是否在列表中
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                // Before Lollipop, it scans the top activity of up to 50 tasks for the task
                // package.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(50);
                for (int i = 0; i < runningTaskInfos.size(); i++) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(i);
                    String pckName = runningTaskInfo.topActivity.getPackageName();
                    if (TextUtils.equals(aimPckName, pckName)) {
                        submitTask();
                        return;
                    }
                }
            } else {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
                if (mUsageStatsManager != null) {
                    long endTime = System.currentTimeMillis();
                    // 60 * 1000 * 3 = 180000 ms, a three-minute look-back that matches the install
                    // receiver's delay.
                    long beginTime = endTime - 60 * 1000 * 3;
                    List<UsageStats> usageStats_days = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
                    // With no usage entries there is no sign the app was used, so nothing is
                    // submitted.
                    if (usageStats_days == null || usageStats_days.isEmpty())
                        return;
                    for (int i = 0; i < usageStats_days.size(); i++) {
                        UsageStats usageStats_day = usageStats_days.get(i);
                        String runningAppName = usageStats_day.getPackageName();
                        if (TextUtils.equals(aimPckName, runningAppName)) {
                            submitTask();
                            return;
                        }
                    }

                }
            }

        }
    };

    private void initInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry the package in a package: URI, so the filter needs that
        // scheme to match at all.
        intentFilter.addDataScheme("package");
        receiver = new AppInstallReceiver();
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Posts the commit form. The fields are filled only for type "1" or "3", so any other type
     * sends an empty form.
     */
    private void submitTask() {
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=commit";
        // Username and userid come from shared preferences, with the empty string as default.
        String username = (String) SharedPreferencesUtil.getParam(mContext, "username", "");
        String userid = (String) SharedPreferencesUtil.getParam(mContext, "userid", "");
        String deviceid = DeviceUtil.getIMEIDeviceId(mContext);
        final Map<String, String> params = new HashMap<>();

        if ("3".equals(type) || "1".equals(type)) {
            params.put("username", username);
            params.put("type", type);
            params.put("userid", userid);
            params.put("nid", taskid);
            params.put("catid", catid);
            params.put("imei", deviceid);
            params.put("client_id", DeviceUtil.getIMEIDeviceId(mContext));
            params.put("api_token", MyApplication.getInstance().api_token);
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only status "1" counts as done: the activation timer is dropped,
                    // InvokeFinishService starts and the screen closes. Any other status, a
                    // missing key or an unparsable reply leaves the screen as it is.
                    String status = jsonObject.getString("status");
                    if ("1".equals(status)) {
                        // 任务完成
                        handler.removeCallbacks(downloadRunnable);
                        ToastUtil.showToast(mContext, "恭喜您任务完成");
                        Intent intent = new Intent(mContext, InvokeFinishService.class);
                        startService(intent);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mContext, getString(R.string.errorNet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        queue.add(request);
    }


    /**
     * Acts only when the newly added package equals aimPckName. The type then picks between
     * starting the minute-by-minute play check, a prompt alone, or one activation check three
     * minutes later.
     */
    public class AppInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The data URI has the form package:<name>, so its scheme-specific part is the
                // package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                // 安装包名字是否为
                // 当前安装包
                if (TextUtils.equals(aimPckName, packageName)) {

                    if ("1".equals(type)) {
                        ToastUtil.showToast(mContext, "请打开app试玩规定时间");
                        // 每60s执行一次Runnable
                        handler.postDelayed(playRunnable, 60 * 1000);
                    } else if ("2".equals(type)) {
                        ToastUtil.showToast(mContext, "请打开app进行注册截图");
                    } else if ("3".equals(type)) {
                        ToastUtil.showToast(mContext, "请打开任务app试玩至少三分钟");
                        // 3 * 60 * 1000 = 180000 ms; downloadRunnable then looks back over the
                        // same three minutes.
                        handler.postDelayed(downloadRunnable, 3 * 60 * 1000);
                    }
                }
            }
        }
    }

    Runnable playRunnable = new Runnable() {
        // Samples the foreground package once a minute and warns through NOT_DOING_TASK when it is
        // not the task package. It reposts itself at the end, so it keeps running until onDestroy
        // clears the handler.
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the single top task is fetched, and its top activity's package is taken as
                // the foreground app.
                List<ActivityManager.RunningTaskInfo> mRunningProcess = mActivityManager.getRunningTasks(1);
                ActivityManager.RunningTaskInfo runningTaskInfo = mRunningProcess.get(0);
                ComponentName componentName = runningTaskInfo.topActivity;
                String runningApp = componentName.getPackageName();
                if (!TextUtils.equals(aimPckName, runningApp)) {
                    // 发送消息让用户返回任务app
                    Message msg = Message.obtain();
                    msg.what = NOT_DOING_TASK;
                    handler.sendMessage(msg);
                }
                // 记录当前的应用包名
                runningApps.add(runningApp);
            } else {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
                if (mUsageStatsManager != null) {
                    String runningApp = "";
                    long endTime = System.currentTimeMillis();
                    long beginTime = endTime - 60 * 1000;
                    // Only apps used in the last 60 s are considered.
                    List<UsageStats> usageStats_days = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
                    if (usageStats_days != null && !usageStats_days.isEmpty()) {
                        // 取最近使用的应用
                        int j = 0;
                        // Picks the entry with the latest lastTimeUsed: for times A=100, B=250 and
                        // C=180, j moves to B and stays there.
                        for (int i = 0; i < usageStats_days.size(); i++) {
                            if (usageStats_days.get(i).getLastTimeUsed() > usageStats_days.get(j).getLastTimeUsed()) {
                                j = i;
                            }
                        }

                        runningApp = usageStats_days.get(j).getPackageName();
                    }
                    if (!TextUtils.equals(aimPckName, runningApp)) {
                        // 发送消息让用户返回任务app
                        Message msg = Message.obtain();
                        msg.what = NOT_DOING_TASK;
                        handler.sendMessage(msg);
                    }
                    // 记录当前的应用包名
                    runningApps.add(runningApp);
                }
            }
            // 每60s执行一次
            handler.postDelayed(this, 60 * 1000);
        }
    };

    // 注册任务提交完成后，关闭当前的activity
    private RegisterReceiver registerReceiver;

    /**
     * Called only for type "2"; otherwise registerReceiver stays null, which onDestroy checks
     * before unregistering.
     */
    private void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("registerFinish");
        registerReceiver = new RegisterReceiver();
        registerReceiver(registerReceiver, intentFilter);
    }

    /**
     * Any registerFinish broadcast that reaches it closes this screen.
     */
    private class RegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 关闭当前activity
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止试玩提醒和激活检测
        handler.removeCallbacksAndMessages(null);
        // The install receiver is always registered in initData, so it is unregistered without a
        // check.
        unregisterReceiver(receiver);
        receiver = null;
        if (registerReceiver != null) {
            unregisterReceiver(registerReceiver);
            registerReceiver = null;

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 需要提交试玩记录的任务才需要
        if ("3".equals(type)) {
            tv_notFinish.setVisibility(View.VISIBLE);
            // 重新启动activity，意味着未完成任务，移除对应runnable
            handler.removeCallbacks(downloadRunnable);
        }
    }
}
