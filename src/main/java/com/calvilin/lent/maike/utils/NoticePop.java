/*
 * Shows a centred message popup over a dimmed activity, closed by its confirm button or by a touch
 * outside. The constructor stores the activity and anchor view in static fields, and the static
 * showMessagePop reads them. An instance must therefore be created before any call, and the most
 * recently constructed instance determines where popups appear.
 */
package com.calvilin.lent.maike.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvilin.lent.maike.R;

/**
 * Description:在 parent 上方弹出提示消息，点确定关闭
 */
public class NoticePop {
    private static Activity mActivity;
    private static View mParent;

    public NoticePop(Activity activity, View parent) {
        mActivity = activity;
        mParent = parent;
    }

    public static void showMessagePop(String message) {
        View view = View.inflate(mActivity, R.layout.pop_notice, null);
        ((TextView) view.findViewById(R.id.tv_message)).setText(message);
        final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Outside-touch dismissal needs a background drawable; a transparent one keeps the
        // layout's own look.
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popWindow.showAtLocation(mParent, Gravity.CENTER, 0, 0);
        // Dimming happens after showing. The dismiss listener restores alpha 1 however the popup
        // is closed.
        BackgroundUtil.backgroundAlpha(0.5f, mActivity);
        // Copied to a local variable so the restore targets this activity, even if a later
        // constructor call replaces mActivity.
        final Activity activity = mActivity;
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BackgroundUtil.backgroundAlpha(1f, activity);
            }
        });
        view.findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
    }
}
