/*
 * Hosts a Unity player inside an Android screen and links the Unity scene to the app's project
 * data. onCreate embeds the player in a frame and plays a frame animation over an icon until the
 * first successful AR start. Public methods with capitalised names look up a tracked target's
 * resource, start or poll its download, take AR start and stop results, and handle going back. The
 * result methods post arg1/arg2 codes to mHandler, so views are touched only on the activity's
 * thread. onResume reloads the intent's project and XML path, passes the path to Unity and starts
 * AR; onPause or the scan button stops AR, and a stop that follows the scan button opens the
 * barcode scanner.
 */
package com.norvatix.sys;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norvatix.sys.base.BaseActivity;
import com.norvatix.sys.db.DBConfig;
import com.norvatix.sys.db.FileDownHelper;
import com.norvatix.sys.db.FileDownLoad;
import com.norvatix.sys.model.NewProject;
import com.norvatix.sys.model.ResourceEntity;
import com.norvatix.sys.model.TrackableObject;
import com.norvatix.sys.ui.MipcaActivityCapture;
import com.norvatix.sys.ui.ProjectsListActivity;
import com.norvatix.sys.utils.AnimatorString;
import com.norvatix.sys.utils.BaseParser;
import com.norvatix.sys.utils.FileUtil;
import com.norvatix.sys.utils.StringEmptyUtil;
import com.norvatix.sys.view.FramesSequenceAnimation;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

public class UnityPlayerActivity extends BaseActivity implements View.OnClickListener{

    @InjectView(R.id.logText)
    TextView mLogText;
    @InjectView(R.id.menuImageRe)
    RelativeLayout mMenuImageRe;
    @InjectView(R.id.saoImageRe)
    RelativeLayout mSaoImageRe;
    @InjectView(R.id.unity_frame)
    FrameLayout mUnityFrame;
    @InjectView(R.id.tv_icon_main)
    ImageView mTvIconMain;

    @InjectView(R.id.tv_left_screen_main)
    TextView mTvLeftScreenMain;
    @InjectView(R.id.tv_right_screeen_main)
    TextView mTvRightScreeenMain;

    /**
     * Created in onCreate; lifecycle, focus, configuration and input events below are all
     * forwarded to it.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * True until the handler sees the first successful AR start; after that the intro is never
     * replayed, and each onResume shows a progress dialog instead.
     */
    private boolean isFirst = true;
    private String pathXml="";//外传xml的路径
    /**
     * Set by the scan button, cleared on every onResume; while set, onPause sends no StopAR and a
     * successful StopARResult opens the scanner.
     */
    private boolean isScanBarcode = false;
    /**
     * arg1 of 1 means the first AR start succeeded, 2 a later success, 3 a failure; each code is
     * checked separately, so arg2 is read as well.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                if (isFirst) {
                    isFirst = false;
                    // Guarded by isFirst, so the animation is stopped and released only once.
                    mAnimation.stop();
                    mAnimation = null;
                    System.gc();
                    mTvIconMain.setVisibility(View.GONE);
                    // Both text views slide out over 1500 ms, the right one to translationX 1000
                    // and the left one from 0 to -1000, uncovering the Unity view.
                    ObjectAnimator mAnimatorRight = ObjectAnimator.ofFloat(mTvRightScreeenMain, AnimatorString.translationX, 1000).setDuration(1500);
                    mAnimatorRight.start();
                    ObjectAnimator mAnimatorLeft = ObjectAnimator.ofFloat(mTvLeftScreenMain, AnimatorString.translationX, 0, -1000).setDuration(1500);
                    mAnimatorLeft.start();
                }

            }
            if (msg.arg1 == 2) {
                stopProcessDialog();
            }
            if (msg.arg1==3){
                stopProcessDialog();
                Toast.makeText(UnityPlayerActivity.this,"AR操作失败",Toast.LENGTH_SHORT).show();
            }
            // Posted by checkCanOut on the first of two back presses.
            if (msg.arg2 == 1) {
                Toast.makeText(UnityPlayerActivity.this,"再点击一次退出!",Toast.LENGTH_SHORT).show();
            }
        }
    };


    // 设置帧动画
    FramesSequenceAnimation mAnimation;

    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.e("oncreate", "oncreate");
        getWindow().setFormat(PixelFormat.RGBX_8888);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, since the fields used next are looked up in that layout.
        ButterKnife.inject(this);
        mUnityPlayer = new UnityPlayer(this);
        mUnityFrame.addView(mUnityPlayer);
        // Plays the frames listed in R.array.all_icons on mTvIconMain until the first arg1 of 1
        // stops it.
        mAnimation = new FramesSequenceAnimation(this, mTvIconMain, R.array.all_icons, 80);
        mAnimation.start();
        mUnityPlayer.requestFocus();
        initView();

    }
    private void initView() {
        mSaoImageRe.setOnClickListener(this);
        mMenuImageRe.setOnClickListener(this);


    }

    /**
     * Runs from every onResume; pathXml becomes null when the intent has no "pathxml" extra, which
     * onResume checks.
     */
    public void initData() {
        Intent resultintent = getIntent(); // 通过getIntent()方法获得Intent对象
        pathXml =resultintent.getStringExtra("pathxml");
        mProject= (NewProject) resultintent.getSerializableExtra("project");
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the next initData reads the new extras, not the launch
        // ones.
        setIntent(intent);
    }

