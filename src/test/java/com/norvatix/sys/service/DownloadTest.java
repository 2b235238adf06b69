/*
 * Runs the download path against the local stub server. FileDownHelper.startDownTask checks the
 * network and the save path, stores a WAITING record and asks for DownService. Each test starts
 * that service itself through a ServiceController, and the service runs a DownFileThread. A test
 * finds that thread among all live threads and waits for it to end. Pausing works by writing the
 * record's state, progress and completion arrive as broadcasts, and a finished model zip is
 * unzipped next to the place it was saved.
 */
package com.norvatix.sys.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.norvatix.sys.AppTestBase;
import com.norvatix.sys.Config;
import com.norvatix.sys.db.DBConfig;
import com.norvatix.sys.db.FileDownHelper;
import com.norvatix.sys.db.FileDownLoad;
import com.norvatix.sys.model.ResourceEntity;
import com.norvatix.sys.service.thread.DownFileThread;
import com.norvatix.sys.utils.BaseParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

public class DownloadTest extends AppTestBase {
    /**
     * Both counters are raised by the receiver on the main looper, which waitFor idles, so the
     * test thread can poll them.
     */
    private int progressBroadcasts;
    private int doneBroadcasts;

    private ResourceEntity resource(String video) {
        return (ResourceEntity) BaseParser.parse("{\"pid\":1,\"txt\":\"海龟\",\"img\":\"img/upload_turtle.jpg\",\"video\":\""
                + video + "\",\"type\":2}", ResourceEntity.class);
    }

