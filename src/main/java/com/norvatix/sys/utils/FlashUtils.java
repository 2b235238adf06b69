/*
 * Maps a user id to a number that depends only on uid, not on the clock.
 */
package com.norvatix.sys.utils;

public class FlashUtils {
    public static int getFileNum(int uid) {
        long cur_time = System.currentTimeMillis();
        String cur_time_str = String.valueOf(cur_time);
        int btime;
        try {
            btime = Integer.valueOf(cur_time_str.charAt(4));
            int basic_num = (uid * 10) + 8;
            // Example: uid 1 gives 18 * 1091 = 19638, 19638 % 8999 = 1640, plus 1000 makes 2640;
            // for non-negative products the range is 1000 to 9998.
            btime = (basic_num * 1091) % 8999;
            btime += 1000;
        } catch (Exception e) {
            e.printStackTrace();
            btime = 0;
        }
        return btime;
    }
}
