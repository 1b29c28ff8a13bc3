/*
 * Collects a suggestion and a contact detail and posts them to the server as feedback. The submit
 * button checks both trimmed fields, reads the stored username, and passes all three to
 * submitFeedback, which queues a Volley POST on the inherited queue. A JSON status of 1 shows a
 * success toast and clears both inputs; any other status shows a failure toast, and a transport
 * error shows the network error message.
 */
package com.calvilin.lent.maike.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

/***
 * 意见反馈界面
 */

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FeedBackActivity";
    private EditText et_suggestion;
    private EditText et_contact;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initView() {
        findViewById(R.id.bt_back).setOnClickListener(this);
        et_suggestion = (EditText) findViewById(R.id.et_suggestion);
        et_contact = (EditText) findViewById(R.id.et_contact);
        findViewById(R.id.bt_submit).setOnClickListener(this);
    }

    /**
     * Nothing to load: the form starts empty, and the username is read only at submit time.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_submit:
                // Trimmed so that input made only of whitespace counts as empty.
                String suggestion = et_suggestion.getText().toString().trim();
                String contact = et_contact.getText().toString().trim();
                // The suggestion is checked before the contact, so when both are empty only the
                // missing-feedback toast appears.
                if(TextUtils.isEmpty(suggestion)){
                    ToastUtil.showToast(mContext,getString(R.string.empty_feedback));
                }else if(TextUtils.isEmpty(contact)){
                    ToastUtil.showToast(mContext,getString(R.string.empty_contact));
                }else{
                    // Read from SharedPreferences at submit time, because this screen keeps no
                    // field for it.
                    String username = (String) SharedPreferencesUtil.getParam(mContext,"username","");
                    submitFeedback(username,suggestion,contact);
                }
                break;
            default:
                break;
        }
    }

    //提交反馈
    private void submitFeedback(String username,String suggestion,String contact) {
        // Final so the anonymous getParams override can return it; Volley encodes these pairs,
        // together with the shared api_token and device id, as the POST form body.
        final Map<String,String> params = new HashMap<>();
        params.put("username",username);
        params.put("content",suggestion);
        params.put("contact",contact);
        params.put("api_token", MyApplication.getInstance().api_token);
        params.put("client_id", DeviceUtil.getIMEIDeviceId(mContext));
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=sent_message";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG,"意见反馈：" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    int status = object.getInt("status");
                    // Inputs are cleared only on success, so after a failure the user can resubmit
                    // without retyping.
                    if(1 == status){
                        ToastUtil.showToast(mContext,getString(R.string.feedback_success));
                        et_suggestion.setText("");
                        et_contact.setText("");
                    }else{
                        ToastUtil.showToast(mContext,getString(R.string.feedback_failed));
                    }
                } catch (JSONException e) {
                    // Unparseable replies are only logged; no toast is shown and the inputs keep
                    // their text.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Covers connection failures, timeouts and non-2xx responses.
                ToastUtil.showToast(mContext,getString(R.string.NET_ERROR));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        queue.add(request);
    }
}
