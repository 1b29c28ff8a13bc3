/*
 * Stand-in for the share SDK (com.umeng.socialize), which no package registry serves: only the
 * members that the app calls. Shares here finish inside share(), so no activity result is pending.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
