/*
 * Drives UnityPlayerActivity the way the Unity side would, and checks what it sends back. start
 * builds the activity with a given intent. Messages sent to Unity are read back from the log under
 * UnityPlayer.TAG, in order. The tests call the activity's callback methods directly
 * (StartARResult, StopARResult, BackToLast, GetPathByTrackableName, GetProgressByTrackableName,
 * DownloadByTrackableName). They then check views, started activities, toasts and the JSON
 * answers. Download records are written straight into the xUtils database so that each answer can
 * be checked for a chosen record state.
 */
package com.norvatix.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvatix.sys.db.DBConfig;
import com.norvatix.sys.db.FileDownLoad;
import com.norvatix.sys.model.NewProject;
import com.norvatix.sys.ui.MipcaActivityCapture;
import com.norvatix.sys.ui.ProjectsListActivity;
import com.norvatix.sys.utils.BaseParser;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

public class UnityPlayerActivityTest extends AppTestBase {
    /**
     * Project 7 has two resources: a type 1 video with an absolute URL and a type 2 model with a
     * relative zip path. Their img file names (upload_v.jpg, upload_m.jpg) are the trackable names
     * asked for below.
     */
    static final String PROJECT_JSON = "{\"id\":7,\"name\":\"p\",\"data\":["
            + "{\"pid\":7,\"txt\":\"v\",\"img\":\"img/upload_v.jpg\",\"video\":\"http://files.example/upload_v.mp4\",\"type\":1},"
            + "{\"pid\":7,\"txt\":\"m\",\"img\":\"img/upload_m.jpg\",\"video\":\"models/upload_m1.zip\",\"type\":2}]}";

    /**
     * Returns the messages in the order they were logged, so tests can compare positions, e.g.
     * that a dataset is added before "MsgInterface.StartAR()".
     */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * setup runs create, start and resume, so the activity is already showing and has sent its
     * first messages.
     */
    private ActivityController<UnityPlayerActivity> start(Intent intent) {
        return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
    }

