/*
 * Sets the alpha of the whole activity window, for example 0.5f to dim it behind a popup and 1f to
 * restore it.
 */
package com.calvilin.lent.maike.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Description:设置界面背景透明度，弹窗时变暗
 */
public class BackgroundUtil {

    public static void backgroundAlpha(float alpha, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
