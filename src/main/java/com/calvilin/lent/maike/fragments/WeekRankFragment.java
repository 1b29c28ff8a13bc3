/*
 * Fetches the weekly ranking from the server and shows it in a single list. initView finds the
 * list, and initData sends one POST carrying the API token and the device id. The reply is parsed
 * with Gson and becomes the data of a new RankListAdapter. Failures show a network error toast and
 * leave the list untouched.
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
import com.calvilin.lent.maike.adapters.RankListAdapter;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.entities.RankEntity;
import com.calvilin.lent.maike.utils.DeviceUtil;
import com.calvilin.lent.maike.utils.GsonUtil;
import com.calvilin.lent.maike.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekRankFragment extends BaseFragment {
    private ListView mListView;

    private static final String TAG = "WeekRankFragment";

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the root is kept in the inherited view field and returned.
        view = inflater.inflate(R.layout.fragment_week_rank, null);
        mListView = (ListView) view.findViewById(R.id.listview);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        requestData();
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // Only the token and the device id are sent; this request carries no user id.
        String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=reward7";
        final Map<String, String> params = new HashMap<>();
        params.put("api_token", MyApplication.getInstance().api_token);
        params.put("client_id", DeviceUtil.getIMEIDeviceId(mContext));

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "周排行数据：" + response);
                // No status field is checked: a reply without an info list only shows a toast. The
                // parsed list goes to a new adapter, which replaces any earlier one on each response.
                RankEntity rankEntity = GsonUtil.jsonToBean(response, RankEntity.class);
                if (rankEntity == null || rankEntity.getInfo() == null) {
                    ToastUtil.showToast(mContext, getString(R.string.errorNet));
                    return;
                }
                List<RankEntity.InfoBean> rankDatas = rankEntity.getInfo();
                // An empty info list is not an error here: it gives an empty list rather than a
                // toast.
                RankListAdapter mAdapter = new RankListAdapter(mContext, rankDatas);
                mListView.setAdapter(mAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley errors get the same toast as an unparsable reply.
                ToastUtil.showToast(mContext, getString(R.string.errorNet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the map built above, which Volley form-encodes into the POST body.
                return params;
            }
        };
        // Queued on the request queue inherited from the base fragment.
        queue.add(request);
    }


}
