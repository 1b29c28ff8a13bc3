/*
 * Loads the current user's withdrawal history from the server and shows it in a list. initData
 * sends one POST with the API token, the device id and the stored user id. The reply is first read
 * as plain JSON to check its status field, and only a status of 1 is parsed again with Gson into
 * records for a new WithdrawRecordAdapter. Any other status is reported as having no records.
 * Unreadable replies and Volley failures both show the network error toast.
 */
package com.calvilin.lent.maike.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.adapters.WithdrawRecordAdapter;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.entities.WithdrawRecord;
import com.calvilin.lent.maike.utils.DeviceUtil;
import com.calvilin.lent.maike.utils.GsonUtil;
import com.calvilin.lent.maike.utils.SharedPreferencesUtil;
import com.calvilin.lent.maike.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawRecordFragment extends BaseFragment {
    private ListView mListView;
    private static final String TAG = "WithdrawRecordFragment";

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the root is kept in the inherited view field and returned.
        view = inflater.inflate(R.layout.fragment_record, null);
        mListView = (ListView) view.findViewById(R.id.listview);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getWithdrawRecord();
    }

    /**
     * 获取提现记录
     */
    private void getWithdrawRecord() {
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=pay_record";
        // An empty string when no user id is stored; it is still sent.
        String userid = (String) SharedPreferencesUtil.getParam(mContext, "userid", "");
        final Map<String, String> params = new HashMap<>();
        params.put("api_token", MyApplication.getInstance().api_token);
        params.put("client_id", DeviceUtil.getIMEIDeviceId(mContext));
        params.put("userid", userid);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "提现记录：" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException when status is absent or cannot be read as a
                    // number. That case lands in the catch below rather than in the no-records
                    // branch.
                    int status = jsonObject.getInt("status");
                    // Only status 1 counts as records returned. A status of 0, or any other value,
                    // gives the no-records toast without reading info.
                    if (1 == status) {
                        // The same string is parsed twice: once by org.json to read the status,
                        // and once by Gson into the typed record list.
                        WithdrawRecord withdrawRecord = GsonUtil.jsonToBean(response, WithdrawRecord.class);
                        List<WithdrawRecord.InfoBean> records = withdrawRecord.getInfo();
                        WithdrawRecordAdapter mAdapter = new WithdrawRecordAdapter(mContext, records);
                        mListView.setAdapter(mAdapter);
                    } else {
                        // A status other than 1 is treated as an empty history rather than an
                        // error, and the list keeps whatever adapter it had.
                        ToastUtil.showToast(mContext, getString(R.string.has_no_withdraw_record));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing status shows the network error toast. The list
                    // stays as it was.
                    e.printStackTrace();
                    ToastUtil.showToast(mContext, getString(R.string.errorNet));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same toast as the JSON failure path.
                ToastUtil.showToast(mContext, getString(R.string.errorNet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Form fields for the POST body, taken from the map built above.
                return params;
            }
        };
        queue.add(request);
    }
}