    /**
     * Set from the "project" extra; its resource list is searched by GetPathByTrackableName.
     */
    private NewProject mProject;
    /**
     * Returns the TrackableObject as JSON; with no project or no match it stays unset. Image and
     * video names are taken from "upload_" on, or else after the last "/". The last match also
     * becomes mResourceEntity for DownloadByTrackableName.
     */
    public String GetPathByTrackableName(String trackableName) {
        TrackableObject t = new TrackableObject();
        if (mProject!=null) {
            List<ResourceEntity> list = mProject.getData();
            for (ResourceEntity r : list
                    ) {
                // The target name is matched against the upload name of the resource's image, not
                // its video.
                String fileName = StringEmptyUtil.getUploadName(r.getImg());
                if (trackableName.equals(fileName)) {
                    mResourceEntity = r;
                    t.setPreview("http://img1.norvatix.cn/" + r.getImg());
                    // The local save path doubles as the key of the download record looked up
                    // below.
                    String savePath = Config.PATHS + "/" + StringEmptyUtil.getUploadName(r.getVideo());
                    // A type of 2 takes the model branch; every other type is handled as video.
                    if (r.getType() == 2) {
                        t.setType("model");
                        try {
                            // On a DbException the state and path stay unset, but preview and type
                            // are already filled in.
                            FileDownLoad download = x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class).where("savePath", "=", savePath).findFirst();
                            if (download != null) {
                                switch (download.getState()) {
                                    // Unfinished states read as downloading; a state not named here
                                    // leaves the state unset.
                                    case DBConfig.STATE_ING:
                                    case DBConfig.STATE_WAITING:
                                    case DBConfig.STATE_PREPARE:
                                    case DBConfig.STATE_PAUSE:
                                    case DBConfig.STATE_CANCEL:
                                        t.setState("downloading");
                                        break;
                                    case DBConfig.STATE_DONE:
                                        t.setState("exist");
                                        // The folder must exist, because listFiles returns null
                                        // otherwise.
                                        File file =new File(FileUtil.getUnzipFolder(savePath));
                                        // Each entry whose name contains "android" is searched for
                                        // a file whose name contains ".manifest"; if several
                                        // match, the last one checked sets the path.
                                        File[] files = file.listFiles();
                                        for (File mfile:files) {
                                            if (mfile.getName().contains("android")){
                                                File[] filenames = mfile.listFiles();
                                                for (File mfilename:filenames){
                                                    if (mfilename.getName().contains(".manifest")){
                                                        t.setPath(file.getAbsolutePath() + "/" + mfile.getName() + "/" +mfilename.getName());

                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case DBConfig.STATE_URL_FAIL:
                                    case DBConfig.STATE_SD_FAIL:
                                        t.setState("notexist");
                                        break;


                                }
                            } else {
                                t.setState("notexist");
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                    } else {
                        t.setType("video");
                        t.setState("exist");
                        File file = new File(Config.PATHS, StringEmptyUtil.getUploadName(r.getVideo()));
                        if (file.exists()) {
                            t.setPath(Config.PATHS + "/" +StringEmptyUtil.getUploadName(r.getVideo()));
                        } else if (r.getVideo().contains("http://")) {
                            t.setPath(r.getVideo());
                        } else
                            t.setPath("http://img1.norvatix.cn/" + r.getVideo());
                    }
                }

            }
        }

        // Serialised whether or not any resource matched.
        return BaseParser.objectToJson(t);
    }
    /**
     * Uses mResourceEntity, so a matching GetPathByTrackableName call must come first.
     */
    public void DownloadByTrackableName(String trackableName) {
        FileDownHelper.startDownTask(this, mResourceEntity);
    }
    public double GetProgressByTrackableName(String trackableName){
        // -1 stays when there is no record or the query fails. With a total of 10000: 5000 down
        // gives 0.5; 9500 down gives 0, as 9500 + 1024 is not below 10000; 10000 down gives 1.1. A
        // total of 0 with 0 down also gives 1.1.
        double process=-1;
        try {
            FileDownLoad download = x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class).where("tracblename", "=", trackableName).findFirst();
            if (download != null) {
                if (download.getSizeTotal() !=0&&download.getSizeDown()+1024<download.getSizeTotal())
                    process = (double) download.getSizeDown()/download.getSizeTotal();
                else if (download.getSizeTotal()==download.getSizeDown())
                    process=1.1;
                else
                    process=0;

            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return process;
    }


    /**
     * "success" maps to 1 or 2 by isFirst, which the handler clears only when it processes the 1;
     * any other flag maps to 3.
     */
    public void StartARResult(String flag){
        Message msg = mHandler.obtainMessage();
        if (flag.equals("success")) {
            if (isFirst) {
                msg.arg1 = 1;
            } else msg.arg1 = 2;
        }else {
            msg.arg1=3;
        }
        mHandler.sendMessage(msg);

    }
    /**
     * On success nothing happens unless the scan button caused the stop; on failure code 3 closes
     * the dialog and shows a toast.
     */
    public void StopARResult(String flag){
        if (flag.equals("success")){
            if (isScanBarcode) {
                Intent intent = new Intent();
                intent.setClass(this, MipcaActivityCapture.class);
                startActivity(intent);
            }
        }else {
            Message msg = mHandler.obtainMessage();
            msg.arg1=3;
            mHandler.sendMessage(msg);
        }

    }
    /**
     * Time of the last exit prompt in milliseconds; read and updated only by checkCanOut.
     */
    long lastPromptTime = 0;
    /**
     * Last resource matched by GetPathByTrackableName; DownloadByTrackableName downloads it.
     */
    private ResourceEntity mResourceEntity;

    /**
     * Returns false and shows a prompt unless the last prompt was within 3000 ms. Since
     * lastPromptTime starts at 0, the first call always prompts.
     */
    public boolean checkCanOut() {
        boolean isOut = true;
        if (System.currentTimeMillis() - lastPromptTime > 3000) {
            isOut = false;
            Message msg = mHandler.obtainMessage();
            msg.arg2 = 1;
            mHandler.sendMessage(msg);
            lastPromptTime = System.currentTimeMillis();
        }
        return isOut;
    }

    /**
     * A prompt at time t followed by a call at t+2000 finishes, since 2000 is not over 3000; a
     * call at t+4000 prompts again.
     */
    public void BackToLast() {
        if (checkCanOut()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped while scanning because onClick has already sent StopAR and is waiting for its
        // result.
        if (!isScanBarcode){
            UnityPlayer.UnitySendMessage("MsgInterface", "StopAR", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        // Cleared here so a later ordinary pause stops AR again after returning from the scanner.
        isScanBarcode = false;
        if(isFirst){
            // The player is resumed only while isFirst is still true.
            mUnityPlayer.resume();
        }

        if (pathXml!=null){
            // Sent before StartAR so Unity receives the data set path first.
            UnityPlayer.UnitySendMessage("MsgInterface", "AddElementToDataSetList", pathXml);
        }
        Log.e("aa","bb");
        UnityPlayer.UnitySendMessage("MsgInterface", "StartAR", "");
        // This dialog is closed by StartARResult, through an arg1 of 2 or 3.
        if (!isFirst)
            showProcessDialog(this);
    }

    @Override
    protected void onDestroy() {
        // The player is shut down before the activity's own teardown.
        mUnityPlayer.quit();
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Multiple-key events go straight to the player; others take normal dispatch, where
        // unhandled down and up events reach onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The player's return value is reported as whether the event was handled.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onClick(View v) {
        // The menu opens the project list; scanning sends StopAR, and the scanner opens only once
        // StopARResult reports success.
        switch (v.getId()) {
            case R.id.menuImageRe:
                Intent intent = new Intent();
                intent.setClass(this, ProjectsListActivity.class);
                startActivity(intent);
                break;
            case R.id.saoImageRe:
                isScanBarcode = true;
                UnityPlayer.UnitySendMessage("MsgInterface", "StopAR", "");

                break;
        }
    }
}
