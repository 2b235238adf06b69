/*
 * Tests the projects list screen ProjectsListActivity. It is expected to load pages of 10 projects
 * behind a LoadingProgress dialog, add the next page when the last row is selected, and open
 * DetailActivity for a tapped row. The second test checks that a failed load shows a tip dialog
 * while the screen lives, and none after it is destroyed.
 */
package com.norvatix.sys.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatix.sys.AppTestBase;
import com.norvatix.sys.R;
import com.norvatix.sys.model.ApiManager;
import com.norvatix.sys.model.Project;
import com.norvatix.sys.model.ProjectManager;
import com.norvatix.sys.model.ProjectsResponse;
import com.norvatix.sys.view.LoadingProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rx.observers.TestSubscriber;

public class ProjectsListActivityTest extends AppTestBase {

    /**
     * Summarises a row's video label, divider and 3D label: hidden views give "-", shown labels
     * their text and a shown divider "|". So "视频|动画" has all three shown, while "动画--" shows only
     * the first label, holding the text row 0 puts in the third.
     */
    private static String labels(View row) {
        StringBuilder labels = new StringBuilder();
        for (int id : new int[] {R.id.tv_video_project_item, R.id.img_line, R.id.tv_3d_project_item}) {
            View view = row.findViewById(id);
            labels.append(view.getVisibility() != View.VISIBLE ? "-" : view instanceof TextView ? ((TextView) view).getText() : "|");
        }
        return labels.toString();
    }

    @Test
    public void listLoadsPagesFromTheApiAndOpensAProject() throws Exception {
        ActivityController<ProjectsListActivity> controller = Robolectric.buildActivity(ProjectsListActivity.class).setup();
        ProjectsListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lv_projects);
        // The loading dialog must be the first one shown and be hidden once the first page of 10
        // is listed.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof LoadingProgress);
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("项目列表", activity.mTextView_title_center.getText());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("海洋世界", ((TextView) row.findViewById(R.id.textView)).getText());
        assertEquals("视频|动画", labels(row));
        assertEquals("动画--", labels(list.getAdapter().getView(1, null, list)));
        assertEquals("视频--", labels(list.getAdapter().getView(2, null, list)));
        assertEquals("---", labels(list.getAdapter().getView(3, null, list)));
        // Passing row 3's view as the recycled view for position 1 must give the same labels as a
        // fresh one, so each bind must set every label's visibility.
        assertEquals("动画--", labels(list.getAdapter().getView(1, list.getAdapter().getView(3, null, list), list)));

        // Selecting row 9, the last of the first page, must load page two, which holds 2 projects.
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("海底隧道", ((Project) list.getAdapter().getItem(11)).getTxt());

        // Opening a row also stores that same Project object in the ProjectManager singleton.
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("id", 0));
        assertSame(list.getAdapter().getItem(0), ProjectManager.getInstance(activity).getProject());
        controller.destroy();

        TestSubscriber<ProjectsResponse> subscriber = new TestSubscriber<ProjectsResponse>();
        // After the screen is destroyed, the API observable must still have completed by the time
        // subscribe returns.
        ApiManager.getInstance("").getProjectsList("", "", "", 1, 10).subscribe(subscriber);
        subscriber.assertCompleted();
    }

    @Test
    public void anErrorShowsTheTipUntilTheScreenGoes() throws Exception {
        ActivityController<ProjectsListActivity> controller = Robolectric.buildActivity(ProjectsListActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.lv_projects);
        waitFor(() -> list.getAdapter().getCount() == 10);

        // Project id "404" makes the load fail and must show the tip dialog.
        ProjectManager.getInstance(app).getNewProject("", "404", "", "");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip) != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("加载失败，请检查网络", ((TextView) tip.findViewById(R.id.tv_dialog_tip)).getText());

        controller.destroy();
        // Once destroyed, the screen must show no new tip for a second failure; the sleep lets
        // that request end before the check.
        ProjectManager.getInstance(app).getNewProject("", "404", "", "");
        Thread.sleep(500);
        waitFor(() -> true);
        assertSame(tip, ShadowDialog.getLatestDialog());
    }
}
