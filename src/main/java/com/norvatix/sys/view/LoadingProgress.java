/*
 * Loading dialog with a caller-supplied theme that ignores touches outside it.
 */
package com.norvatix.sys.view;

import android.app.Dialog;
import android.content.Context;

import com.norvatix.sys.R;

public class LoadingProgress extends Dialog {

    public LoadingProgress(Context context, int theme) {
        super(context, theme);
        // Back press can still cancel it; only outside touches are blocked.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.loading_toast);
    }

}
