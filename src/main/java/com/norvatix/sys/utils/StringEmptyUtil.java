package com.norvatix.sys.utils;

public class StringEmptyUtil {
    /**
     * The part after the last "/", e.g. "a/upload_b.jpg" gives "upload_b.jpg".
     */
    public static String getLastName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }
}
