/*
 * Shows a start screen whose button opens UnityPlayerActivity. onCreate sets the layout and binds
 * the button through ButterKnife. The click starts the next activity and then finishes this one,
 * so pressing back does not return to the start screen.
 */
package com.norvatix.sys.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norvatix.sys.R;
import com.norvatix.sys.UnityPlayerActivity;

public class LoadActivity extends Activity {

    @InjectView(R.id.bt_home_start)
    Button mBtHomeStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        ButterKnife.inject(this);
        mBtHomeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoadActivity.this, UnityPlayerActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
