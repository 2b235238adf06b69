package com.norvatix.sys.utils;

public class StringEmptyUtil {
    /**
     * The part after the last "/", e.g. "a/upload_b.jpg" gives "upload_b.jpg".
     */
    public static String getLastName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * The part from "upload_" on, e.g. "v/upload_a.mp4" gives "upload_a.mp4"; without "upload_",
     * the last name.
     */
    public static String getUploadName(String url) {
        int start = url.indexOf("upload_");
        return start < 0 ? getLastName(url) : url.substring(start);
    }
}
