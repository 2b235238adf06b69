/*
 * Drives the download manager screen DownListActivity under Robolectric, with download records
 * written straight into the xUtils database by save. Each test opens the screen with an "id" extra
 * of 1. It then acts on the screen through broadcasts, the tab radio button and left swipes that
 * open a row's delete menu. After each step it idles the main looper, so posted work runs before
 * the lists, row texts and the empty image are checked.
 */
package com.norvatix.sys.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvatix.sys.AppTestBase;
import com.norvatix.sys.Config;
import com.norvatix.sys.R;
import com.norvatix.sys.db.DBConfig;
import com.norvatix.sys.db.FileDownLoad;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.xutils.x;

public class DownListActivityTest extends AppTestBase {

    /**
     * The record is read back by name so the returned object is the stored row, which a test later
     * passes to update; findFirst takes the first match, so names must differ within one test.
     */
    private static FileDownLoad save(String name, int pid, int state, long down, String savePath) throws Exception {
        FileDownLoad record = new FileDownLoad();
        record.setName(name);
        record.setPid(pid);
        record.setState(state);
        record.setSizeDown(down);
        // A total of 100 makes the downloaded size read directly as a percent: 50 down shows as
        // "50%" in the row.
        record.setSizeTotal(100);
        record.setSavePath(savePath);
        x.getDb(DBConfig.getDaoConfig()).save(record);
        return x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class).where("name", "=", name).findFirst();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one exactly, or null
     * when none does; the swipe menu's buttons carry no id, so they are found by their title.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A 150 pixel leftward drag at the row's middle height, from x 250 to 50 with no vertical
     * drift, passes the touch slop, so SwipeMenuListView opens that row's menu. getChildAt counts
     * visible children, which match adapter positions only while the list is scrolled to its top.
     */
    private static void swipeLeft(ListView list, int position) {
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void managerListsProgressReloadsAndDeletes() throws Exception {
        FileDownLoad downing = save("鲸鱼", 1, DBConfig.STATE_ING, 50, Config.PATHS + "/upload_whale.mp4");
        // A zip and a folder named after it stand for a downloaded and unpacked model; deleting
        // the record at the end must remove both, the folder together with its contents.
        File model = new File(Config.PATHS + "/upload_rex1.zip");
        File modelFolder = new File(Config.PATHS + "/upload_rex1/android");
        assertTrue(modelFolder.mkdirs());
        assertTrue(model.createNewFile());
        save("霸王龙", 1, DBConfig.STATE_DONE, 100, model.getPath());
        // A running record of pid 2 must stay out of the list, which is why the running list
        // counts only one row.
        save("other", 2, DBConfig.STATE_ING, 10, Config.PATHS + "/upload_other.mp4");

        DownListActivity activity = Robolectric.buildActivity(DownListActivity.class,
                new Intent().putExtra("id", 1)).setup().get();
        ListView ing = activity.findViewById(R.id.lv_down_ing_frame);
        ListView done = activity.findViewById(R.id.lv_down_done_list);
        assertEquals(1, ing.getAdapter().getCount());
        View row = ing.getChildAt(0);
        assertEquals("鲸鱼", text(row, R.id.tv_title_lv_down_list));
        assertEquals("- 正在缓存-50% -", text(row, R.id.tv_percent_lv_down_list));
        assertEquals(View.GONE, activity.findViewById(R.id.img_emply).getVisibility());

        // The new size lives only in the broadcast's record and is not saved, so the row's 75%
        // must come from the intent extra.
        downing.setSizeDown(75);
        activity.sendBroadcast(new Intent("com.down.progress.go").putExtra("filedown", downing));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("- 正在缓存-75% -", text(ing.getChildAt(0), R.id.tv_percent_lv_down_list));

        // The finished state is saved before the broadcast; the running list must then empty while
        // the done list holds both pid-1 records.
        downing.setState(DBConfig.STATE_DONE);
        x.getDb(DBConfig.getDaoConfig()).update(downing);
        activity.sendBroadcast(new Intent("com.down.tip.go").putExtra("filedown", downing));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ing.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_emply).getVisibility());
        assertEquals(2, done.getAdapter().getCount());

        ((RadioButton) activity.findViewById(R.id.rb_down_over_list)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_emply).getVisibility());
        assertEquals("霸王龙", text(done.getChildAt(1), R.id.tv_title_lv_down_done_list));

        // Deleting must drop the row, close the menu, delete the database record and remove the
        // zip and its folder, leaving the other finished record at position 0.
        swipeLeft(done, 1);
        findText(done.getChildAt(1), "删除").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, done.getAdapter().getCount());
        assertNull(findText(done, "删除"));
        assertEquals("鲸鱼", text(done.getChildAt(0), R.id.tv_title_lv_down_done_list));
        assertNull(x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class).where("name", "=", "霸王龙").findFirst());
        assertFalse(model.exists());
        assertFalse(modelFolder.getParentFile().exists());
    }

    @Test
    public void deletingTheFirstRunningRowRestartsTheServiceAndEmptyShowsTheImage() throws Exception {
        save("鲸鱼", 1, DBConfig.STATE_PAUSE, 50, Config.PATHS + "/upload_whale.mp4");
        DownListActivity activity = Robolectric.buildActivity(DownListActivity.class,
                new Intent().putExtra("id", 1)).setup().get();
        ListView ing = activity.findViewById(R.id.lv_down_ing_frame);
        // Deleting row 0 of the running list is expected to start DownService, which is checked by
        // the class name of the next started service.
        swipeLeft(ing, 0);
        findText(ing.getChildAt(0), "删除").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ing.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_emply).getVisibility());
        assertEquals("com.norvatix.sys.service.DownService", shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aDownloadFinishedAfterOpeningOnAnEmptyDatabaseIsListed() throws Exception {
        DownListActivity activity = Robolectric.buildActivity(DownListActivity.class,
                new Intent().putExtra("id", 1)).setup().get();
        // The record is saved after the screen opened and the broadcast carries no record, so the
        // done list must be reloaded from the database.
        save("鲸鱼", 1, DBConfig.STATE_DONE, 100, Config.PATHS + "/upload_whale.mp4");
        activity.sendBroadcast(new Intent("com.down.tip.go"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_down_done_list)).getAdapter().getCount());
    }
}
