/*
 * Lists tasks from the hot endpoint, drops each task whose package name (its sdk field) is already
 * installed, and lets the user pull down to reload. Tapping a row asks the server to assign that
 * task. On success it opens TaskDetailsActivity, but from Android 5.0 on only once usage access is
 * granted; otherwise a popup sends the user to the system usage-access settings. The tapped id is
 * kept in taskid so onActivityResult can open the details on return. The status-0, success,
 * JSON-error and network-error branches each call onRefreshComplete to stop the pull indicator.
 */
package com.calvilin.lent.maike.fragments;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.activitys.TaskDetailsActivity;
import com.calvilin.lent.maike.adapters.HotListAdapter;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.entities.GetTask;
import com.calvilin.lent.maike.entities.TaskEntity;
import com.calvilin.lent.maike.utils.AppUtil;
import com.calvilin.lent.maike.utils.BackgroundUtil;
import com.calvilin.lent.maike.utils.DensityUtil;
import com.calvilin.lent.maike.utils.DeviceUtil;
import com.calvilin.lent.maike.utils.GsonUtil;
import com.calvilin.lent.maike.utils.NoticePop;
import com.calvilin.lent.maike.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherTypeFragment extends BaseFragment {

    private static final String TAG = "OtherTypeFragment";
    /**
     * Request code that onActivityResult matches to recognise the return from the usage-access
     * settings screen.
     */
    private static final int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 1101;

    private RelativeLayout rl_lvParent;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Id of the last tapped task; it is written in the item click handler and read again in
     * onActivityResult, so it has to be set before the settings screen opens.
     */
    private String taskid;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_other_type, null);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Formats the current date and time in abbreviated form as the last-updated text
                // shown under the pull indicator.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refresh();
            }
        });
        // Only a pull down from the top starts a refresh; there is no pull-up paging.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        rl_lvParent = (RelativeLayout) view.findViewById(R.id.rl_listview);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        requestData();
    }

    private void refresh() {
        // requestData only builds and enqueues a request, so this thread ends right after
        // queue.add and Volley does the network work.
        new Thread() {
            @Override
            public void run() {
                super.run();
                requestData();
            }
        }.start();
    }

    private void requestData() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("api_token", MyApplication.getInstance().api_token);
        params.put("client_id", DeviceUtil.getIMEIDeviceId(mContext));
        params.put("posid", "20");

        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=hot";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "应用类任务：" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The status is read first with org.json so that status 0 can be handled
                    // before full Gson mapping; getInt throws JSONException if the field is
                    // missing or not a number, and that lands in the catch below.
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        ToastUtil.showToast(mContext, "暂无应用类任务");
                        pullToRefreshListView.onRefreshComplete();
                    } else {
                        TaskEntity taskEntity = GsonUtil.jsonToBean(response, TaskEntity.class);
                        List<TaskEntity.InfoBean> tasks = taskEntity.getInfo();
                        final List<TaskEntity.InfoBean> adapterDatas = new ArrayList<TaskEntity.InfoBean>();
                        // Example: if the reply holds three tasks and only the second one's
                        // package is installed, adapterDatas holds the first and third, and row
                        // positions then index this filtered list, not tasks.
                        for (int i = 0; i < tasks.size(); i++) {
                            String packageName = tasks.get(i).getSdk(); //获取包名
                            if (!AppUtil.isAvilible(mContext, packageName)) { //如果没有下载该应用时添加到我的任务列表中,否者屏蔽
                                adapterDatas.add(tasks.get(i));
                            }
                        }
                        HotListAdapter mAdapter = new HotListAdapter(mContext, adapterDatas);
                        pullToRefreshListView.setAdapter(mAdapter);
                        pullToRefreshListView.onRefreshComplete();
                        // The listener is attached again on each successful load so that it
                        // captures the newest adapterDatas.
                        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position includes the pull-to-refresh header row, so the first
                                // data row arrives as 1 and maps to index 0.
                                taskid = adapterDatas.get(position - 1).getId();
                                getTask(taskid);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mContext, getString(R.string.errorNet));
                pullToRefreshListView.onRefreshComplete();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        queue.add(request);
    }

    private void getTask(final String taskid) {
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=get_task";
        String deviceid = DeviceUtil.getIMEIDeviceId(mContext);
        final Map<String, String> params = new HashMap<String, String>();
        // The task id goes to the server as nid, with the same device id and token that the list
        // request uses.
        params.put("nid", taskid); //任务id
        params.put("client_id", deviceid); //设备id
        params.put("api_token", MyApplication.getInstance().api_token); //客户端令牌

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "获取任务返回：" + response);
                GetTask getTask = GsonUtil.jsonToBean(response, GetTask.class);
                int status = getTask.getStatus();
                final String message = getTask.getMsg();
                // Status 1 means the task was assigned; any other value shows the server's msg
                // text in a NoticePop anchored on the list's parent layout.
                if (1 == status) { //如果任务详情获取成功，跳转详情页
                    // Usage access is checked only from Lollipop on; below that, the details
                    // screen opens straight away.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (!hasPermission()) {
                            showSelectPop();
                        } else {
                            Intent intent = new Intent(mContext, TaskDetailsActivity.class);
                            intent.putExtra("taskid", taskid);
                            mContext.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(mContext, TaskDetailsActivity.class);
                        intent.putExtra("taskid", taskid);
                        mContext.startActivity(intent);
                    }
                } else {
                    new NoticePop(getActivity(), rl_lvParent);
                    NoticePop.showMessagePop(message);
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

    private void showSelectPop() {
        View selectView = View.inflate(mContext, R.layout.pop_select_permission, null);
        TextView tv_cancle = (TextView) selectView.findViewById(R.id.tv_cancle);
        TextView tv_sure = (TextView) selectView.findViewById(R.id.tv_sure);

        // The popup is 250 dp wide, converted to pixels for this screen, and as tall as its
        // content; focus, outside touch and a transparent background together let a tap outside
        // close it.
        final PopupWindow selectPop = new PopupWindow(selectView, DensityUtil.dip2px(getActivity(), 250), WindowManager.LayoutParams.WRAP_CONTENT);
        selectPop.setFocusable(true);
        selectPop.setOutsideTouchable(true);
        selectPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        selectPop.showAtLocation(rl_lvParent, Gravity.CENTER, 0, 0);
        // Dims the activity to half opacity while the popup is shown; the dismiss listener
        // restores full opacity on any dismissal, whether by button or by a tap outside.
        BackgroundUtil.backgroundAlpha(0.5f, getActivity());
        selectPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BackgroundUtil.backgroundAlpha(1f, getActivity());
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPop.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPop.dismiss();
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with the request code above.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS);
            }
        });
    }

    private boolean hasPermission() {
        AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        // Starts as allowed, so on KitKat or older (SDK 19 and below) the method returns true
        // without asking AppOpsManager; the popup path that leads here runs only from Lollipop
        // (SDK 21) on, where the query always happens.
        int mode = AppOpsManager.MODE_ALLOWED;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // checkOpNoThrow returns a mode instead of throwing; any mode other than MODE_ALLOWED
            // counts as not granted.
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getActivity().getPackageName());
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read; the permission is queried again, so coming back from
        // settings without granting it shows the toast.
        if (requestCode == MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS) {
            if (hasPermission()) {
                Intent intent = new Intent(mContext, TaskDetailsActivity.class);
                intent.putExtra("taskid", taskid);
                mContext.startActivity(intent);
            } else {
                ToastUtil.showToast(mContext, "权限未开启");
            }
        }
    }
}
