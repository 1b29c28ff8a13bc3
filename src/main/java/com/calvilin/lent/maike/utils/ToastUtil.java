/*
 * Shows a short toast, reposting the call to the main looper when it is invoked from another
 * thread.
 */
package com.calvilin.lent.maike.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Description:吐司，在主线程显示，其他线程（如下载线程）调用时转到主线程
 */
public class ToastUtil {

    public static void showToast(final Context context, final String msg) {
        // On another thread, the same method is posted to the main looper, where this check passes
        // and the toast is shown.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, msg);
                }
            });
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
