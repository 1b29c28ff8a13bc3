/*
 * Stand-in for the share SDK (com.umeng.socialize), which no package registry serves: only the
 * members that the app calls. The platforms the invite page shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA
}
