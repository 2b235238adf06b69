/*
 * Cycles an ImageView through a list of drawable ids by posting one Runnable to a main-thread
 * Handler, which shows the next frame and posts itself again after a fixed delay. The frame ids
 * are read from the array resource once, in the constructor. start sets the running flag and posts
 * the first frame. stop clears the flag and removes the pending post, so no further frame is
 * shown.
 */
package com.norvatix.sys.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Shows the drawables of an array resource on an ImageView one after another, at the given frames
 * per second, looping until stopped.
 */
public class FramesSequenceAnimation {
    private final int[] mFrames;
    private final ImageView mImageView;
    private final int mDelayMillis;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts at -1 so the first run shows frame 0; stop leaves it as is, so a later start
     * continues with the next frame.
     */
    private int mIndex = -1;
    private boolean mIsRunning;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            if (!mIsRunning) {
                return;
            }
            // Wraps to 0 after the last frame, looping forever; with an empty array the modulo by
            // zero throws ArithmeticException.
            mIndex = (mIndex + 1) % mFrames.length;
            mImageView.setImageResource(mFrames[mIndex]);
            mHandler.postDelayed(this, mDelayMillis);
        }
    };

    public FramesSequenceAnimation(Context context, ImageView imageView, int resId, int fps) {
        TypedArray array = context.getResources().obtainTypedArray(resId);
        mFrames = new int[array.length()];
        for (int i = 0; i < mFrames.length; i++) {
            mFrames[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        mImageView = imageView;
        // Integer division: 12 fps gives 83 ms; above 1000 fps gives 0 ms, and 0 fps throws
        // ArithmeticException.
        mDelayMillis = 1000 / fps;
    }

    public void start() {
        mIsRunning = true;
        mHandler.post(mNextFrame);
    }

    public void stop() {
        mIsRunning = false;
        mHandler.removeCallbacks(mNextFrame);
    }
}
