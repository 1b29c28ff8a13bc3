/*
 * Shows an enlarged portrait and lets the user replace it with a camera photo or a gallery image,
 * cropped and then uploaded. The image comes from the portraitUrl extra. Tapping change opens a
 * bottom popup, which leads to takePhoto or selectPhoto. Each external activity reports back
 * through onActivityResult, keyed by request code: capture or pick launches the crop, and a
 * finished crop is displayed and then sent to the server on a worker thread. mNewPhotoUri carries
 * the pending output location between these steps and survives recreation through the saved
 * instance state.
 */
package com.calvilin.lent.maike.activitys;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.utils.AvaUtil;
import com.calvilin.lent.maike.utils.BackgroundUtil;
import com.calvilin.lent.maike.utils.CameraUtil;
import com.calvilin.lent.maike.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.io.File;

/**
 * Description:个人中心更多里点击头像，放大头像页面
 */
public class PortraitActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "PortraitActivity";

    /**
     * Shows the remote portrait first and, after a successful crop, the local cropped file.
     */
    private ImageView iv_portrait;

    /**
     * 请求码
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 1;//拍照
    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 2;//选择图片

    /**
     * 拍照选择照片裁剪方式
     */
    private static final int REQUEST_CODE_CROP_PHOTO = 3;// 裁剪

    /**
     * 最后获取的照片URI
     */
    private Uri mNewPhotoUri;
    /**
     * File behind the crop output URI. It is set when the crop is launched and again when it
     * returns, and the upload thread reads it.
     */
    private File mCurrentFile;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activty_portrait);
        if (savedInstanceState != null) {//拍照、裁剪时页面被系统回收重建，取回输出路径
            // The key must match the one written in onSaveInstanceState, or the pending camera or
            // crop output is lost after recreation.
            mNewPhotoUri = savedInstanceState.getParcelable("mNewPhotoUri");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//动态权限适配
            // Only runs on API 23 and up, and again on each creation of this activity; request
            // code 1 is passed with the permission request.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pending output URI so that onActivityResult can still find the camera or crop
        // output if the activity is rebuilt while the external app is in front.
        outState.putParcelable("mNewPhotoUri", mNewPhotoUri);
    }

    @Override
    protected void initView() {
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.ib_change).setOnClickListener(this);
        iv_portrait = (ImageView) findViewById(R.id.iv_portrait);
    }

    @Override
    protected void initData() {
        String portraitUrl = getIntent().getStringExtra("portraitUrl");
        // The caller supplies the image URL in the portraitUrl extra.
        ImageLoader.getInstance().displayImage(portraitUrl,iv_portrait);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_back:
                finish();
                break;
            case R.id.ib_change:
                showPop();
                break;
            default:
                break;
        }
    }

    /**
     * 显示修改头像的弹窗
     */
    private void showPop() {
        View view = View.inflate(mContext, R.layout.pop_change_photo, null);
        TextView tv_take = (TextView) view.findViewById(R.id.tv_take);
        TextView tv_select = (TextView) view.findViewById(R.id.tv_select);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);

        // The popup fills the screen width, is as tall as its content and is anchored to the
        // bottom of the root layout.
        final PopupWindow popWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // With a background drawable set, an outside touch dismisses the popup, which then
        // restores the dim through the dismiss listener.
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popWindow.showAtLocation((View) findViewById(R.id.ll_rootview), Gravity.BOTTOM, 0, 0);
        // Dims the page to half opacity. The dismiss listener below sets it back to 1, whether the
        // popup closes by take, select, cancel or an outside touch.
        BackgroundUtil.backgroundAlpha(0.5f, PortraitActivity.this);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BackgroundUtil.backgroundAlpha(1f, PortraitActivity.this);
            }
        });
        tv_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
                popWindow.dismiss();
            }
        });

        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPhoto();
                popWindow.dismiss();
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });
    }

    /**
     * 调用系统相机拍照
     */
    public void takePhoto() {
        // 跳转到系统照相机
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(getApplication(), 1);
        // The output URI is kept in the field because the camera result is read back from
        // mNewPhotoUri and not from the returned intent.
        CameraUtil.captureImage(PortraitActivity.this, mNewPhotoUri,
                REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    /**
     * 从相册中选择照片
     */
    public void selectPhoto() {
        CameraUtil.pickImageSimple(PortraitActivity.this,
                REQUEST_CODE_PICK_CROP_PHOTO);
    }

    /**
     * 结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code; a result other than RESULT_OK in any branch does
        // nothing.
        if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) {
            //拍照回调
            if (resultCode == RESULT_OK) {
                if (mNewPhotoUri != null) {
                    // The photo's URI is held as the crop input before the field is pointed at a
                    // new file for the crop output.
                    Uri sourceUri = mNewPhotoUri;
                    // 如果拍照成功，重新获取一个输出路径用于保存裁剪结果
                    mNewPhotoUri = CameraUtil.getOutputMediaFileUri(PortraitActivity.this, 1);
                    mCurrentFile = new File(mNewPhotoUri.getPath());
                    CameraUtil.cropImage(PortraitActivity.this, sourceUri, mNewPhotoUri,
                            REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
                }else {
                    ToastUtil.showToast(this, getString(R.string.fail_takephoto));
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_CROP_PHOTO) {
            //选择照片回调
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    // Turns the gallery content URI into a file path and then a file URI, so the
                    // crop gets the same kind of source as in the camera branch.
                    Uri sourceUri = Uri.fromFile(new File(CameraUtil.getImagePathFromUri(this, data.getData())));
                    mNewPhotoUri = CameraUtil.getOutputMediaFileUri(PortraitActivity.this, 1);
                    mCurrentFile = new File(mNewPhotoUri.getPath());
                    CameraUtil.cropImage(PortraitActivity.this, sourceUri, mNewPhotoUri,
                            REQUEST_CODE_CROP_PHOTO, 1, 1, 300, 300);
                } else {
                    ToastUtil.showToast(this, getString(R.string.fail_selectphoto));
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (mNewPhotoUri != null) {
                    // The file is recomputed from the URI because mCurrentFile is not saved in the
                    // instance state, unlike mNewPhotoUri.
                    mCurrentFile = new File(mNewPhotoUri.getPath());
                    ImageLoader.getInstance().displayImage(mNewPhotoUri.toString(), iv_portrait);
                    // Uploads only after a successful crop, sending the same file that was just
                    // displayed.
                    uploadPortrait();
                } else {
                    ToastUtil.showToast(PortraitActivity.this, getString(R.string.fail_clipphoto));
                }
            }
        }

    }

    /**
     * 上传用户头像到服务器
     */
    private void uploadPortrait() {
        // Upload endpoint on the application's base URL.
        final String url = MyApplication.getInstance().baseUrl+"phpsso_server/index.php?m=phpsso&c=app&a=img_ava";

        new Thread(){
            @Override
            public void run() {
                super.run();
                // uploadFile blocks, so it runs on this worker thread and not on the main thread.
                String result = AvaUtil.uploadFile(mCurrentFile, url);
                Log.d(TAG, "上传头像返回："+result);
                try {
                    JSONObject object = new JSONObject(result);
                    // A status of 1 counts as success and shows nothing; any other status shows
                    // the server's msg text.
                    if (1 != object.getInt("status")) {
                        ToastUtil.showToast(mContext, object.getString("msg"));
                    }
                } catch (Exception e) {
                    //上传失败时 result 为 null
                    ToastUtil.showToast(mContext, getString(R.string.errorNet));
                }
            }
        }.start();
    }
}
