/*
 * Opens DetailActivity for projects served by the stub server and checks its grid, the
 * download-state labels and how they follow records and broadcasts. It also checks the picture
 * details screen reached by tapping a cell, and the tip shown for an unknown project. open waits
 * until the grid has one laid-out child per adapter item. tapCell builds the started
 * PictureDetailsActivity by hand, because Robolectric only records the start.
 */
package com.norvatix.sys.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norvatix.sys.AppTestBase;
import com.norvatix.sys.R;
import com.norvatix.sys.db.DBConfig;
import com.norvatix.sys.db.FileDownHelper;
import com.norvatix.sys.db.FileDownLoad;
import com.norvatix.sys.model.NewProject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

public class DetailActivityTest extends AppTestBase {

    private ActivityController<DetailActivity> open(int id) throws Exception {
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("id", id)).setup();
        GridView grid = controller.get().findViewById(R.id.gv_detail);
        // The project loads from the local server in the background, so the grid is usable only
        // once it has an adapter and a child for every item.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
        return controller;
    }

    private static String label(GridView grid, int position) {
        // Reads the download-state text shown in the cell at that position.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tv_tip_downstate)).getText().toString();
    }

    /** Opens the picture details the way a tap on the cell does. */
    private static PictureDetailsActivity tapCell(DetailActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gv_detail);
        // Clicking the cell's image records the intent that the click started, and that intent is
        // then used to build the details activity.
        grid.getChildAt(position).findViewById(R.id.imageItem).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PictureDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void detailGridShowsDownloadStatesAndFollowsThem() throws Exception {
        ActivityController<DetailActivity> controller = open(1);
        DetailActivity activity = controller.get();
        GridView grid = activity.findViewById(R.id.gv_detail);
        assertEquals("海洋世界", activity.mTextView_title_center.getText());
        assertEquals("未下载", label(grid, 0));
        // Each cell's image is one third of the screen width tall.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 3,
                grid.getChildAt(0).findViewById(R.id.imageItem).getLayoutParams().height);

        NewProject project = (NewProject) tapCell(activity, 1).getIntent().getSerializableExtra("resource");
        assertEquals(1, FileDownHelper.startDownTask(activity, project.getData().get(1)));
        // Pausing and resuming makes the screen read the records again, so the cell whose download
        // was just queued shows the downloading text.
        controller.pause().resume();
        assertEquals("下载中", label(grid, 1));
        FileDownLoad record = x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class).findFirst();
        // The done broadcast carries the record as "filedown"; only the matching cell changes to
        // finished, and cell 0 stays undownloaded.
        activity.sendBroadcast(new Intent("com.down.tip.go").putExtra("filedown", record));
        waitFor(() -> label(grid, 1).equals("已完成"));
        assertEquals("未下载", label(grid, 0));

        activity.mTextView_title_right.performClick();
        Intent downList = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownListActivity.class.getName(), downList.getComponent().getClassName());
        // The right title button opens the download list with the same project id.
        assertEquals(1, downList.getIntExtra("id", 0));
        controller.destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureDetailsDownloadsAndSavesThePicture() throws Exception {
        // Serves a real PNG under the name that project 3's picture points to, so the save step
        // has image data to store.
        Files.copy(Paths.get("src/main/res/drawable/bitmap_small.png"), new File(serverFiles, "upload_tower.png").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ActivityController<DetailActivity> controller = open(3);
        PictureDetailsActivity details = tapCell(controller.get(), 0);
        Intent intent = details.getIntent();
        // The tap passes the cell's position, orientation and on-screen bounds under keys prefixed
        // with "cn.norvatix.".
        for (String key : new String[] {"position", "orientation", "left", "top", "width", "height"}) {
            assertTrue(key, intent.hasExtra("cn.norvatix." + key));
        }
        assertEquals("灯塔", ((TextView) details.findViewById(R.id.tv_name_picture_details)).getText());
        TextView state = details.findViewById(R.id.tv_state_picture_details);
        assertEquals("未下载", state.getText());

        details.findViewById(R.id.bt_download_picture_details).performClick();
        assertEquals("下载中", state.getText());
        // The download button changes the label at once and asks for the download service.
        assertNotNull(shadowOf(details).getNextStartedService());

        details.findViewById(R.id.bt_save_picture_details).performClick();
        // Saving finishes in the background, so the test waits for any toast before checking its
        // text and the saved file.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Boohee/upload_tower.png").exists());
        controller.destroy();
    }

    @Test
    public void anUnknownProjectShowsTheTip() throws Exception {
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("id", 404)).setup();
        // Id 404 is not a project on the stub server, so the activity shows the tip dialog with
        // its image visible.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip) != null);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.img_dialog).getVisibility());
        controller.destroy();
    }
}
