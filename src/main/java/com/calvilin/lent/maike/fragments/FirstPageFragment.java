/*
 * Shows the home tab. It has an auto-advancing image banner, three buttons that open the sign,
 * invite and rank screens, and a pull-to-refresh list of hot tasks fetched by POST with posid 2.
 * initView builds the views and starts the banner, then initData sends the first list request, and
 * each pull sends it again. Tapping a task sends its id to the get_task endpoint, and only a
 * status of 1 moves on: first to the usage-access check on Lollipop and later, then to the task
 * details screen. The tapped id is kept in taskid so onActivityResult can still open the details
 * after the user visits the usage-access settings.
 */
package com.calvilin.lent.maike.fragments;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.calvilin.lent.maike.activitys.InviteActivity;
import com.calvilin.lent.maike.activitys.RankActivity;
import com.calvilin.lent.maike.activitys.TaskDetailsActivity;
import com.calvilin.lent.maike.adapters.BannerAdapter;
import com.calvilin.lent.maike.adapters.HotListAdapter;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.entities.GetTask;
import com.calvilin.lent.maike.entities.TaskEntity;
import com.calvilin.lent.maike.sign.SignActivity;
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

public class FirstPageFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "FirstPageFragment";

    private PullToRefreshListView pullToRefreshListView;
    private RelativeLayout rl_lvParent;
    /**
     * Six drawable ids for the banner pages, filled by doWithBanner, with the same three images
     * listed twice.
     */
    private int[] imageIds;
    private List<View> bannerViews;
    private ViewPager mViewPager;
    /**
     * The what value that autoSwitch sends; handleMessage never reads it and always advances one
     * page.
     */
    private static final int SWITCH = 1;
    private Button signButton;
    private Button inviteButton;
    private Button rankButton;

    /**
     * Endpoint used by the first load and by every pull refresh.
     */
    String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=hot";
    /**
     * Replaced with a new adapter on each successful reply rather than updated in place.
     */
    private HotListAdapter mAdapter;

    /**
     * Keeps the banner thread looping. It is set true in doWithBanner and false in onDestroy,
     * which lets the loop end after its current sleep.
     */
    private boolean isSwitch;

    /**
     * Id of the most recently tapped task. onActivityResult reads it when the user comes back from
     * the usage-access settings.
     */
    private String taskid;

    /**
     * Request code for the usage-access settings screen, matched in onActivityResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 1101;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each message moves the banner one page forward, and autoSwitch sends one every four
            // seconds.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            super.handleMessage(msg);
        }
    };

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_firstpage, null);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        signButton = (Button) view.findViewById(R.id.bt_sign);
        signButton.setOnClickListener(this);
        inviteButton = (Button) view.findViewById(R.id.bt_invite);
        inviteButton.setOnClickListener(this);
        rankButton = (Button) view.findViewById(R.id.bt_order);
        rankButton.setOnClickListener(this);
        rl_lvParent = (RelativeLayout) view.findViewById(R.id.rl_listview);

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
        // Only a pull down from the top starts a refresh, and there is no load-more at the bottom.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Starts the banner once mViewPager exists, so the switch thread runs from view creation
        // until onDestroy.
        doWithBanner();

        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // First load of the hot list; later loads come from pull refresh.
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
     * POSTs api_token, the device id as client_id and posid 2, then rebuilds the list from the
     * reply.
     */
    private void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("api_token", MyApplication.getInstance().api_token);
        params.put("client_id", DeviceUtil.getIMEIDeviceId(mContext));
        params.put("posid","2");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                TaskEntity entity = GsonUtil.jsonToBean(s, TaskEntity.class);

                final List<TaskEntity.InfoBean> hotDatas = entity.getInfo();

                final List<TaskEntity.InfoBean> adapterDatas = new ArrayList<>();

                // Keeps only the tasks for which AppUtil.isAvilible returns false for the sdk
                // package name. For example, if three tasks arrive and one is reported true, two
                // are shown.
                for (int i = 0; i < hotDatas.size(); i++) {
                    String packageName = hotDatas.get(i).getSdk();
                    if (!AppUtil.isAvilible(mContext, packageName)) {
                        adapterDatas.add(hotDatas.get(i));
                    }
                }

                mAdapter = new HotListAdapter(mContext, adapterDatas);
                pullToRefreshListView.setAdapter(mAdapter);

                // Ends the pull spinner, and the error listener does the same, so a failed load
                // does not leave it spinning.
                pullToRefreshListView.onRefreshComplete();

                // The listener is set again on each reply so that it reads this reply's
                // adapterDatas.
                pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position counts the pull-to-refresh header row ahead of the items,
                        // so one is subtracted: tapping the first task gives position 1 and index
                        // 0.
                        taskid = adapterDatas.get(position - 1).getId();
                        getTask(taskid);
                    }
                });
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

    @Override
    public void onClick(View v) {
        // Each button opens its own screen, and none of the intents carries extras.
        switch (v.getId()){
            case R.id.bt_sign:
                Intent signIntent = new Intent(mContext,SignActivity.class);
                startActivity(signIntent);
                break;

            case R.id.bt_invite:
                Intent inviteIntent = new Intent(mContext,InviteActivity.class);
                startActivity(inviteIntent);
                break;

            case R.id.bt_order:
                Intent rankIntent = new Intent(mContext,RankActivity.class);
                startActivity(rankIntent);
                break;

            default:
                break;
        }
    }

    /**
     * Sends the task id as nid, with the device id and api_token, to get_task. Status 1 leads on
     * to the details screen, and any other status shows the server's msg in a NoticePop anchored
     * on the list.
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
                        // On Lollipop and later, the usage-access grant is checked first. Without
                        // it, the prompt opens instead and onActivityResult finishes the flow.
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

    private void doWithBanner() {
        // Six pages, made of three images each listed twice.
        imageIds = new int[]{
                R.drawable.banner_1,
                R.drawable.banner_2,
                R.drawable.banner_3,
                R.drawable.banner_1,
                R.drawable.banner_2,
                R.drawable.banner_3,
        };
        bannerViews = new ArrayList<>();
        //这里我本地就三张图  ,所以要添加两次
        for (int i = 0; i < imageIds.length; i++) {
            ImageView view = new ImageView(mContext);
            view.setBackgroundResource(imageIds[i]);
            bannerViews.add(view);
        }
        BannerAdapter bannerAdapter = new BannerAdapter(mViewPager, bannerViews);
        mViewPager.setAdapter(bannerAdapter);

        //将当前位置由默认的0位置换为Integer.MAX_VALUE/2-->必须是bannerViews.size()的整数倍
        int remainder = Integer.MAX_VALUE / 2 % bannerViews.size();
        // For example, Integer.MAX_VALUE / 2 is 1073741823 and 1073741823 % 6 is 3, so the pager
        // starts at 1073741820, a multiple of six.
        int defaultPosition = Integer.MAX_VALUE / 2 - remainder;
        mViewPager.setCurrentItem(defaultPosition);
        // Must be true before the thread starts, or its while loop would exit at once.
        isSwitch = true;
        autoSwitch();
    }

    /**
     * Background loop that sleeps four seconds and then sends SWITCH to handler, which moves the
     * pager on the handler's own thread.
     */
    private void autoSwitch() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (isSwitch) {
                    SystemClock.sleep(4000);
                    handler.sendEmptyMessage(SWITCH);
                }
            }
        }.start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the banner loop once its current sleep is over.
        isSwitch = false;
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
        // Dims the activity to half alpha. The dismiss listener restores full alpha, and both
        // buttons dismiss, so every way out undims it.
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
                // Opens the system usage-access settings. The return lands in onActivityResult
                // with request code 1101.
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