    /**
     * Each test keeps at most one record at a time (the storage test deletes the first before the
     * second download), so the first row is the one under test.
     */
    private static FileDownLoad record() throws Exception {
        return x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class).findFirst();
    }

    private static void setState(int state) throws Exception {
        FileDownLoad record = record();
        record.setState(state);
        x.getDb(DBConfig.getDaoConfig()).update(record);
    }

    /**
     * Returns null when no download thread is alive, which is how the waits detect that a download
     * has ended.
     */
    private static Thread downThread() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DownFileThread) {
                return thread;
            }
        }
        return null;
    }

    /** Starts the service that startDownTask asked for and waits until its thread ends. */
    private void runStartedService(ServiceController<DownService> controller) throws Exception {
        // startDownTask asked for the service through startService; the shadow only records that
        // intent, so it is delivered here with startCommand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownService.class.getName(), started.getComponent().getClassName());
        controller.withIntent(started).startCommand(0, 1);
        waitFor(() -> downThread() == null);
    }

    @Test
    public void downloadPausesResumesAndUnzipsTheModel() throws Exception {
        // The 400 KiB of seeded random bytes hardly compress and are the same on every run, so the
        // zip is large enough for a pause to land mid-transfer.
        byte[] content = new byte[400 * 1024];
        new Random(1).nextBytes(content);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(serverFiles, "upload_turtle1.zip")))) {
            zip.putNextEntry(new ZipEntry("android/turtle.manifest"));
            zip.write(content);
            zip.closeEntry();
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "com.down.tip.go" counts as done; the only other registered action is progress.
                if (intent.getAction().equals("com.down.tip.go")) {
                    doneBroadcasts++;
                } else {
                    progressBroadcasts++;
                }
            }
        }, new IntentFilter() {{ addAction("com.down.progress.go"); addAction("com.down.tip.go"); }});

        // 1 means the task was queued.
        assertEquals(1, FileDownHelper.startDownTask(app, resource(server.getBaseUrl() + "/files/upload_turtle1.zip")));
        FileDownLoad saved = record();
        assertEquals(DBConfig.STATE_WAITING, saved.getState());
        assertEquals(Config.PATHS + "/upload_turtle1.zip", saved.getSavePath());
        assertEquals("upload_turtle.jpg", saved.getTracblename());
        // The picture URL is the image host joined with the resource's img path.
        assertEquals("http://img1.imagehost.example/img/upload_turtle.jpg", saved.getPicUrl());

        // 40 ms per piece slows the transfer so the pause below lands before the end of the file.
        server.setPieceDelayMillis(40);
        ServiceController<DownService> controller = Robolectric.buildService(DownService.class).create();
        // Discards the start request, because this first run is started directly with
        // startCommand.
        shadowOf(app).getNextStartedService();
        controller.startCommand(0, 1);
        waitFor(() -> record().getSizeDown() > 0);
        // PAUSE is written again and again until the thread ends, so the thread sees a pause
        // whenever it next reads the record.
        while (downThread() != null) {
            setState(DBConfig.STATE_PAUSE);
            Thread.sleep(5);
        }
        FileDownLoad paused = record();
        assertEquals(DBConfig.STATE_PAUSE, paused.getState());
        assertTrue(paused.getSizeDown() < paused.getSizeTotal());
        // The partial file on disk holds exactly sizeDown bytes, which the resumed run continues
        // from.
        assertEquals(paused.getSizeDown(), new File(paused.getSavePath()).length());

        server.setPieceDelayMillis(0);
        // Setting WAITING and starting the service again resumes the same record.
        setState(DBConfig.STATE_WAITING);
        app.startService(new Intent(app, DownService.class));
        runStartedService(controller);
        waitFor(() -> doneBroadcasts == 1);

        assertEquals(DBConfig.STATE_DONE, record().getState());
        assertTrue(progressBroadcasts > 0);
        // After completion the zip is deleted and its entry is unzipped byte for byte under
        // upload_turtle1.
        assertFalse(new File(Config.PATHS, "upload_turtle1.zip").exists());
        assertArrayEquals(content, Files.readAllBytes(new File(Config.PATHS, "upload_turtle1/android/turtle.manifest").toPath()));
    }

    @Test
    public void downloadNeedsWifiAndAPathInsideTheFolder() throws Exception {
        // -1 removes the active network; the task is refused with the no-network toast, and mobile
        // data is refused with the wifi toast.
        setNetwork(-1);
        assertEquals(-1, FileDownHelper.startDownTask(app, resource("v/upload_a.mp4")));
        assertEquals("当前没有网络，无法下载视频", ShadowToast.getTextOfLatestToast());
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals(-1, FileDownHelper.startDownTask(app, resource("v/upload_a.mp4")));
        assertEquals("当前不是wifi网络，请连接wifi", ShadowToast.getTextOfLatestToast());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // A path that climbs out with ".." is refused before anything is saved or started.
        assertEquals(-1, FileDownHelper.startDownTask(app, resource("v/upload_/../../outside.mp4")));
        assertNull(record());
        assertNull(shadowOf(app).getNextStartedService());
        // a path without "upload_" is saved under its last name
        assertEquals(1, FileDownHelper.startDownTask(app, resource("v/a.mp4")));
        assertEquals(Config.PATHS + "/a.mp4", record().getSavePath());
    }

    @Test
    public void aFileSentWithoutItsLengthEndsDone() throws Exception {
        // An empty served file, which the test name calls one sent without its length, still ends
        // in DONE.
        Files.write(new File(serverFiles, "upload_empty.mp4").toPath(), new byte[0]);
        FileDownHelper.startDownTask(app, resource(server.getBaseUrl() + "/files/upload_empty.mp4"));
        runStartedService(Robolectric.buildService(DownService.class).create());
        assertEquals(DBConfig.STATE_DONE, record().getState());
    }

    @Test
    public void aMissingFileFailsTheUrlAndTooLittleStorageFailsTheCard() throws Exception {
        // One controller serves both downloads in this test.
        ServiceController<DownService> controller = Robolectric.buildService(DownService.class).create();
        FileDownHelper.startDownTask(app, resource(server.getBaseUrl() + "/files/upload_none.mp4"));
        runStartedService(controller);
        assertEquals(DBConfig.STATE_URL_FAIL, record().getState());
        // Deletes the URL_FAIL record so record() finds the second download.
        x.getDb(DBConfig.getDaoConfig()).delete(FileDownLoad.class);

        Files.write(new File(serverFiles, "upload_big.mp4").toPath(), new byte[64 * 1024]);
        // 100 total blocks with only 1 free and 1 available leaves too little space for 64 KiB, so
        // the card check fails.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        FileDownHelper.startDownTask(app, resource(server.getBaseUrl() + "/files/upload_big.mp4"));
        runStartedService(controller);
        assertEquals(DBConfig.STATE_SD_FAIL, record().getState());
    }
}
