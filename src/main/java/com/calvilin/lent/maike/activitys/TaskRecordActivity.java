/*
 * Loads the signed-in user's task history from the server and lists it. initData posts userid,
 * api_token and device id. It then shows a no-records toast when status is 0, or else parses the
 * reply into TaskRecord, sorts its info list and hands it to TaskRecordAdapter. The back button
 * just finishes.
 */
package com.calvilin.lent.maike.activitys;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.adapters.TaskRecordAdapter;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.entities.TaskRecord;
import com.calvilin.lent.maike.utils.DeviceUtil;
import com.calvilin.lent.maike.utils.GsonUtil;
import com.calvilin.lent.maike.utils.SharedPreferencesUtil;
import com.calvilin.lent.maike.utils.ToastUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskRecordActivity extends BaseActivity implements View.OnClickListener  {

    private static final String TAG = "TaskRecordActivity";
    private ListView mListView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_task_record);
    }

    @Override
    protected void initView() {
        findViewById(R.id.bt_back).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.lv_record);
    }

    @Override
    protected void initData() {
        // 请求用户的任务记录数据
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=task_record";
        final Map<String,String> params = new HashMap<>();
        // userid falls back to the empty string when none is stored, and that value is still sent.
        String userid = (String) SharedPreferencesUtil.getParam(mContext, "userid", "");
        params.put("userid",userid);
        Log.d(TAG, "userid:" + userid);
        params.put("api_token",MyApplication.getInstance().api_token);
        params.put("client_id",DeviceUtil.getIMEIDeviceId(mContext));
        Log.d(TAG, "client_id:" + DeviceUtil.getIMEIDeviceId(mContext));
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "任务记录返回：" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getInt throws JSONException when status is missing or not a number; the
                    // catch only logs it, which leaves the list empty.
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        ToastUtil.showToast(mContext,"暂无记录");
                    }else{
                        // 解析服务返回 json 设置adapter
                        TaskRecord taskRecord = GsonUtil.jsonToBean(s, TaskRecord.class);
                        // 对taskRecord中的list进行排序
                        List<TaskRecord.InfoBean> infoBean = taskRecord.getInfo();
                        // Collections.sort uses the natural order that TaskRecord.InfoBean defines
                        // as a Comparable, and sorts the list in place before the adapter receives
                        // it.
                        Collections.sort(infoBean);
                        TaskRecordAdapter mAdapter = new TaskRecordAdapter(mContext, infoBean);
                        mListView.setAdapter(mAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error shows a toast and leaves the list empty.
                ToastUtil.showToast(mContext,getString(R.string.errorNet));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley posts this map as the form body.
                return params;
            }
        };

        queue.add(request);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            default:
                break;
        }
    }
}
