/*
 * Shows one project's downloads in two swipeable lists, in progress and done, read from a local
 * xUtils database, and lets the user delete an entry by swiping it left. onCreate binds the views
 * and reads the project id from the intent. It then fills both lists and their adapters, wires the
 * radio group that switches which list and empty image are visible, and registers two broadcast
 * receivers. One receiver pushes progress updates into the first row of the in-progress list. The
 * other, on a finished download, reloads both lists from the database and refreshes both adapters;
 * onDestroy unregisters the receivers.
 */
package com.norvatix.sys.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norvatix.sys.R;
import com.norvatix.sys.adapter.ItemDownDoneAdapter;
import com.norvatix.sys.adapter.ItemDowningListAdapter;
import com.norvatix.sys.base.BaseActivity;
import com.norvatix.sys.db.DBConfig;
import com.norvatix.sys.db.FileDownLoad;
import com.norvatix.sys.service.DownService;
import com.norvatix.sys.utils.DpPxCover;
import com.norvatix.sys.utils.FileUtil;

import java.util.ArrayList;

import org.xutils.ex.DbException;
import org.xutils.x;

public class DownListActivity extends BaseActivity {
    @InjectView(R.id.img_back_down_activity)
    RelativeLayout mImgBackDownActivity;
    @InjectView(R.id.lv_down_ing_frame)
    SwipeMenuListView mLvDownResource;
    @InjectView(R.id.rb_down_ing_list)
    RadioButton mRbDownIngList;
    @InjectView(R.id.rg_choose_down)
    RadioGroup mRgChooseDown;
    @InjectView(R.id.lv_down_done_list)
    SwipeMenuListView mLvDownDoneList;
    @InjectView(R.id.img_emply)
    ImageView mImgEmply;
    /**
     * Backing lists for the two adapters. The delete handlers index them by row position, so they
     * must stay in the same order as their adapter's rows.
     */
    private ArrayList<FileDownLoad> mFileDownIngLoadList;
    private ArrayList<FileDownLoad> mFileDownOverLoadList;
    private ItemDowningListAdapter mItemDowningListAdapter;
    private ItemDownDoneAdapter mItemDownDoneAdapter;
    /**
     * False while the swipe menu on row 0 is open, so progress broadcasts stop redrawing that row;
     * DownReceiver sets it back to true.
     */
    private boolean isProgressShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_list);
        ButterKnife.inject(this);
        // Defaults to 1 when the intent has no "id" extra. Both queries filter on this value, so
        // it must be set before initDownIngData and initOverData run.
        projectId = getIntent().getIntExtra("id", 1);
        mImgBackDownActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                killSelf();
            }
        });
        initDownIngData();
        initOverData();
        mRgChooseDown.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch shows the chosen list, hides the other, and sets the shared empty
                // image from the chosen list's size. For example, switching to the done tab with
                // zero done rows shows the image even while rows are still in progress.
                switch (checkedId) {
                    case R.id.rb_down_ing_list:
                        if (mFileDownIngLoadList == null || mFileDownIngLoadList.size() == 0) {
                            mImgEmply.setVisibility(View.VISIBLE);
                        } else {
                            mImgEmply.setVisibility(View.GONE);
                        }
                        mLvDownDoneList.setVisibility(View.GONE);
                        mLvDownResource.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_down_over_list:
                        if (mFileDownOverLoadList == null || mFileDownOverLoadList.size() == 0) {
                            mImgEmply.setVisibility(View.VISIBLE);
                        } else {
                            mImgEmply.setVisibility(View.GONE);
                        }
                        mLvDownResource.setVisibility(View.GONE);
                        mLvDownDoneList.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
        // Registered last, after both adapters exist, because DownReceiver dereferences both
        // adapters.
        registerReceiver();
    }

    /**
     * Loads the done rows, attaches ItemDownDoneAdapter and installs a left-swipe delete menu. A
     * DbException is printed and the list falls back to empty.
     */
    private void initOverData() {
        try {
            // The done list holds this project's rows with STATE_DONE. With no list (no table yet)
            // it starts empty, so the adapter is always attached.
            mFileDownOverLoadList = (ArrayList<FileDownLoad>) x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class).where("state", "=", DBConfig.STATE_DONE).and("pid", "=", projectId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (mFileDownOverLoadList == null) {
            mFileDownOverLoadList = new ArrayList<FileDownLoad>();
        }
        if (mFileDownOverLoadList != null) {
            mItemDownDoneAdapter = new ItemDownDoneAdapter(this, mFileDownOverLoadList);
            mLvDownDoneList.setAdapter(mItemDownDoneAdapter);
        }
        mLvDownDoneList.setMenuCreator(initSwipeMenu());
        mLvDownDoneList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position is the row in the list, which matches the backing list because the
                // adapter is built on it. index is the menu item, and initSwipeMenu adds only the
                // delete item, at index 0.
                FileDownLoad fileDownLoad = mFileDownOverLoadList.get(position);
                switch (index) {
                    case 0:
                        if (fileDownLoad != null) {
                            // FileUtil.delete receives the whole record. The row is removed from
                            // the list afterwards whether or not the record was null.
                            FileUtil.delete(fileDownLoad);
                        }
                        mFileDownOverLoadList.remove(position);
                        mItemDownDoneAdapter.notifyDataSetChanged();
                        if (mFileDownOverLoadList == null || mFileDownOverLoadList.size() == 0) {
                            mImgEmply.setVisibility(View.VISIBLE);
                        } else {
                            mImgEmply.setVisibility(View.GONE);
                        }
                        break;
                }
                // Returning false lets the swipe menu close after the click.
                return false;
            }
        });
        mLvDownDoneList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
    }

    /**
     * Created along with the activity, so the same instances are registered in registerReceiver
     * and unregistered in onDestroy. DownReceiver also uses them as locks around its two reloads.
     */
    DownIngReceiver receiverIng = new DownIngReceiver();
    DownReceiver receiver = new DownReceiver();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiverIng);
        unregisterReceiver(receiver);
    }

    /**
     * Builds a new creator on each call. Every swiped row gets one red delete item, 80 dp wide
     * converted to pixels for the current screen, with a white title of size 14. As the only item,
     * it arrives as index 0 in both click handlers.
     */
    public SwipeMenuCreator initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(DownListActivity.this);
                deleteItem.setBackground(new ColorDrawable(DownListActivity.this.getResources().getColor(R.color.red)));
                deleteItem.setWidth(DpPxCover.convertDpToPixel(DownListActivity.this, 80));
                deleteItem.setTitle(getString(R.string.delete_text));
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        return creator;
    }

    /**
     * The project whose rows both lists show; it is set from the intent in onCreate.
     */
    int projectId;

    /**
     * Loads the in-progress rows and attaches ItemDowningListAdapter. It then shows the empty
     * image if there are none and installs the delete menu and a menu-state listener. A
     * DbException is printed and leaves an empty list.
     */
    public void initDownIngData() {
        try {
            // In progress means every state except STATE_CANCEL and STATE_DONE for this project.
            // Rows with STATE_CANCEL appear in neither list.
            mFileDownIngLoadList = (ArrayList<FileDownLoad>) x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class).where("state", "<>", DBConfig.STATE_DONE).and("state", "<>", DBConfig.STATE_CANCEL).and("pid", "=", projectId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (mFileDownIngLoadList == null) {
            mFileDownIngLoadList = new ArrayList<FileDownLoad>();
        }
        if (mFileDownIngLoadList != null) {
            mItemDowningListAdapter = new ItemDowningListAdapter(this, mFileDownIngLoadList);
            mLvDownResource.setAdapter(mItemDowningListAdapter);
        }
        // This only shows the image and never hides it; when rows exist, the image keeps whatever
        // visibility it already has.
        if (mFileDownIngLoadList == null || mFileDownIngLoadList.size() == 0) {
            mImgEmply.setVisibility(View.VISIBLE);
        }
        mLvDownResource.setMenuCreator(initSwipeMenu());
        mLvDownResource.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                FileDownLoad fileDownLoad = mFileDownIngLoadList.get(position);
                switch (index) {
                    case 0:
                        if (fileDownLoad != null) {
                            FileUtil.delete(fileDownLoad);
                        }
                        mFileDownIngLoadList.remove(position);
                        mItemDowningListAdapter.notifyDataSetChanged();
                        // Only deleting the first row starts DownService again; deleting a row
                        // further down leaves the service as it is.
                        if (position == 0) {
                            Intent intentService = new Intent(DownListActivity.this, DownService.class);
                            startService(intentService);
                        }
                        if (mFileDownIngLoadList == null || mFileDownIngLoadList.size() == 0) {
                            mImgEmply.setVisibility(View.VISIBLE);
                        } else {
                            mImgEmply.setVisibility(View.GONE);
                        }
                        break;
                }
                return false;
            }
        });

        // While row 0 has its swipe menu open, progress broadcasts skip redrawing it, and closing
        // the menu resumes them. Other rows never change the flag.
        mLvDownResource.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                if (position == 0) {
                    isProgressShown = false;
                }
            }

            @Override
            public void onMenuClose(int position) {
                if (position == 0) {
                    isProgressShown = true;
                }
            }
        });
        mLvDownResource.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
    }

    /**
     * Two filters on separate actions: "com.down.tip.go" reaches DownReceiver and
     * "com.down.progress.go" reaches DownIngReceiver.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.down.tip.go");
        registerReceiver(receiver, intentFilter);
        IntentFilter progressFilter = new IntentFilter();
        progressFilter.addAction("com.down.progress.go");
        registerReceiver(receiverIng, progressFilter);
    }

    /**
     * Takes the View parameter that a layout's onClick attribute needs, and calls killSelf just as
     * the back view's click does.
     */
    public void goback(View v) {
        killSelf();
    }

    /**
     * 更新指定位置view的进度
     */
    private void updateViewProgress(int index, FileDownLoad down) {
        int firstPosition = mLvDownResource.getFirstVisiblePosition(); //第一个可见的位置
        //如果第一个可见位置大于给定的位置，则不需要更新，因为该位置已经跑到了上方
        if (index - firstPosition >= 0) {
            // For example, row 0 with first visible position 0 uses child 0. The adapter then
            // draws the new progress into that view without a notifyDataSetChanged on the whole
            // list.
            View view = mLvDownResource.getChildAt(index - firstPosition);//得到要更新的item的view
            mItemDowningListAdapter.updateProgress(view, down);
        }
    }

    /**
     * Reads the "filedown" record from each progress broadcast and applies it to row 0 only, and
     * only while the extra is present and isProgressShown is true.
     */
    class DownIngReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            FileDownLoad filedown = (FileDownLoad) intent.getSerializableExtra("filedown");
            if (filedown != null && isProgressShown) {
                updateViewProgress(0, filedown);
            }
        }
    }

    /**
     * On a completion broadcast it clears the swipe pause and shows a toast. It then reloads both
     * lists with the same queries the init methods use, updates the empty image only when the
     * in-progress tab is checked, and hands both new lists to their adapters.
     */
    class DownReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isProgressShown = true;
            Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
            synchronized (receiver) {
                try {
                    // A DbException leaves the previous list in place, since the field is assigned
                    // only when the query succeeds.
                    mFileDownOverLoadList = (ArrayList<FileDownLoad>) x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class).where("state", "=", DBConfig.STATE_DONE).and("pid", "=", projectId).findAll();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            synchronized (receiverIng) {
                try {
                    mFileDownIngLoadList = (ArrayList<FileDownLoad>) x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class).where("state", "<>", DBConfig.STATE_DONE).and("state", "<>", DBConfig.STATE_CANCEL).and("pid", "=", projectId).findAll();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // With the done tab checked, the empty image is left as it was.
            if (mRbDownIngList.isChecked()) {
                if (mFileDownIngLoadList == null || mFileDownIngLoadList.size() == 0) {
                    mImgEmply.setVisibility(View.VISIBLE);
                } else {
                    mImgEmply.setVisibility(View.GONE);
                }
            }
            // Both adapters are updated even though only one list is visible, so switching tabs
            // shows current data.
            mItemDowningListAdapter.setFileDownLoads(mFileDownIngLoadList);
            mItemDowningListAdapter.notifyDataSetChanged();
            mItemDownDoneAdapter.setFileDownLoads(mFileDownOverLoadList);
            mItemDownDoneAdapter.notifyDataSetChanged();
        }
    }
}
