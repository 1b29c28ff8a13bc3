/*
 * Lets the user share an app download invitation, with their userid as the invite code, through
 * the Umeng share SDK. initData reads the userid from SharedPreferences, and each share button
 * builds a ShareAction for one SHARE_MEDIA target with a title, text, target URL and the logo
 * image. umShareListener reports success, failure or cancellation with a toast naming the
 * platform, and onActivityResult forwards results to UMShareAPI so the SDK can complete shares
 * that return through another activity.
 */
package com.calvilin.lent.maike.activitys;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.utils.SharedPreferencesUtil;
import com.calvilin.lent.maike.utils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/***
 * 邀请好友界面
 */

public class InviteActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Filled in initData and read by every share method, so the share text relies on initData
     * having run first.
     */
    private String userid;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite);
    }

    @Override
    protected void initView() {
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.ib_qq).setOnClickListener(this);
        findViewById(R.id.ib_wechat).setOnClickListener(this);
        findViewById(R.id.ib_microblog).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        //取出userid
        userid = (String) SharedPreferencesUtil.getParam(mContext,"userid","");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_back:
                finish();
                break;
            case R.id.ib_qq:
                qqShare();
                break;
            case R.id.ib_wechat:
                wechatShare();
                break;
            case R.id.ib_microblog:
                microblogShare();
                break;
            default:
                break;
        }
    }

    /**
     * Shares to SHARE_MEDIA.QQ; the invite code follows the line break in the share text.
     */
    private void qqShare() {
        new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                .setCallback(umShareListener)
                .withTitle("示例科技")
                .withText("点击下载大麦客app\n" + "邀请码:" + userid)
                .withTargetUrl("http://203.0.113.10:26/android/app-keymessage-release.apk")
                .withMedia(new UMImage(this,BitmapFactory.decodeResource(getResources(),R.drawable.logo)))
                .share();
    }

    private void microblogShare() {
        // Same title, text and image as the other buttons, but targets SHARE_MEDIA.SINA and uses a
        // different target URL.
        new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
                .setCallback(umShareListener)
                .withTitle("示例科技")
                .withText("点击下载大麦客app\n" + "邀请码:" + userid)
                .withTargetUrl("http://www.baidu.com")
                .withMedia(new UMImage(this,BitmapFactory.decodeResource(getResources(),R.drawable.logo)))
                .share();
        ToastUtil.showToast(mContext,"暂未开发");
    }

    private void wechatShare() {
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener)
                .withTitle("示例科技")
                .withText("点击下载大麦客app\n" + "邀请码:" + userid)
                .withTargetUrl("http://203.0.113.10:26/android/app-keymessage-release.apk")
                .withMedia(new UMImage(this,BitmapFactory.decodeResource(getResources(),R.drawable.logo)))
                .share();
    }

    /**
     * Created along with the activity, so it exists before any share button can be pressed; each
     * toast shows the platform through its toString.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(InviteActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(InviteActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(InviteActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Umeng SDK needs this forwarding to deliver the outcome of a share made through
        // another app back to umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }
}
