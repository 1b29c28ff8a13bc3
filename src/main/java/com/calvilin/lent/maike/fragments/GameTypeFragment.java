/*
 * Lists application tasks in a pull-to-refresh list fetched by POST with posid 18, and sends a
 * tapped task to the get_task endpoint before opening its details. initData sends the first
 * request and each pull sends it again. A reply with status 0 only shows a notice; any other
 * status filters the tasks and shows them. On status 1 from get_task, the flow passes the
 * usage-access check on Lollipop and later, then opens TaskDetailsActivity. taskid holds the
 * tapped id so onActivityResult can finish the flow after a visit to the usage-access settings.
 */
package com.calvilin.lent.maike.fragments;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class GameTypeFragment extends BaseFragment {
    private static final String TAG = "GameTypeFragment";
    /**
     * Anchor for the permission popup and the server-message notice.
     */
    private RelativeLayout rl_lvParent;

    private PullToRefreshListView pullToRefreshListView;
    /**
     * Id of the last tapped task, read again by onActivityResult.
     */
    private String taskid;

    /**
     * Request code for the usage-access settings screen, matched in onActivityResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 1101;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_game_type, null);

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // Stamps the pull header with the current date and time, then reloads the list.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refresh();
            }
        });
        // Only a pull down from the top starts a refresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        rl_lvParent = (RelativeLayout) view.findViewById(R.id.rl_listview);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // First load; later loads come from pull refresh.
        requestData();
    }

    /**
     * Calls requestData on a new thread, which only builds the request and adds it to the queue.
     */
    private void refresh() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                requestData();
            }
        }.start();
    }

    /**
     * POSTs api_token, the device id as client_id and posid 18 to the hot endpoint.
     */
    private void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("api_token", MyApplication.getInstance().api_token);
        params.put("client_id", DeviceUtil.getIMEIDeviceId(mContext));
        params.put("posid", "18");
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=hot";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "应用类任务：" + s);
                try {
                    // status is read with org.json before Gson. A status of 0 means there are no
                    // tasks and skips parsing. A missing status throws JSONException, which is
                    // caught below: the list is left as it was and the pull spinner ends.
                    int status = new JSONObject(s).getInt("status");
                    if (status == 0) {
                        // The adapter is not replaced here, so rows from an earlier load stay on
                        // screen.
                        ToastUtil.showToast(mContext, "暂无应用类任务");
                        pullToRefreshListView.onRefreshComplete();
                    } else {
                        TaskEntity taskEntity = GsonUtil.jsonToBean(s, TaskEntity.class);
                        final List<TaskEntity.InfoBean> tasks = taskEntity.getInfo();
                        final List<TaskEntity.InfoBean> adapterDatas = new ArrayList<>();

                        // Keeps only the tasks for which AppUtil.isAvilible returns false for the
                        // sdk package name. For example, four tasks with one reported true leave
                        // three rows.
                        for (int i = 0; i < tasks.size(); i++) {
                            String packageName = tasks.get(i).getSdk();
                            if (!AppUtil.isAvilible(mContext, packageName)) {
                                adapterDatas.add(tasks.get(i));
                            }
                        }

                        HotListAdapter mAdapter = new HotListAdapter(mContext, adapterDatas);
                        pullToRefreshListView.setAdapter(mAdapter);
                        // Ends the pull spinner. The status-0, exception and error paths each end
                        // it too.
                        pullToRefreshListView.onRefreshComplete();

                        // Set again on each reply so the listener reads this reply's adapterDatas.
                        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The position counts the pull-to-refresh header row, so the first
                                // task arrives as position 1 and maps to index 0.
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
                // Volley sends these as the form body of the POST.
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Sends the task id as nid, with the device id and api_token, to get_task. Status 1 leads on
     * to the details screen, and any other status shows the server's msg in a NoticePop.
     */
    private void getTask(final String taskid) {
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=get_task";
        String deviceid = DeviceUtil.getIMEIDeviceId(mContext);
        final Map<String, String> params = new HashMap<>();
        params.put("nid", taskid);
        params.put("client_id", deviceid);
        params.put("api_token", MyApplication.getInstance().api_token);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "获取任务返回：" + s);
                GetTask getTask = GsonUtil.jsonToBean(s, GetTask.class);
                int status = getTask.getStatus();
                String message = getTask.getMsg();
                if (1 == status) {
                    // 版本判断
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On Lollipop and later, a missing usage-access grant opens the prompt
                        // instead, and onActivityResult opens the details once the grant is on.
                        if (!hasPermission()) {
                            showSelectPop();
                        } else {
                            Intent intent = new Intent(mContext, TaskDetailsActivity.class);
                            intent.putExtra("taskid", taskid);
                            mContext.startActivity(intent);
                        }
                    } else {
                        // Before Lollipop, no check is made and the details screen opens at once.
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
            public void onErrorResponse(VolleyError error) {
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
     * showSelectPop
     * 提示开启使用情况访问权限
     */
    private void showSelectPop() {
        View selectView = View.inflate(mContext, R.layout.pop_select_permission, null);
        TextView tv_cancle = (TextView) selectView.findViewById(R.id.tv_cancle);
        TextView tv_sure = (TextView) selectView.findViewById(R.id.tv_sure);

        // The popup is 250dp wide and its height wraps the content.
        final PopupWindow selectPop = new PopupWindow(selectView, DensityUtil.dip2px(getActivity(), 250), ViewGroup.LayoutParams.WRAP_CONTENT);
        selectPop.setFocusable(true);
        selectPop.setOutsideTouchable(true);
        // Focusable, outside-touchable and a background together let a tap outside or the back key
        // close the popup.
        selectPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        selectPop.showAtLocation(rl_lvParent, Gravity.CENTER, 0, 0);
        // Dims the activity to half alpha. Both buttons dismiss the popup, and the dismiss
        // listener always restores full alpha.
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
                // The return from settings arrives in onActivityResult with request code 1101.
                startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS);
            }
        });
    }

    /**
     * hasPermission
     * 判断是否有权限
     */
    private boolean hasPermission() {
        // Asks AppOpsManager whether this app's uid holds the usage-stats op. Any mode other than
        // MODE_ALLOWED counts as not granted.
        AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        // On KitKat and below this returns true.
        int mode = AppOpsManager.MODE_ALLOWED;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getActivity().getPackageName());
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not read; the grant is checked again directly.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS:
                if (hasPermission()){
                    Intent intent = new Intent(mContext, TaskDetailsActivity.class);
                    // Uses the taskid field saved when the item was tapped.
                    intent.putExtra("taskid", taskid);
                    mContext.startActivity(intent);
                }else{
                    ToastUtil.showToast(mContext,"权限未开启");
                }
                break;
        }
    }
}
