/*
 * Modal progress dialog with no title and a transparent background that neither back press nor
 * outside touch can close.
 */
package com.norvatix.sys.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.norvatix.sys.R;

/**
 * 进度条对话框
 */
public class ProcessDialog extends Dialog {
    ImageView mImageV;

    public ProcessDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both cancel paths off, the caller must call dismiss() itself.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setContentView(R.layout.layout_process_dialog);
        // Transparent so only the layout's content shows, not a window frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mImageV = window.findViewById(R.id.viewImage);
    }

    /**
     * Exposes the layout's image view so callers can change what it shows.
     */
    public ImageView getImageView() {
        return mImageV;
    }
}
