/*
 * Lists four payout methods and opens the withdrawal details screen for the one tapped. All four
 * rows share one click handler. The handler tags the intent with a type label for the chosen
 * method and adds the balance read from the hosting WithdrawActivity, so this fragment only works
 * inside that activity.
 */
package com.calvilin.lent.maike.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.activitys.WithdrawActivity;
import com.calvilin.lent.maike.activitys.WithdrawDetailsActivity;

public class WithdrawFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rl_zhifubao;
    private RelativeLayout rl_wechat;
    private RelativeLayout rl_phone;
    private RelativeLayout rl_card;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_withdraw, null);
        rl_zhifubao = (RelativeLayout) view.findViewById(R.id.rl_zhifubao);
        rl_wechat = (RelativeLayout) view.findViewById(R.id.rl_wechat);
        rl_phone = (RelativeLayout) view.findViewById(R.id.rl_phone);
        rl_card = (RelativeLayout) view.findViewById(R.id.rl_card);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only these four rows get this listener, so every click that reaches onClick matches one
        // of its cases.
        rl_zhifubao.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_card.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Built before the switch, so each case only adds its own text label under "type".
        Intent intent = new Intent(mContext, WithdrawDetailsActivity.class);
        switch (view.getId()) {
            case R.id.rl_zhifubao:
                intent.putExtra("type", "支付宝");
                break;
            case R.id.rl_wechat:
                intent.putExtra("type", "微信");
                break;
            case R.id.rl_phone:
                intent.putExtra("type", "手机充值");
                break;
            case R.id.rl_card:
                intent.putExtra("type", "银行卡转账");
                break;
        }
        // The cast requires the host to be a WithdrawActivity; any other host throws
        // ClassCastException. The balance is read at click time, so it is whatever that activity
        // holds at that moment.
        String leftMoney = ((WithdrawActivity)getActivity()).leftMoney;
        intent.putExtra("leftMoney",leftMoney);
        startActivity(intent);
    }
}
