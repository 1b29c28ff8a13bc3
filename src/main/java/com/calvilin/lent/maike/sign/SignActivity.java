/*
 * Daily sign-in screen. The sign button posts the stored userid, the app token and the device id
 * to the sign endpoint through the inherited Volley queue, then toasts the server's msg whatever
 * the status. A network error toasts a generic message; a reply that is not JSON or has no msg is
 * only logged.
 */
package com.calvilin.lent.maike.sign;

import android.os.Bundle;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.activitys.BaseActivity;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.utils.DeviceUtil;
import com.calvilin.lent.maike.utils.SharedPreferencesUtil;
import com.calvilin.lent.maike.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:每日签到界面
 */
public class SignActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sign);
    }

    @Override
    protected void initView() {
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.bt_sign).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // The back and sign buttons share this handler, which switches on the view id.
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_sign:
                sign();
                break;
        }
    }

    //签到，显示服务器返回的消息
    private void sign() {
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=sign";
        final Map<String, String> params = new HashMap<>();
        // Uses the userid saved by LoginActivity; if no login has stored one, an empty string is
        // sent.
        params.put("userid", (String) SharedPreferencesUtil.getParam(mContext, "userid", ""));
        params.put("api_token", MyApplication.getInstance().api_token);
        params.put("client_id", DeviceUtil.getIMEIDeviceId(mContext));
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    ToastUtil.showToast(mContext, new JSONObject(s).getString("msg"));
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
                // Volley form-encodes this map as the POST body.
                return params;
            }
        };
        // The request runs asynchronously, and Volley delivers the callbacks on the main thread,
        // so they can show toasts directly.
        queue.add(request);
    }
}
