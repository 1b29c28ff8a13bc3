/*
 * Login screen: reads the username and password, and if neither is blank after trimming, posts
 * them with the app token and device id to the login endpoint through the inherited Volley queue.
 * On status 1 it stores the username and the returned userid in SharedPreferences, opens
 * MainActivity and closes itself; otherwise it toasts the server's msg. A network error toasts a
 * generic message, and a reply that is not valid JSON is only logged.
 */
package com.calvilin.lent.maike.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
 * Description:登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_username;
    private EditText et_password;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        // Both buttons share onClick, which switches on the view id.
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.bt_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_login:
                String username = et_username.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                // Input is trimmed first, so a field holding only spaces counts as empty and no
                // request is sent.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(mContext, getString(R.string.empty_login));
                } else {
                    login(username, password);
                }
                break;
        }
    }

    /**
     * username is final so the response callback can store it after the request returns.
     */
    private void login(final String username, String password) {
        // baseUrl ends with a slash, so the path is appended directly.
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=login";
        final Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("api_token", MyApplication.getInstance().api_token);
        params.put("client_id", DeviceUtil.getIMEIDeviceId(mContext));
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (1 == object.getInt("status")) {
                        //保存登录的用户，进入主界面
                        SharedPreferencesUtil.setParam(mContext, "username", username);
                        // userid is read from the info object, and SignActivity later sends this
                        // stored value. If info or userid is missing, the JSONException skips
                        // navigation, but the username has already been saved.
                        SharedPreferencesUtil.setParam(mContext, "userid", object.getJSONObject("info").getString("userid"));
                        startActivity(new Intent(mContext, MainActivity.class));
                        // Finishing removes login from the back stack, so pressing back in the
                        // main screen does not return here.
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, object.getString("msg"));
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
                // Volley calls getParams to form-encode this map as the POST body.
                return params;
            }
        };
        queue.add(request);
    }
}
