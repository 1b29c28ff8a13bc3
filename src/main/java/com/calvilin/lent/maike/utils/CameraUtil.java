/*
 * Builds intents for the system camera, gallery picker and crop activity, and maps image Uris back
 * to file paths. A caller gets a fresh file Uri from getOutputMediaFileUri and passes it as the
 * output target to captureImage or cropImage. It then reads the image from that file after
 * onActivityResult, because these intents ask for file output rather than data returned in the
 * result intent.
 */
package com.calvilin.lent.maike.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Description:拍照、选图、裁剪
 */
public class CameraUtil {

    /**
     * 生成一个新的jpg文件的Uri，用于保存拍照或裁剪结果
     */
    public static Uri getOutputMediaFileUri(Context context, int type) {
        // Uses the app-specific external pictures directory. mkdirs makes sure it exists before
        // the camera or cropper writes into it.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The time in milliseconds plus type keeps names distinct, for example IMG_<millis>_2.jpg
        // for type 2.
        return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + "_" + type + ".jpg"));
    }

    /**
     * 调用系统相机拍照，照片保存到 uri
     */
    public static void captureImage(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full image to uri, so the result intent
        // need not carry any data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 从相册选择图片
     */
    public static void pickImageSimple(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 调用系统裁剪，结果保存到 outUri
     */
    public static void cropImage(Activity activity, Uri inUri, Uri outUri, int requestCode,
                                 int aspectX, int aspectY, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // Setting return-data to false makes the cropper write to outUri instead of returning a
        // bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 由图片Uri得到文件路径，支持 file: 和 content:
     */
    public static String getImagePathFromUri(Context context, Uri uri) {
        // A file: Uri already holds the path. Any other scheme is looked up through the DATA
        // column, which gives null when the query returns no cursor or no row.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
