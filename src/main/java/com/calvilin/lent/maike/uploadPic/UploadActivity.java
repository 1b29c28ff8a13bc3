/*
 * Screenshot submission screen. The user picks an image, which is previewed; submit then uploads
 * the file on a background thread to the commit endpoint, with type, nid and catid from the
 * launching intent plus the stored username and device id in the query string. The result is
 * handled on the UI thread: status 1 broadcasts registerFinish and closes the screen, and a reply
 * that cannot be parsed shows the network error message.
 */
package com.calvilin.lent.maike.uploadPic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.activitys.BaseActivity;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.utils.AvaUtil;
import com.calvilin.lent.maike.utils.CameraUtil;
import com.calvilin.lent.maike.utils.DeviceUtil;
import com.calvilin.lent.maike.utils.SharedPreferencesUtil;
import com.calvilin.lent.maike.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

/**
 * Description:下载注册任务提交注册截图
 */
public class UploadActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_PICK_PHOTO = 1;//选择截图

    private ImageView iv_pic;
    private File mPicFile;//选中的截图

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_upload);
    }

    @Override
    protected void initView() {
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.bt_select).setOnClickListener(this);
        findViewById(R.id.bt_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_select:
                // The picked image comes back through onActivityResult under this request code.
                CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_PHOTO);
                break;
            case R.id.bt_submit:
                // Until a picture has been picked, submit only shows a warning.
                if (mPicFile == null) {
                    ToastUtil.showToast(mContext, getString(R.string.empty_picture));
                } else {
                    uploadPic();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // CameraUtil turns the picked Uri into a file path; a new pick replaces any earlier
            // one.
            mPicFile = new File(CameraUtil.getImagePathFromUri(this, data.getData()));
            ImageLoader.getInstance().displayImage(Uri.fromFile(mPicFile).toString(), iv_pic);
        }
    }

    /**
     * 上传截图，任务的字段放在url参数里
     */
    private void uploadPic() {
        Intent intent = getIntent();
        // type, nid and catid are appended without encoding, while username and device id go
        // through Uri.encode. A missing extra appears in the URL as the text null.
        final String url = MyApplication.getInstance().baseUrl + "index.php?m=member&c=app&a=commit"
                + "&type=" + intent.getStringExtra("type")
                + "&nid=" + intent.getStringExtra("nid")
                + "&catid=" + intent.getStringExtra("catid")
                + "&username=" + Uri.encode((String) SharedPreferencesUtil.getParam(mContext, "username", ""))
                + "&imei=" + Uri.encode(DeviceUtil.getIMEIDeviceId(mContext));
        // AvaUtil.uploadFile returns its result synchronously, so it runs off the main thread, and
        // the toast and finish are posted back with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                final String result = AvaUtil.uploadFile(mPicFile, url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(result);
                    }
                });
            }
        }.start();
    }

    private void showResult(String result) {
        try {
            // A null or non-JSON result throws here and falls to the catch. If msg is present but
            // status is missing, msg is shown and then the network error as well.
            JSONObject object = new JSONObject(result);
            ToastUtil.showToast(mContext, object.getString("msg"));
            if (1 == object.getInt("status")) {
                //关闭任务详情页
                sendBroadcast(new Intent("registerFinish"));
                finish();
            }
        } catch (Exception e) {
            //上传失败时 result 为 null
            ToastUtil.showToast(mContext, getString(R.string.errorNet));
        }
    }
}
