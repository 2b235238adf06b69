/*
 * Shows one project's pictures in a three-column grid and keeps the download labels of visible
 * cells current. onCreate requests the project by the intent's id, and the reply arrives either in
 * projectChanged, which builds the adapter, or in ErrorTips, which shows a dialog. A
 * "com.down.tip.go" broadcast carrying a FileDownLoad refreshes the matching cells, and onResume
 * refreshes every visible cell. Registrations made in onCreate are undone in onDestroy.
 */
package com.norvatix.sys.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.norvatix.sys.Config;
import com.norvatix.sys.R;
import com.norvatix.sys.adapter.ImageAdaper;
import com.norvatix.sys.base.BaseActivityWithTitle;
import com.norvatix.sys.db.FileDownLoad;
import com.norvatix.sys.model.ErrorListener;
import com.norvatix.sys.model.NewProject;
import com.norvatix.sys.model.NewProjectResponse;
import com.norvatix.sys.model.ProjectManager;
import com.norvatix.sys.model.ResourceEntity;
import com.norvatix.sys.utils.StringEmptyUtil;
import com.norvatix.sys.view.DialogTip;
import com.norvatix.sys.view.LoadingProgress;

import java.util.ArrayList;

/**
 * One project's pictures in a grid, each labelled with its download state.
 */
public class DetailActivity extends BaseActivityWithTitle implements ProjectManager.IProjectListener, ErrorListener {
    /**
     * Sets the grid's column count and is also used to split the screen width into cell heights.
     */
    private static final int COLUMNS = 3;
    private GridView mGridView;
    private ImageAdaper mImageAdaper;
    private NewProject mNewProject;
    private ProjectManager mProjectManager;
    private LoadingProgress mLoadingProgress;
    private int projectId;

    /** 下载完成后把对应格子标为已完成 */
    private BroadcastReceiver mDownDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileDownLoad fileDownLoad = (FileDownLoad) intent.getSerializableExtra("filedown");
            // Broadcasts that arrive before the project has loaded, or that carry no record, are
            // ignored.
            if (mImageAdaper == null || fileDownLoad == null) {
                return;
            }
            // mImageAdaper is only created in projectChanged, right after mNewProject is set, so
            // passing the null check above means mNewProject is set too.
            ArrayList<ResourceEntity> data = mNewProject.getData();
            for (int i = 0; i < data.size(); i++) {
                // Matches by file name: an img of "p/upload_b.jpg" matches a record whose
                // tracblename is "upload_b.jpg". The loop continues past a match, so every
                // resource with that name is updated.
                if (StringEmptyUtil.getLastName(data.get(i).getImg()).equals(fileDownLoad.getTracblename())) {
                    // GridView children exist only for visible cells and are indexed from the
                    // first visible position: with the first visible cell at 6, resource 8 is
                    // child 2.
                    mImageAdaper.updateState(mGridView.getChildAt(i - mGridView.getFirstVisiblePosition()));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        mGridView = findViewById(R.id.gv_detail);
        mGridView.setNumColumns(COLUMNS);
        // Defaults to 0 when the extra is missing; the same id is passed on to DownListActivity.
        projectId = getIntent().getIntExtra("id", 0);
        setRightTitleTv(R.string.down_manager, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailActivity.this, DownListActivity.class);
                intent.putExtra("id", projectId);
                startActivity(intent);
                startActivityWithTrans();
            }
        });
        mLoadingProgress = new LoadingProgress(this, R.style.loading_dialog);
        mLoadingProgress.show();
        mProjectManager = ProjectManager.getInstance(this);
        mProjectManager.registerProjectListener(this, this);
        mProjectManager.getNewProject(Config.KEY, String.valueOf(projectId), Config.TOKEN, Config.DEV);
        registerReceiver(mDownDoneReceiver, new IntentFilter("com.down.tip.go"));
    }

    @Override
    public void projectChanged(NewProjectResponse project) {
        mLoadingProgress.dismiss();
        mNewProject = project.getData();
        setCenterTitleTv(mNewProject.getName());
        ArrayList<String> imageUrls = new ArrayList<String>();
        for (ResourceEntity resource : mNewProject.getData()) {
            imageUrls.add(resource.getImg());
        }
        // Cell height is a third of the screen width, e.g. 1080 px gives 360.
        int cellHeight = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        mImageAdaper = new ImageAdaper(this, imageUrls, mNewProject, mImageLoader, cellHeight);
        mGridView.setAdapter(mImageAdaper);
    }

    @Override
    public void ErrorTips() {
        mLoadingProgress.dismiss();
        new DialogTip(this).setTip(getString(R.string.load_error)).setPic(R.drawable.nodown).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Downloads may have changed while another screen was in front.
        if (mImageAdaper != null) {
            for (int i = 0; i < mGridView.getChildCount(); i++) {
                // Child i shows adapter position first visible + i, the reverse of the receiver's
                // mapping.
                mImageAdaper.changeDownState(mGridView.getChildAt(i), mGridView.getFirstVisiblePosition() + i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        mProjectManager.unregisterProjectListener(this, this);
        unregisterReceiver(mDownDoneReceiver);
        mLoadingProgress.dismiss();
        super.onDestroy();
    }
}
