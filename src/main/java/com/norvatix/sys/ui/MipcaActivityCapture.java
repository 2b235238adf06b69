/*
 * Scans camera preview frames for a QR code whose text is used as a project id, then asks
 * ProjectManager for that project. It downloads the project's xml and dat files on a worker
 * thread, then opens UnityPlayerActivity with the xml path and the project. The camera and the
 * listener registration live between onResume and onPause. isHandling is set when a code decodes
 * and is cleared only by scanFailed, so one scan is handled at a time.
 */
package com.norvatix.sys.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvatix.sys.Config;
import com.norvatix.sys.R;
import com.norvatix.sys.UnityPlayerActivity;
import com.norvatix.sys.base.BaseActivity;
import com.norvatix.sys.model.ErrorListener;
import com.norvatix.sys.model.NewProject;
import com.norvatix.sys.model.NewProjectResponse;
import com.norvatix.sys.model.ProjectManager;
import com.norvatix.sys.service.thread.DownloadXmlAndDat;
import com.norvatix.sys.utils.StringEmptyUtil;

import java.io.IOException;

/**
 * Reads a project id from a QR code in the camera preview, fetches that project and its image data
 * set, and takes them back to the AR screen.
 */
public class MipcaActivityCapture extends BaseActivity implements Camera.PreviewCallback,
        ProjectManager.IProjectListener, ErrorListener {
    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private ProjectManager mProjectManager;
    /** True from a decoded code until its project has come back or failed; frames are skipped meanwhile. */
    private boolean isHandling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mSurfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        mProjectManager = ProjectManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mProjectManager.registerProjectListener(this, this);
        // Opens the first back-facing camera; it is released in onPause so the camera is free
        // again.
        mCamera = Camera.open();
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mProjectManager.unregisterProjectListener(this, this);
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isHandling) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Takes the first width×height bytes of the frame as luminance, which matches the Y plane
        // of the default NV21 preview format; the whole frame is scanned, not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws a ReaderException subtype when no code is found or it cannot be read,
            // so most frames end in the catch.
            String projectId = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Set only after a successful decode, so unreadable frames keep being scanned.
            isHandling = true;
            mProjectManager.getNewProject(Config.KEY, projectId, Config.TOKEN, Config.DEV);
        } catch (ReaderException e) {
            // no code in this frame
        }
    }

    @Override
    public void projectChanged(NewProjectResponse response) {
        final NewProject project = response.getData();
        // Responses that arrive while no scan is in progress, for instance after scanFailed reset
        // the flag, are dropped.
        if (!isHandling || project == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                String xmlName = StringEmptyUtil.getLastName(project.getXml());
                DownloadXmlAndDat download = new DownloadXmlAndDat(project.getXml(), project.getDat());
                // && short-circuits: the dat is only fetched when the xml call returned 1, and any
                // other result counts as failure.
                final boolean done = download.downXml(xmlName) == 1
                        && download.downDat(StringEmptyUtil.getLastName(project.getDat())) == 1;
                final String pathXml = Config.PATHS + "/" + xmlName;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!done) {
                            scanFailed();
                            return;
                        }
                        Intent intent = new Intent(MipcaActivityCapture.this, UnityPlayerActivity.class);
                        // With CLEAR_TOP and SINGLE_TOP, an UnityPlayerActivity already in the
                        // task is brought forward and the activities above it are closed. It then
                        // gets this intent through onNewIntent instead of being recreated.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("pathxml", pathXml);
                        intent.putExtra("project", project);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }.start();
    }

    @Override
    public void ErrorTips() {
        // Errors that arrive outside a scan in progress produce no toast.
        if (isHandling) {
            scanFailed();
        }
    }

    private void scanFailed() {
        Toast.makeText(this, R.string.scan_fail, Toast.LENGTH_SHORT).show();
        // Clearing the flag lets the next preview frame be decoded again.
        isHandling = false;
    }
}
