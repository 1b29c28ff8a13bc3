/*
 * Lists the user's accumulated income records fetched from the server. initData posts the stored
 * userid with the api_token and device id through the inherited Volley queue, and the reply's
 * status decides between a no-records toast and building the list. Records are parsed into
 * IncomeRecords with GsonUtil, sorted in place by the natural order of InfoBean, and shown through
 * IncomeRecordAdapter. The back button only finishes the activity.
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
import com.calvilin.lent.maike.adapters.IncomeRecordAdapter;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.entities.IncomeRecords;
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

/***
 * 累计收益记录界面
 */

public class IncomeRecordActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "IncomeRecordActivity";
    private ListView mListView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_income_record);
    }

    @Override
    protected void initView() {

        // Bound in initView so the response callback queued in initData can set its adapter.
        mListView = (ListView) findViewById(R.id.listview);
        findViewById(R.id.bt_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=total_money";
        String userid = (String) SharedPreferencesUtil.getParam(mContext,"userid","");
        final Map<String, String> params = new HashMap<>();
        params.put("api_token",MyApplication.getInstance().api_token);
        params.put("client_id",DeviceUtil.getIMEIDeviceId(mContext));
        params.put("userid",userid);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG,"累计收益："+s);
                try {
                    JSONObject object = new JSONObject(s);
                    int status = object.getInt("status");
                    // Only status 0 means no records; any other value is treated as data, and the
                    // whole raw string is then parsed again as IncomeRecords.
                    if(status == 0){  //暂无记录
                        ToastUtil.showToast(mContext,"暂无记录");
                    }
                    else{  //有记录
                        // Parses the full reply string, not the JSONObject above, which serves
                        // only to read status.
                        IncomeRecords incomeRecords = GsonUtil.jsonToBean(s,IncomeRecords.class);
                        List<IncomeRecords.InfoBean> records = incomeRecords.getInfo();
                        // Sorting requires InfoBean to be Comparable; the order follows its
                        // compareTo, and the list is sorted in place before the adapter receives
                        // it.
                        Collections.sort(records);
                        // A fresh adapter is built for each response, replacing the list contents
                        // rather than appending to them.
                        IncomeRecordAdapter mAdapter = new IncomeRecordAdapter(mContext,records);
                        mListView.setAdapter(mAdapter);
                    }

                } catch (JSONException e) {
                    // A parse failure shows the network error toast, and the list stays empty.
                    e.printStackTrace();
                    ToastUtil.showToast(mContext,getString(R.string.errorNet));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport failures show the same message that a parse failure does.
                ToastUtil.showToast(mContext,getString(R.string.errorNet));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        queue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_back:
                finish();
                break;
            default:
                break;
        }
    }
}
