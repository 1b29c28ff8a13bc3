/*
 * Shows the user's avatar and nickname and lets them view the avatar at full size, change the
 * nickname or change the password. initData takes the nickname and avatar URL from the launching
 * Intent and falls back to the stored username when no nickname came in. Both edit flows open a
 * centered PopupWindow that dims the screen, check the input on the confirm button, close the
 * popup, and only then post a form through the inherited Volley queue. A JSON status of 1 counts
 * as success; a nickname change also updates the label and sends a broadcast carrying the new
 * name.
 */
package com.calvilin.lent.maike.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.utils.BackgroundUtil;
import com.calvilin.lent.maike.utils.DeviceUtil;
import com.calvilin.lent.maike.utils.SharedPreferencesUtil;
import com.calvilin.lent.maike.utils.ToastUtil;
import com.calvilin.lent.maike.views.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本资料界面
 */

public class BasicInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BasicInfoActivity";
    private RoundImageView iv_portrait;
    /**
     * Kept from initData so the avatar click can pass the same URL on to PortraitActivity; it is
     * null when the launching Intent had no such extra.
     */
    private String portraitUrl;
    private TextView tv_nickName;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_basic_info);
    }

    @Override
    protected void initView() {
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.rl_portrait).setOnClickListener(this);
        findViewById(R.id.ll_nickName).setOnClickListener(this);
        findViewById(R.id.ll_password).setOnClickListener(this);
        // initData and the nickname response both write to tv_nickName, so these lookups must run
        // before either of them.
        iv_portrait = (RoundImageView) findViewById(R.id.iv_portrait);
        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
    }

    @Override
    protected void initData() {
        //接收传递过来的头像和昵称
        Intent intent = getIntent();
        String nickname = intent.getStringExtra("nickname");
        // TextUtils.isEmpty treats a missing extra (null) and an empty one alike, so either case
        // falls back to the username saved in SharedPreferences.
        if(TextUtils.isEmpty(nickname)){
            String username = (String) SharedPreferencesUtil.getParam(mContext,"username","");
            tv_nickName.setText(username);
        }else{
            tv_nickName.setText(nickname);
        }
        portraitUrl = intent.getStringExtra("portraitUrl");
        // Loads the image asynchronously into the round view; the same URL is reused when the
        // full-size view is opened.
        ImageLoader.getInstance().displayImage(portraitUrl,iv_portrait);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_back:
                finish();
                break;
            case R.id.rl_portrait: //点击图片显示大图
                Intent intent = new Intent(mContext,PortraitActivity.class);
                intent.putExtra("portraitUrl",portraitUrl);
                startActivity(intent);
                break;
            case R.id.ll_nickName: //修改昵称
                showChangeNamePop();
                break;
            case R.id.ll_password: //修改密码
                showChangePwPop();
                break;
            default:
                break;
        }
    }

    //修改昵称
    private void showChangeNamePop() {
        // Inflated without a parent because the PopupWindow becomes its container.
        View view = View.inflate(mContext,R.layout.pop_change_name,null);
        final EditText et_nickname = (EditText) view.findViewById(R.id.et_nickname);
        Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
        Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
        // The last argument makes the popup focusable, so its EditText can take keyboard input.
        final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        //必须设置pop背景 这样back键和点击pop外面才能关闭它
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Anchored on the root layout, so it appears centered over the whole screen whichever row
        // was tapped.
        popWindow.showAtLocation((View) findViewById(R.id.ll_rootview), Gravity.CENTER, 0, 0);
        // Dims the activity while the popup is up; the dismiss listener below passes 1.0f back, so
        // cancel, confirm, back and outside touches all undo the dimming.
        BackgroundUtil.backgroundAlpha(0.5f, this);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BackgroundUtil.backgroundAlpha(1.0f, BasicInfoActivity.this);
            }
        });
        //点击取消
        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });
        //点击确定
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so input made only of spaces is rejected as empty and surrounding
                // spaces never reach the server.
                final String nickName = et_nickname.getText().toString().trim();
                if(TextUtils.isEmpty(nickName)){
                    ToastUtil.showToast(mContext,getString(R.string.empty_nickname));
                }else {
                    // The popup closes before the request is queued; if the server refuses, the
                    // user must reopen it and retype the name.
                    popWindow.dismiss();
                    //向服务端发送修改的昵称
                    sendNicknameToServer(nickName);
                }
            }
        });


    }

    //向服务端发送修改的昵称
    private void sendNicknameToServer(final String nickName) {
        //url
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=edit_nickname";
        //userid
        final String userid = (String) SharedPreferencesUtil.getParam(mContext,"userid","");
        // Final so the anonymous request subclass can return it from getParams; Volley sends these
        // pairs as the form-encoded POST body.
        final Map<String, String> params = new HashMap<>();
        params.put("userid",userid);
        params.put("nickname",nickName);
        params.put("api_token",MyApplication.getInstance().api_token);
        // Both requests on this screen carry the app-wide api_token and a device id from
        // DeviceUtil alongside the user fields.
        params.put("client_id",DeviceUtil.getIMEIDeviceId(mContext));
        //Request请求
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG,"修改昵称：" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // getInt throws JSONException when status is missing or not numeric, which
                    // lands in the catch below without any toast.
                    int status = object.getInt("status");
                    //修改成功
                    if(1 == status){
                        //改变UI,使用sendBroadcast
                        tv_nickName.setText(nickName);
                        //发送广播
                        Intent intent = new Intent();
                        intent.putExtra("nickname",nickName);
                        intent.setAction("nickname_change");
                        // Action nickname_change with extra nickname carries the new name to any
                        // receiver registered for that action.
                        sendBroadcast(intent);

                        ToastUtil.showToast(mContext,getString(R.string.success_change));
                    }else{
                        ToastUtil.showToast(mContext,getString(R.string.fail_change_nickname));
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the user sees no message and the label
                    // keeps its old text.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Connection failures, timeouts and non-2xx HTTP responses all arrive here.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //处理异常
                ToastUtil.showToast(mContext,getString(R.string.errorNet));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this while building the body after the request is queued, so it
                // returns the map filled above.
                return params;
            }
        };
        //加入队列
        queue.add(request);

    }

    //修改密码
    private void showChangePwPop() {
        View view = View.inflate(mContext,R.layout.pop_change_pw,null);
        final EditText et_password = (EditText) view.findViewById(R.id.et_password);
        final EditText et_newpassword = (EditText) view.findViewById(R.id.et_new_pw);
        final EditText et_confirmNew = (EditText) view.findViewById(R.id.et_new_again);
        Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
        Button bt_sure = (Button) view.findViewById(R.id.bt_sure);
        final PopupWindow popWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        //必须设置pop背景 这样back键和点击pop外面才能关闭它
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popWindow.showAtLocation((View) findViewById(R.id.ll_rootview), Gravity.CENTER, 0, 0);
        BackgroundUtil.backgroundAlpha(0.5f, this);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BackgroundUtil.backgroundAlpha(1.0f, BasicInfoActivity.this);
            }
        });
        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = et_password.getText().toString().trim();
                String newPassword = et_newpassword.getText().toString().trim();
                String confirmNewPw = et_confirmNew.getText().toString().trim();
                // All three fields are trimmed and required; the current password is not checked
                // here, only by the server.
                if(TextUtils.isEmpty(password) || TextUtils.isEmpty(newPassword)
                        || TextUtils.isEmpty(confirmNewPw)){
                    ToastUtil.showToast(mContext,getString(R.string.empty_content));
                }else if(!TextUtils.equals(newPassword,confirmNewPw)){
                    ToastUtil.showToast(mContext,getString(R.string.differ_newpw));
                }else{
                    popWindow.dismiss();
                    // The userid is read from SharedPreferences at confirm time rather than kept
                    // in a field.
                    String userid = (String) SharedPreferencesUtil.getParam(mContext,"userid","");
                    sendPasswordToServer(userid,password,newPassword);

                }
            }
        });

    }

    //向服务器端发送密码数据
    private void sendPasswordToServer(String userid, String password, String newPassword) {
        //url
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=edit_password";
        // Same form layout as the nickname request: token, device id and userid, plus the current
        // and new password; the confirmation copy never leaves the device.
        final Map<String ,String> params = new HashMap<>();
        params.put("api_token",MyApplication.getInstance().api_token);
        params.put("client_id",DeviceUtil.getIMEIDeviceId(mContext));
        params.put("userid",userid);
        params.put("password",password);
        params.put("newpassword",newPassword);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int status = object.getInt("status");
                    // Only status 1 is success; any other number leads to the same failure toast.
                    if(1 == status){
                        ToastUtil.showToast(mContext,getString(R.string.success_change));
                    }else{
                        ToastUtil.showToast(mContext,getString(R.string.fail_change_password));
                    }
                } catch (JSONException e) {
                    // As with the nickname reply, unparseable JSON is logged without telling the
                    // user.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(mContext,getString(R.string.errorNet));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        //添加到队列
        queue.add(request);
    }
}
