package com.norvatix.sys.utils;

import android.os.Environment;
import android.os.StatFs;

public class SDUtil {
    /**
     * True when external storage is mounted and has more than size bytes free.
     */
    public static boolean canUseSDCard(long size) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes() > size;
    }
}
