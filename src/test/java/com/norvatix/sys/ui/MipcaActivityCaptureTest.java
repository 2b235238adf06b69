/*
 * Tests the QR scanner MipcaActivityCapture under Robolectric by registering a camera with
 * ShadowCamera and reading the activity's camera by reflection. Synthetic preview frames are then
 * fed through the shadow's preview callback. One test runs the full trip from the AR screen to the
 * scanner and back. Another checks that blank frames and unknown projects let scanning go on, and
 * a third calls DownloadXmlAndDat directly on a zero-length file.
 */
package com.norvatix.sys.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvatix.sys.AppTestBase;
import com.norvatix.sys.Config;
import com.norvatix.sys.R;
import com.norvatix.sys.UnityPlayerActivity;
import com.norvatix.sys.UnityPlayerActivityTest;
import com.norvatix.sys.service.thread.DownloadXmlAndDat;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

public class MipcaActivityCaptureTest extends AppTestBase {

    /**
     * Reads the private field mCamera by name, so renaming it breaks every scan test with
     * NoSuchFieldException.
     */
    private static Camera camera(MipcaActivityCapture scanner) throws Exception {
        Field field = MipcaActivityCapture.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(scanner);
    }

    /** An NV21 preview frame of the camera's size, white, with the text as a QR code when given. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds one luma byte per pixel followed by half as many interleaved chroma bytes: a
        // 640x480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            // The code is drawn as a square of the shorter side in the top-left corner, writing
            // only luma bytes at y * width + x; a dark module becomes 0, a light one 255.
            int side = Math.min(size.width, size.height);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return frame;
    }

    private ActivityController<MipcaActivityCapture> openScanner() {
        // Without a registered camera info, ShadowCamera reports no camera for the activity to
        // open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        return Robolectric.buildActivity(MipcaActivityCapture.class).setup();
    }

    @Test
    public void scannedProjectIsTakenBackToTheArScreen() throws Exception {
        Files.write(new File(serverFiles, "ocean.xml").toPath(), "<QCARConfig/>".getBytes());
        Files.write(new File(serverFiles, "ocean.dat").toPath(), new byte[2048]);
        ActivityController<UnityPlayerActivity> ar = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        ar.get().findViewById(R.id.saoImageRe).performClick();
        // Unity's reply is played by calling StopARResult directly, and the scanner intent is read
        // only after that call.
        ar.get().StopARResult("success");
        Intent scan = shadowOf(ar.get()).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        ar.pause();

        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<MipcaActivityCapture> controller = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup();
        Camera camera = camera(controller.get());
        shadowOf(camera).invokePreviewCallback(frame(camera, "1"));
        // The test waits for the scanner to finish after the decoded frame; pausing it must then
        // release the camera.
        waitFor(() -> controller.get().isFinishing());
        assertTrue(controller.get().isFinishing());
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());

        Intent back = shadowOf(controller.get()).peekNextStartedActivity();
        String pathXml = Config.PATHS + "/ocean.xml";
        assertEquals(pathXml, back.getStringExtra("pathxml"));
        assertTrue(new File(Config.PATHS, "ocean.dat").exists());
        // The scanner's intent is delivered to the paused AR screen, which on resume must pass the
        // xml path to Unity as an AddElementToDataSetList message and know the whale trackable as
        // a video.
        ar.newIntent(back).resume();
        assertTrue(UnityPlayerActivityTest.unityMessages().contains("MsgInterface.AddElementToDataSetList(" + pathXml + ")"));
        assertTrue(ar.get().GetPathByTrackableName("upload_whale.jpg").contains("\"type\":\"video\""));
    }

    @Test
    public void framesWithoutCodeAreSkippedAndFailuresLetScanningGoOn() throws Exception {
        ActivityController<MipcaActivityCapture> controller = openScanner();
        Camera camera = camera(controller.get());
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        // The sleep leaves time for work started by the blank frame before the check that no toast
        // was raised.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());

        for (String project : new String[] {"404", "2"}) {
            // Clearing toasts first makes the wait see the toast for this code, not the one left
            // by the previous pass.
            ShadowToast.reset();
            shadowOf(camera).invokePreviewCallback(frame(camera, project));
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("未找到该项目，请重新扫描", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aDataSetOfTheWrongSizeIsNotKept() throws Exception {
        Files.write(new File(serverFiles, "empty.xml").toPath(), new byte[0]);
        String url = server.getBaseUrl() + "/files/empty.xml";
        // The same empty file stands for both downloads; each call must return 0 and leave no file
        // in Config.PATHS.
        DownloadXmlAndDat download = new DownloadXmlAndDat(url, url);
        assertEquals(0, download.downXml("empty.xml"));
        assertEquals(0, download.downDat("empty.dat"));
        assertFalse(new File(Config.PATHS, "empty.xml").exists());
        assertFalse(new File(Config.PATHS, "empty.dat").exists());
    }
}
