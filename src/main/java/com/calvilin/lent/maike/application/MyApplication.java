/*
 * Process-wide singleton set in onCreate. It holds the server base URL and token read from string
 * resources, the download and cache directories, and the activities registered by screens. It also
 * initialises ImageLoader, which must happen before any displayImage call.
 */
package com.calvilin.lent.maike.application;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.calvilin.lent.maike.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:全局Application，保存服务器地址、令牌、下载目录和缓存目录
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public String baseUrl;//服务器地址，以 / 结尾
    public String api_token;//客户端令牌
    public File mFilesDir;//下载的apk保存目录
    public String mAppDir;//缓存目录，图片缓存也在这里

    private List<Activity> activities = new ArrayList<>();//打开的activity

    public static MyApplication getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        baseUrl = getString(R.string.base_url);
        api_token = getString(R.string.api_token);

        // The download directory is created up front so saved packages have a place to go.
        mFilesDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        mFilesDir.mkdirs();
        mAppDir = StorageUtils.getCacheDirectory(this).getAbsolutePath();

        //图片加载器使用默认配置，图片地址为空时显示logo
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.logo).build();
        // Runs once per process; the displayImage calls in adapters and UploadActivity depend on
        // it.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
    }

    public void addActivity(Activity activity) {
        // Called from the onCreate of BaseActivity and MainActivity; entries keep their opening
        // order.
        activities.add(activity);
    }
}