    /**
     * Passes the parsed NewProject as the serializable "project" extra, which the trackable
     * lookups search.
     */
    private Intent withProject() {
        return new Intent(app, UnityPlayerActivity.class)
                .putExtra("project", (NewProject) BaseParser.parse(PROJECT_JSON, NewProject.class));
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /**
     * Writes one record directly, without FileDownHelper, so a test can set any state and byte
     * counts before asking the activity.
     */
    private static void save(String tracblename, String savePath, int state, long down, long total) throws Exception {
        FileDownLoad record = new FileDownLoad();
        record.setTracblename(tracblename);
        record.setSavePath(savePath);
        record.setState(state);
        record.setSizeDown(down);
        record.setSizeTotal(total);
        x.getDb(DBConfig.getDaoConfig()).save(record);
    }

    @Test
    public void arScreenStartsArAndAnswersUnity() {
        // The "pathxml" extra is the dataset path; it must reach Unity before StartAR.
        ActivityController<UnityPlayerActivity> controller = start(new Intent().putExtra("pathxml", "/sd/a.xml"));
        UnityPlayerActivity activity = controller.get();
        FrameLayout frame = activity.findViewById(R.id.unity_frame);
        assertTrue(frame.getChildAt(0) instanceof UnityPlayer);
        ImageView icon = activity.findViewById(R.id.tv_icon_main);
        assertNotNull(icon.getDrawable());
        List<String> sent = unityMessages();
        assertTrue(sent.indexOf("MsgInterface.AddElementToDataSetList(/sd/a.xml)") >= 0);
        // Comparing indexOf values checks the order: the dataset is added before AR is started.
        assertTrue(sent.indexOf("MsgInterface.AddElementToDataSetList(/sd/a.xml)") < sent.indexOf("MsgInterface.StartAR()"));

        activity.StartARResult("success");
        // Two seconds of looper time let the animations after a successful start finish: the icon
        // ends hidden and the two screen halves end at +1000 and -1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(1000f, activity.findViewById(R.id.tv_right_screeen_main).getTranslationX(), 0.1f);
        assertEquals(-1000f, activity.findViewById(R.id.tv_left_screen_main).getTranslationX(), 0.1f);

        activity.findViewById(R.id.menuImageRe).performClick();
        assertEquals(ProjectsListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.saoImageRe).performClick();
        // The scan button only asks Unity to stop AR; the capture screen opens once StopARResult
        // reports success.
        assertEquals("MsgInterface.StopAR()", unityMessages().get(unityMessages().size() - 1));
        activity.StopARResult("success");
        assertEquals(MipcaActivityCapture.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartsShowTheProcessDialogAndFailuresToast() {
        ActivityController<UnityPlayerActivity> controller = start(new Intent());
        UnityPlayerActivity activity = controller.get();
        activity.StartARResult("success");
        shadowOf(Looper.getMainLooper()).idle();

        // After the first start has succeeded, a pause and resume shows the process dialog while
        // AR restarts; the next StartARResult closes it, whether it reports success or failure.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.StartARResult("success");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        controller.pause().resume();
        activity.StartARResult("fail");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("AR操作失败", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.StopARResult("fail");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AR操作失败", ShadowToast.getTextOfLatestToast());
        // a stop that the scan button did not ask for opens nothing
        activity.StopARResult("success");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backExitsOnlyOnTheSecondCallWithinThreeSeconds() {
        UnityPlayerActivity activity = start(new Intent()).get();
        // The first call only shows the tap-again toast; a second call within three seconds
        // finishes the activity.
        activity.BackToLast();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再点击一次退出!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.BackToLast();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trackablePathForUnityFollowsTheDownloadRecords() throws Exception {
        UnityPlayerActivity activity = start(withProject()).get();
        // With no local file, the video answer carries the preview URL (image host plus img), type
        // "video", state "exist" and the remote URL as its path.
        JsonObject video = json(activity.GetPathByTrackableName("upload_v.jpg"));
        assertEquals("http://img1.norvatix.cn/img/upload_v.jpg", video.get("preview").getAsString());
        assertEquals("video", video.get("type").getAsString());
        assertEquals("exist", video.get("state").getAsString());
        assertEquals("http://files.example/upload_v.mp4", video.get("path").getAsString());
        // Once a file named after the last part of the video URL exists in Config.PATHS, the path
        // switches to that local file.
        assertTrue(new File(Config.PATHS).mkdirs() || new File(Config.PATHS).isDirectory());
        assertTrue(new File(Config.PATHS, "upload_v.mp4").createNewFile());
        assertEquals(Config.PATHS + "/upload_v.mp4", json(activity.GetPathByTrackableName("upload_v.jpg")).get("path").getAsString());

        JsonObject model = json(activity.GetPathByTrackableName("upload_m.jpg"));
        assertEquals("model", model.get("type").getAsString());
        // With no download record the model counts as "notexist". A PAUSE record makes it
        // "downloading", URL_FAIL makes it "notexist" again, and DONE makes it "exist" once the
        // unzipped folder holds a manifest.
        assertEquals("notexist", model.get("state").getAsString());
        String savePath = Config.PATHS + "/upload_m1.zip";
        save("upload_m.jpg", savePath, DBConfig.STATE_PAUSE, 0, 0);
        assertEquals("downloading", json(activity.GetPathByTrackableName("upload_m.jpg")).get("state").getAsString());
        FileDownLoad record = x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class).findFirst();
        record.setState(DBConfig.STATE_URL_FAIL);
        x.getDb(DBConfig.getDaoConfig()).update(record);
        assertEquals("notexist", json(activity.GetPathByTrackableName("upload_m.jpg")).get("state").getAsString());
        record.setState(DBConfig.STATE_DONE);
        x.getDb(DBConfig.getDaoConfig()).update(record);
        // The unzipped folder takes the zip's name without ".zip" (upload_m1), and the manifest is
        // looked up under its android subfolder.
        File android = new File(Config.PATHS + "/upload_m1/android");
        assertTrue(android.mkdirs());
        assertTrue(new File(android, "m.manifest").createNewFile());
        model = json(activity.GetPathByTrackableName("upload_m.jpg"));
        assertEquals("exist", model.get("state").getAsString());
        assertEquals(new File(Config.PATHS + "/upload_m1").getAbsolutePath() + "/android/m.manifest", model.get("path").getAsString());
        // The call saves one more record for the same save path, so two rows match it afterwards.
        activity.DownloadByTrackableName("upload_m.jpg");
        assertEquals(2, x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class).where("savePath", "=", savePath).count());

        // An activity started without a project answers an empty JSON object.
        assertEquals("{}", start(new Intent()).get().GetPathByTrackableName("upload_v.jpg"));
    }

    @Test
    public void progressForUnityFromTheRecord() throws Exception {
        UnityPlayerActivity activity = start(new Intent()).get();
        // A trackable name with no record answers -1.
        assertEquals(-1, activity.GetProgressByTrackableName("upload_a.jpg"), 0);
        save("upload_a.jpg", "/a", DBConfig.STATE_ING, 512000, 1024000);
        save("upload_b.jpg", "/b", DBConfig.STATE_DONE, 2048, 2048);
        save("upload_c.jpg", "/c", DBConfig.STATE_ING, 1024000, 1024500);
        // 512000 of 1024000 bytes gives 0.5, and a DONE record answers 1.1. upload_c is in
        // progress with 1024000 of 1024500 bytes, and the expected answer is 0, not its ratio near
        // 0.9995.
        assertEquals(0.5, activity.GetProgressByTrackableName("upload_a.jpg"), 0.0001);
        assertEquals(1.1, activity.GetProgressByTrackableName("upload_b.jpg"), 0.0001);
        assertEquals(0, activity.GetProgressByTrackableName("upload_c.jpg"), 0);
    }
}
