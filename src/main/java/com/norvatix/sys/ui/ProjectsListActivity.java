/*
 * Lists projects page by page through ProjectManager. loadPage requests the next page,
 * projectListChanged appends it, and ErrorTips reports a failure. The scroll listener calls
 * loadPage whenever the last row is visible. isLoading keeps one request in flight, and hasMore
 * stops further requests once a short or empty page arrives. Tapping a row stores the project in
 * ProjectManager and opens DetailActivity with the project's id.
 */
package com.norvatix.sys.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvatix.sys.Config;
import com.norvatix.sys.R;
import com.norvatix.sys.adapter.MyListViewAdapter;
import com.norvatix.sys.base.BaseActivityWithTitle;
import com.norvatix.sys.model.ErrorListener;
import com.norvatix.sys.model.Project;
import com.norvatix.sys.model.ProjectManager;
import com.norvatix.sys.model.ProjectsResponse;
import com.norvatix.sys.view.DialogTip;
import com.norvatix.sys.view.LoadingProgress;

import java.util.ArrayList;

/**
 * The maker's projects, a page at a time; the next page loads when the list's end shows.
 */
public class ProjectsListActivity extends BaseActivityWithTitle implements ProjectManager.IProjectListListener, ErrorListener {
    /** 每页项目数 */
    private static final int COUNT = 10;
    private ListView mListView;
    private MyListViewAdapter mAdapter;
    private LoadingProgress mLoadingProgress;
    private ProjectManager mProjectManager;
    /**
     * Number of pages loaded so far; requests ask for mPage + 1, so pages count from 1.
     */
    private int mPage = 0;
    private boolean isLoading = false;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects_list);
        setCenterTitleTv(R.string.projects);
        mListView = findViewById(R.id.lv_projects);
        mAdapter = new MyListViewAdapter(this, new ArrayList<Project>(), mImageLoader);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen: first visible 5 with 6 visible and 11 in
                // total gives 11 >= 11. An empty list is skipped here because the first page comes
                // from onCreate. onScroll fires often, so loadPage's guard drops the repeats.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Project project = (Project) mAdapter.getItem(position);
                mProjectManager.setProject(project);
                Intent intent = new Intent(ProjectsListActivity.this, DetailActivity.class);
                intent.putExtra("id", project.getId());
                startActivity(intent);
                startActivityWithTrans();
            }
        });
        mLoadingProgress = new LoadingProgress(this, R.style.loading_dialog);
        mProjectManager = ProjectManager.getInstance(this);
        mProjectManager.registerProjectListListener(this, this);
        loadPage();
    }

    private void loadPage() {
        if (isLoading || !hasMore) {
            return;
        }
        isLoading = true;
        mLoadingProgress.show();
        mProjectManager.getProjectList(Config.KEY, Config.TOKEN, Config.DEV, mPage + 1, COUNT);
    }

    @Override
    public void projectListChanged(ProjectsResponse response) {
        isLoading = false;
        mLoadingProgress.dismiss();
        ArrayList<Project> page = response.getData();
        // Fewer rows than COUNT, e.g. 7 of 10, marks the last page. A full last page is followed
        // by one empty reply, which then sets hasMore false.
        if (page == null || page.size() < COUNT) {
            hasMore = false;
        }
        // The page number advances only when rows came back, so an empty reply is not counted.
        if (page != null && page.size() > 0) {
            mPage++;
            // Appends to the adapter's own list and hands it back so the new rows are shown.
            ArrayList<Project> list = mAdapter.getDataList();
            list.addAll(page);
            mAdapter.refreshData(list);
        }
    }

    @Override
    public void ErrorTips() {
        // Clearing the flag without touching mPage lets the next scroll to the end request the
        // same page again.
        isLoading = false;
        mLoadingProgress.dismiss();
        new DialogTip(this).setTip(getString(R.string.load_error)).setPic(R.drawable.nodown).show();
    }

    @Override
    protected void onDestroy() {
        mProjectManager.unregisterProjectListListener(this, this);
        mLoadingProgress.dismiss();
        super.onDestroy();
    }
}
