/*
 * Shows one resource of a project enlarged, with its caption, its download state read from the
 * database, a download button and a save-to-gallery button. The launching screen passes as extras
 * the project, the resource's position, and the cell's screen rectangle and orientation. On the
 * first pre-draw, an enter animation grows the picture from that rectangle. Saving runs on a
 * worker thread and reports back with a toast on the UI thread.
 */
package com.norvatix.sys.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatix.sys.Config;
import com.norvatix.sys.R;
import com.norvatix.sys.base.BaseActivity;
import com.norvatix.sys.db.DBConfig;
import com.norvatix.sys.db.FileDownHelper;
import com.norvatix.sys.db.FileDownLoad;
import com.norvatix.sys.model.NewProject;
import com.norvatix.sys.model.ResourceEntity;
import com.norvatix.sys.utils.AnimatorString;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * One picture of a project, grown from its grid cell, with its download and a save to the gallery.
 */
public class PictureDetailsActivity extends BaseActivity {
    /**
     * Prefix for the extra keys; for example, the cell's left edge arrives under
     * "cn.norvatix.left".
     */
    private static final String PACKAGE = "cn.norvatix";
    private static final int DURATION = 300;
    private ImageView mImageView;
    private TextView mTvState;
    private ResourceEntity mResource;
    private String mPictureUrl;
    /**
     * Orientation and screen rectangle of the grid cell the picture was opened from.
     */
    private int mOrientation, mLeft, mTop, mWidth, mHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_details);
        Intent intent = getIntent();
        int position = intent.getIntExtra(PACKAGE + ".position", 0);
        mOrientation = intent.getIntExtra(PACKAGE + ".orientation", 0);
        mLeft = intent.getIntExtra(PACKAGE + ".left", 0);
        mTop = intent.getIntExtra(PACKAGE + ".top", 0);
        mWidth = intent.getIntExtra(PACKAGE + ".width", 0);
        mHeight = intent.getIntExtra(PACKAGE + ".height", 0);
        NewProject project = (NewProject) intent.getSerializableExtra("resource");
        mResource = project.getData().get(position);
        mPictureUrl = mResource.getImg().contains("http://") ? mResource.getImg() : Config.IMAGE_HOST + mResource.getImg();

        mImageView = findViewById(R.id.img_picture_details);
        mTvState = findViewById(R.id.tv_state_picture_details);
        ((TextView) findViewById(R.id.tv_name_picture_details)).setText(mResource.getTxt());
        mImageLoader.displayImage(mPictureUrl, mImageView, Config.getImageOptions());
        showState();

        ((Button) findViewById(R.id.bt_download_picture_details)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileDownHelper.startDownTask(PictureDetailsActivity.this, mResource);
                // Reads the state back so the label shows the task just started.
                showState();
            }
        });
        ((Button) findViewById(R.id.bt_save_picture_details)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicture();
            }
        });

        // savedInstanceState is null only on a fresh launch, so a recreation after rotation does
        // not replay the animation.
        if (savedInstanceState == null) {
            mImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed at once so the animation runs on the first pre-draw only, once
                    // layout has given the view its size.
                    mImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    runEnterAnimation();
                    return true;
                }
            });
        }
    }

    /** Grows the picture from the cell's place and size; after a rotation it just shows. */
    private void runEnterAnimation() {
        // Skipped when the device has turned since the cell was measured, or when the view has no
        // size yet, which would make the start scale infinite.
        if (mOrientation != getResources().getConfiguration().orientation
                || mImageView.getWidth() == 0 || mImageView.getHeight() == 0) {
            return;
        }
        int[] location = new int[2];
        mImageView.getLocationOnScreen(location);
        // With the pivot at the top-left corner, scaling keeps that corner where the translation
        // puts it.
        mImageView.setPivotX(0);
        mImageView.setPivotY(0);
        AnimatorSet set = new AnimatorSet();
        // Each property starts at the cell's value and ends at the view's own. A 360×360 cell at
        // (0, 400) and a 1080×1080 view at (0, 200) start at scale 1/3 and translationY 200, and
        // reach layout values after DURATION ms while fading in.
        set.playTogether(
                ObjectAnimator.ofFloat(mImageView, AnimatorString.scaleX, (float) mWidth / mImageView.getWidth(), 1),
                ObjectAnimator.ofFloat(mImageView, AnimatorString.scaleY, (float) mHeight / mImageView.getHeight(), 1),
                ObjectAnimator.ofFloat(mImageView, AnimatorString.translationX, mLeft - location[0], 0),
                ObjectAnimator.ofFloat(mImageView, AnimatorString.translationY, mTop - location[1], 0),
                ObjectAnimator.ofFloat(mImageView, AnimatorString.alpha, 0, 1));
        set.setDuration(DURATION);
        set.start();
    }

    private void showState() {
        // -1 stands for no record and is also kept when the query fails; it is passed to the
        // helpers like any other state.
        int state = -1;
        try {
            FileDownLoad fileDownLoad = x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class)
                    .where("pid", "=", mResource.getPid())
                    .and("picUrl", "=", Config.IMAGE_HOST + mResource.getImg()).findFirst();
            if (fileDownLoad != null) {
                state = fileDownLoad.getState();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        mTvState.setText(FileDownHelper.getStateToText(state));
        mTvState.setCompoundDrawables(FileDownHelper.getPicResource(this, state), null, null, null);
    }

    private void savePicture() {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = returnBitMap(mPictureUrl);
                // A null bitmap counts as failure without attempting a save; only a result of 1 is
                // reported as success.
                final int saved = bitmap == null ? 0 : saveImageToGallery(PictureDetailsActivity.this, bitmap, mPictureUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PictureDetailsActivity.this, saved == 1 ? R.string.save_success : R.string.save_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }
}
