/*
 * Sets up one withdrawal form for the method named in the launching intent and submits it.
 * initData reads the "type" and "leftMoney" extras, shows the balance with a yuan suffix, and sets
 * the title, account label and hint for that method. The confirm button then branches on the same
 * type field. Only the WeChat branch sends anything: it posts the trimmed amount and account,
 * together with the stored user identity, to the server and shows the result as a toast. The
 * Alipay, phone top-up and bank transfer branches only toast that the feature is not developed
 * yet.
 */
package com.calvilin.lent.maike.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.utils.DeviceUtil;
import com.calvilin.lent.maike.utils.SharedPreferencesUtil;
import com.calvilin.lent.maike.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 提现详情页
 */

public class WithdrawDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "WithdrawDetailsActivity";
    private TextView tv_title;
    private TextView tv_type;
    private TextView tv_amount;
    /**
     * Withdrawal method label from the intent, compared as an exact Chinese string in both
     * initData and onClick; it must equal one of the four labels for either switch to match.
     */
    private String type;
    /**
     * Balance string from the intent, used here only for display.
     */
    private String leftMoney;
    private EditText et_account;
    private EditText et_amount;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_withdraw_details);
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        et_account = (EditText) findViewById(R.id.et_account);
        et_amount = (EditText) findViewById(R.id.et_amount);

        findViewById(R.id.bt_sure).setOnClickListener(this);
        findViewById(R.id.bt_back).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        leftMoney = intent.getStringExtra("leftMoney");
        tv_amount.setText(leftMoney + "元");
        // A type that matches no case leaves the layout's own title, label and hint in place.
        switch (type) {
            case "支付宝":
                tv_title.setText("支付宝提现");
                tv_type.setText("支付宝账号");
                et_account.setHint("请输入支付宝账号");
                break;
            case "微信":
                tv_title.setText("微信提现");
                tv_type.setText("微信账号");
                et_account.setHint("请输入微信账号");
                break;
            case "手机充值":
                tv_title.setText("手机充值");
                tv_type.setText("手机号码");
                et_account.setHint("请输入手机号码");
                break;
            case "银行卡转账":
                tv_title.setText("银行卡转账");
                tv_type.setText("银行卡号");
                et_account.setHint("请输入银行卡账号");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_sure:
                switch (type) {
                    case "支付宝":
                        ToastUtil.showToast(mContext, "暂未开发");
                        break;
                    case "微信":
                        String amount = et_amount.getText().toString().trim();
                        String account_to = et_account.getText().toString().trim();
                        // Both fields must be non-empty after trimming; a blank or whitespace-only
                        // entry in either one shows the fill-in prompt instead of sending a
                        // request.
                        if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(account_to)) {

                            wechatWithdraw(amount, account_to);

                        } else
                            ToastUtil.showToast(mContext, "请填写提现信息");
                        break;
                    case "手机充值":
                        ToastUtil.showToast(mContext, "暂未开发");
                        break;
                    case "银行卡转账":
                        ToastUtil.showToast(mContext, "暂未开发");
                        break;
                }
                break;
        }
    }

    private void wechatWithdraw(final String amount, final String account_to) {
        // Builds the form fields for the withdrawal POST: the token and device id identify the
        // client, and username and userid come from saved preferences, defaulting to empty strings
        // when they were never stored.
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=applay_pay";
        String username = (String) SharedPreferencesUtil.getParam(mContext, "username", "");
        String userid = (String) SharedPreferencesUtil.getParam(mContext, "userid", "");
        final Map<String, String> params = new HashMap<>();
        params.put("api_token", MyApplication.getInstance().api_token);
        params.put("client_id", DeviceUtil.getIMEIDeviceId(mContext));
        params.put("username", username);
        params.put("userid", userid);
        params.put("account_to", account_to);
        params.put("amount", amount);
        // The map is final so the anonymous request subclass can return it from getParams, which
        // Volley sends as the form-encoded POST body.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "微信提现返回：" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    // Status 1 counts as success and shows a fixed message; any other status shows
                    // the server's msg text, so {"status":0,"msg":"..."} displays that msg.
                    if (1 == status) {
                        ToastUtil.showToast(mContext, "提现成功");
                    } else {
                        ToastUtil.showToast(mContext, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(mContext, getString(R.string.errorNet));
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
}
