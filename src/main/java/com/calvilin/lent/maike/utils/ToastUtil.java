package com.calvilin.lent.maike.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Description:吐司
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
