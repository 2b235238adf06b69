/*
 * A title-less dialog on a white background that shows a tip text and an image, both set through
 * chainable setters.
 */
package com.norvatix.sys.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.sys.R;

public class DialogTip extends Dialog {
    private TextView mTextView;
    private ImageView mImageView;

    public DialogTip(Context context) {
        super(context);
        // Window features must be requested before setContentView, or Android throws, so this
        // order is required.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(R.layout.dialog_tip);
        // The lookups work only after the layout is set; both setters depend on these fields.
        mTextView = findViewById(R.id.tv_dialog_tip);
        mImageView = findViewById(R.id.img_dialog);
    }

    /**
     * Returns this so calls can be chained, e.g. new DialogTip(ctx).setTip(s).setPic(id).show().
     */
    public DialogTip setTip(String s) {
        mTextView.setText(s);
        return this;
    }

    public  DialogTip setPic(int id){
        mImageView.setImageResource(id);
        return this;
    }
}
