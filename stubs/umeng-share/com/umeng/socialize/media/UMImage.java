/*
 * Stand-in for the share SDK (com.umeng.socialize), which no package registry serves: only the
 * members that the app calls. The picture attached to a share; the text share does not send it.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }
}
