/*
 * Stand-in for the share SDK (com.umeng.socialize), which no package registry serves: only the
 * members that the app calls. The callback that a share reports to.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
