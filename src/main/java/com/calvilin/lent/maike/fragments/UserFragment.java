/*
 * Shows the signed-in user's profile page (name, portrait and three income amounts) and opens
 * another screen for each tappable row. initView inflates the layout and looks up the views.
 * initData then sends one POST for the profile and wires the clicks, so it depends on those views
 * already being found. The reply fills the views and caches the nickname, portrait URL and
 * formatted balance in fields that onClick later passes on as extras. A broadcast receiver,
 * registered in initData and unregistered in onDestroy, keeps the shown name and the cached
 * nickname in step when the name is changed elsewhere.
 */
package com.calvilin.lent.maike.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.activitys.AboutKMActivity;
import com.calvilin.lent.maike.activitys.BasicInfoActivity;
import com.calvilin.lent.maike.activitys.FeedBackActivity;
import com.calvilin.lent.maike.activitys.IncomeRecordActivity;
import com.calvilin.lent.maike.activitys.SettingActivity;
import com.calvilin.lent.maike.activitys.TaskRecordActivity;
import com.calvilin.lent.maike.activitys.UpdateActivity;
import com.calvilin.lent.maike.activitys.UserHelpActivity;
import com.calvilin.lent.maike.activitys.WithdrawActivity;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.entities.PersonInfo;
import com.calvilin.lent.maike.utils.DeviceUtil;
import com.calvilin.lent.maike.utils.GsonUtil;
import com.calvilin.lent.maike.utils.SharedPreferencesUtil;
import com.calvilin.lent.maike.utils.ToastUtil;
import com.calvilin.lent.maike.views.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class UserFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_name;
    private TextView tv_income_available;
    private TextView tv_income_all;
    private TextView tv_income_today;

    private RelativeLayout rl_user_info;
    private RelativeLayout rl_taskRecord;
    private RelativeLayout rl_setting;
    private RelativeLayout rl_keymessage;
    private LinearLayout ll_income_available;
    private LinearLayout ll_income_all;
    private RelativeLayout rl_feedback;
    private RelativeLayout rl_help;
    private RelativeLayout rl_update;

    private RoundImageView iv_portrait;

    /**
     * Cached from the latest profile reply so onClick can hand them to the next screen. The
     * nickname can also come from the rename broadcast. All three stay null until a reply arrives.
     */
    private String portraitUrl;
    private String nickname;
    /**
     * Available balance as the text shown on screen, with one decimal place, for example "12.5".
     * onClick compares it as a string and passes it unchanged to the withdrawal screen.
     */
    private String leftMoney;


    private static final String TAG = "UserFragment";
    /**
     * Kept so onDestroy can unregister the same instance that registerNicknameReceiver created.
     */
    private NicknameReceiver nicknameReceiver;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent. The root is stored in the inherited view field and
        // returned.
        view = inflater.inflate(R.layout.fragment_user, null);
        iv_portrait = (RoundImageView) view.findViewById(R.id.iv_portrait);
        rl_user_info = (RelativeLayout) view.findViewById(R.id.rl_user_info);
        rl_taskRecord = (RelativeLayout) view.findViewById(R.id.rl_taskRecord);
        rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
        rl_keymessage = (RelativeLayout) view.findViewById(R.id.rl_keymessage);
        rl_feedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
        ll_income_available = (LinearLayout) view.findViewById(R.id.ll_income_available);
        ll_income_all = (LinearLayout) view.findViewById(R.id.ll_income_all);
        tv_name = (TextView) view.findViewById(R.id.tv_name);

        tv_income_all = (TextView) view.findViewById(R.id.tv_income_all);
        tv_income_available = (TextView) view.findViewById(R.id.tv_income_available);
        rl_help = (RelativeLayout) view.findViewById(R.id.rl_help);
        rl_update = (RelativeLayout) view.findViewById(R.id.rl_update);
        tv_income_today = (TextView) view.findViewById(R.id.tv_income_today);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The request is queued before the listeners are set. Its reply only writes to views and
        // fields, so clicks made before it arrives see the cached fields still null.
        requestBasicInfo();

        rl_user_info.setOnClickListener(this);

        rl_taskRecord.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        rl_keymessage.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        ll_income_available.setOnClickListener(this);
        ll_income_all.setOnClickListener(this);
        rl_help.setOnClickListener(this);
        rl_update.setOnClickListener(this);
        // Registered on the host activity rather than the fragment, so onDestroy unregisters it
        // from that same activity.
        registerNicknameReceiver();

    }

    /**
     * 动态注册广播接收器，用于监听用户名是否已修改
     */
    private void registerNicknameReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("nickname_change");
        nicknameReceiver = new NicknameReceiver();
        getActivity().registerReceiver(nicknameReceiver, filter);
    }

    /**
     * 接收用户名已修改广播的接收者
     */
    private class NicknameReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra also replaces the cached nickname, so a later tap on the user info row
            // sends the new name to BasicInfoActivity. A broadcast without the extra gives null
            // here.
            nickname = intent.getStringExtra("nickname");
            tv_name.setText(nickname);
        }
    }

    /**
     * 获取用户基本信息
     */
    private void requestBasicInfo() {
        // Sends the stored userid (an empty string if none is stored), a device id and the
        // app-wide API token as form fields. The map is built once here and returned by getParams
        // below.
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=person_info";
        final Map<String, String> params = new HashMap<>();
        String userid = (String) SharedPreferencesUtil.getParam(mContext, "userid", "");
        params.put("userid", userid);
        params.put("client_id", DeviceUtil.getIMEIDeviceId(mContext));
        params.put("api_token", MyApplication.getInstance().api_token);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "获取个人信息返回：" + response);
                // A reply without an info object (an error or a malformed body) only shows a toast,
                // like a failed request; every line below reads from it.
                PersonInfo personInfo = GsonUtil.jsonToBean(response, PersonInfo.class);
                if (personInfo == null || personInfo.getInfo() == null) {
                    ToastUtil.showToast(mContext, getString(R.string.errorNet));
                    return;
                }
                PersonInfo.InfoBean infoBean = personInfo.getInfo();
                nickname = infoBean.getNickname();
                // An empty or missing nickname falls back to the username saved in preferences, or
                // to an empty string if none was saved. The nickname field itself keeps the empty
                // or null value.
                if (TextUtils.isEmpty(nickname)) {
                    String username = (String) SharedPreferencesUtil.getParam(mContext, "username",
                            "");
                    tv_name.setText(username);
                } else {
                    tv_name.setText(nickname);
                }
                portraitUrl = infoBean.getImg();
                // The portrait URL is handed to ImageLoader as it is, and ImageLoader loads it
                // into the round image view asynchronously.
                ImageLoader.getInstance().displayImage(portraitUrl, iv_portrait);
                // Formats with one decimal place and at least one integer digit: 12.36 shows as
                // "12.4", 0 as "0.0" and 1234 as "1234.0". The same format is used for all three
                // amounts.
                DecimalFormat df = new DecimalFormat("######0.0");
                double allIncome = infoBean.getMoney();
                tv_income_all.setText(df.format(allIncome) + "元");
                leftMoney = df.format(infoBean.getMoney2());
                // The label on the available balance adds a note of the 10 yuan minimum for
                // withdrawals.
                tv_income_available.setText(leftMoney + "元（10元起提）");
                String todayStr = infoBean.getTody_money();
                // Today's income arrives as a string. An empty or non-numeric value leaves the
                // earlier text, after the name, portrait and other amounts have been set.
                try {
                    double todayIncome = Double.parseDouble(todayStr);
                    tv_income_today.setText(df.format(todayIncome) + "元");
                } catch (NumberFormatException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley failure, whether a network error or an HTTP error status, gets the
                // same toast as an unparsable reply, and no view is changed.
                ToastUtil.showToast(mContext, getString(R.string.errorNet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // queue comes from the base fragment; the listeners above run once the request finishes.
        queue.add(request);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_user_info:
                // Carries the cached nickname and portrait URL, which are null if no reply has
                // arrived yet.
                Intent intent = new Intent(mContext, BasicInfoActivity.class);
                intent.putExtra("nickname",nickname);
                intent.putExtra("portraitUrl", portraitUrl);
                startActivity(intent);
                break;
            case R.id.ll_income_all:
                startActivity(new Intent(mContext, IncomeRecordActivity.class));
                break;
            case R.id.ll_income_available:
                // leftMoney is formatted with one decimal place, so zero shows as "0.0"
                if (TextUtils.equals(leftMoney, "0") || TextUtils.equals(leftMoney, "0.0")) {
                    ToastUtil.showToast(mContext, "您的账户没有余额");
                } else {
                    Intent in = new Intent(mContext, WithdrawActivity.class);
                    in.putExtra("leftMoney", leftMoney);
                    startActivity(in);
                }
                break;
            case R.id.rl_taskRecord:
                startActivity(new Intent(mContext, TaskRecordActivity.class));
                break;
            case R.id.rl_setting:
                startActivity(new Intent(mContext, SettingActivity.class));
                break;
            case R.id.rl_help:
                startActivity(new Intent(mContext, UserHelpActivity.class));
                break;
            case R.id.rl_keymessage:
                startActivity(new Intent(mContext, AboutKMActivity.class));
                break;
            case R.id.rl_update:
                startActivity(new Intent(mContext, UpdateActivity.class));
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(mContext, FeedBackActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁时注销广播接收者
        getActivity().unregisterReceiver(nicknameReceiver);
        // Cleared after unregistering, so the fragment no longer holds the receiver.
        nicknameReceiver = null;
    }
}
