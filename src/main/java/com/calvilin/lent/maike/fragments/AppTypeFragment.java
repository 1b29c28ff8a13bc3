/*
 * Lists app-install tasks from the server, hides those whose package is already installed, and
 * lets the user claim one. requestData fetches the list on first load and on each pull-to-refresh,
 * and rebuilds the adapter and the item listener from each reply. A row tap stores the task id in
 * taskid and calls getTask. After a successful claim, devices on Lollipop or newer must grant
 * usage access before TaskDetailsActivity opens. Without that access, a popup leads to the
 * usage-access settings screen, and onActivityResult checks the permission again and opens the
 * stored task.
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

/**
 * Description: 应用类
 */

public class AppTypeFragment extends BaseFragment {
    private static final String TAG = "AppTypeFragment";
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Id of the most recently tapped task, shared by the click handler and onActivityResult; after
     * the user returns from settings, this field is the only record of which task to open.
     */
    private String taskid;
    /**
     * Container of the list, used as the anchor view for both the notice popup and the permission
     * popup.
     */
    private RelativeLayout rl_lvParent;
    /**
     * Request code that links the settings-screen launch to its result in onActivityResult; any
     * other request code is ignored there.
     */
    private static final int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 1101;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_app_type, null);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Stamps the pull header with the current date and time in abbreviated form before
                // the reload starts.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                refresh();
            }
        });
        // Only a pull down from the top triggers a refresh; there is no pull-up loading of more
        // rows.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        rl_lvParent = (RelativeLayout) view.findViewById(R.id.rl_listview);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        requestData();
    }

    private void refresh() {
        // The thread only builds and enqueues the request; the reply still arrives through the
        // Volley listener on the main thread, and that listener updates the list.
        new Thread() {
            @Override
            public void run() {
                super.run();
                requestData();
            }
        }.start();
    }

    private void requestData() {
        final Map<String, String> params = new HashMap<>();
        params.put("api_token", MyApplication.getInstance().api_token);
        params.put("client_id", DeviceUtil.getIMEIDeviceId(mContext));
        params.put("posid", "19");
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=hot";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "应用类任务：" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    int status = object.getInt("status");
                    // A status of 0 shows the no-tasks toast and stops the refresh spinner,
                    // leaving any previous adapter on screen.
                    if (0 == status) {
                        ToastUtil.showToast(mContext, "暂无应用类任务");
                        pullToRefreshListView.onRefreshComplete();
                        return;
                    }
                    TaskEntity taskEntity = GsonUtil.jsonToBean(s, TaskEntity.class);
                    List<TaskEntity.InfoBean> tasks = taskEntity.getInfo();
                    final List<TaskEntity.InfoBean> adapterDatas = new ArrayList<>();
                    //此处要判断 是否已安装该程序，如果已安装则不显示该应用
                    for (int i = 0; i < tasks.size(); i++) {
                        String packageName = tasks.get(i).getSdk();
                        boolean isInstalled = AppUtil.isAvilible(mContext, packageName);
                        if (!isInstalled)
                            adapterDatas.add(tasks.get(i));
                    }
                    HotListAdapter mAdapter = new HotListAdapter(mContext, adapterDatas);
                    pullToRefreshListView.setAdapter(mAdapter);
                    // onRefreshComplete is called on each handled path of the listener, so the
                    // pull header leaves its loading state after a reply or an error.
                    pullToRefreshListView.onRefreshComplete();
                    pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Positions are one ahead of adapterDatas, so the first task row, at
                            // position 1, maps to index 0.
                            taskid = adapterDatas.get(position - 1).getId();
                            getTask(taskid);
                        }
                    });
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

    /**
     * 请求获取任务
     *
     * @param taskid
     */
    private void getTask(final String taskid) {
        // Claims task nid for this device. The reply decides between opening the task, asking for
        // usage access, or showing the server message in a notice popup.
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
                // Any status other than 1 shows the server's msg in a NoticePop anchored on the
                // list container.
                if (1 == status) {

                    // Below Lollipop the usage-access check is skipped, and the task opens
                    // directly with the same taskid extra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //检测权限
                        if (!hasPermission()) {
                            // The task is not opened here; onActivityResult repeats the check and
                            // opens it from the taskid field.
                            showSelectPop();
                        } else {
                            //前往任务执行页面
                            Intent intent = new Intent(mContext, TaskDetailsActivity.class);
                            intent.putExtra("taskid", taskid);
                            mContext.startActivity(intent);
                        }
                    } else {
                        //前往任务执行页面
                        Intent intent = new Intent(mContext, TaskDetailsActivity.class);
                        intent.putExtra("taskid", taskid);
                        mContext.startActivity(intent);
                    }
                } else {
                    NoticePop noticePop = new NoticePop(getActivity(), rl_lvParent);
                    noticePop.showMessagePop(message);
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
        // The popup is 250dp wide and as tall as its content. It is focusable, touchable outside
        // and has a transparent background, so a tap outside or the back key dismisses it.
        final PopupWindow selectPop = new PopupWindow(selectView, DensityUtil.dip2px(getActivity(), 250), ViewGroup.LayoutParams.WRAP_CONTENT);
        selectPop.setFocusable(true);
        selectPop.setOutsideTouchable(true);
        selectPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置背景色
        selectPop.showAtLocation(rl_lvParent, Gravity.CENTER, 0, 0);
        // Dims the activity window to half opacity while the popup is up; the dismiss listener
        // restores full opacity, which covers cancel, confirm and outside taps alike.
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
                // Dismissing first restores the window's opacity before the settings screen covers
                // the activity.
                selectPop.dismiss();
                //前往设置界面
                startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS);
            }
        });
    }

    private boolean hasPermission() {

        AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        // Starts as allowed, so on KitKat and older the method reports true without asking the
        // system.
        int mode = AppOpsManager.MODE_ALLOWED;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts as
            // granted, so ignored, errored or default modes all read as not granted.
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getActivity().getPackageName());
        }

        return mode == AppOpsManager.MODE_ALLOWED;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored and the permission is read again directly; if it is granted, the
        // task stored in taskid opens, otherwise a toast says it is still off.
        if (requestCode == MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS) {
            if (this.hasPermission()) {
                Intent intent = new Intent(mContext, TaskDetailsActivity.class);
                intent.putExtra("taskid", taskid);
                mContext.startActivity(intent);
            } else
                ToastUtil.showToast(mContext, "权限未开启");
        }

    }
}
