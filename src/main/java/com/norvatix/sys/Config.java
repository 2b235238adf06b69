package com.norvatix.sys;

import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * App-wide settings: where downloads are kept and how list pictures load.
 */
public class Config {
    /** key, token and device sent with every API call */
    public static final String KEY = "";
    public static final String TOKEN = "";
    public static final String DEV = "android";
    /** Host of the pictures that resources and projects name by path */
    public static final String IMAGE_HOST = "http://img1.imagehost.example/";
    /** 下载文件的保存目录 */
    public static final String PATHS = Environment.getExternalStorageDirectory().getPath() + "/norvatix";

    public static DisplayImageOptions getImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bitmap_small)
                .showImageForEmptyUri(R.drawable.bitmap_small)
                .showImageOnFail(R.drawable.bitmap_small)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
