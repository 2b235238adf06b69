package com.norvatix.sys.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvatix.sys.Config;
import com.norvatix.sys.R;
import com.norvatix.sys.db.FileDownLoad;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List of downloads in progress, with a title, thumbnail, percent label and progress bar per row.
 */
public class ItemDowningListAdapter extends BaseSwipListAdapter {

    private Context mContext;
    /**
     * Sets keep one entry per view instance, so rebinding a recycled row adds nothing new.
     */
    private Set<ProgressBar> mProgressBars = new HashSet<>();
    private Set<TextView> mTextViewsPercent = new HashSet<TextView>();
    private List<FileDownLoad> mFileDownLoads = new ArrayList<FileDownLoad>();


    public ItemDowningListAdapter(Context context, List<FileDownLoad> mFileDownLoads) {
        this.mFileDownLoads =mFileDownLoads;
        mContext = context;
    }

    /**
     * This swaps the list reference without notifying, so the caller must call
     * notifyDataSetChanged.
     */
    public void setFileDownLoads(List<FileDownLoad> fileDownLoads) {
        mFileDownLoads = fileDownLoads;
    }

    /**
     * @return The number of items in this data source.
     */
    @Override
    public int getCount() {
        return mFileDownLoads == null ? 0 : mFileDownLoads.size();
    }

    /**
     * Get the data item associated with the specified position in this data source.
     *
     * @param position Position of the item whose data we want within this data source
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        return mFileDownLoads.get(position);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the data source whose row id we want
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in this data source.
     *
     * @param position    The position of the item within the adapters' data set of the item whose view we want.
     * @param convertView The old view to reuse
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder =null;
        // A convertView without a ViewHolder tag is not reused, and a fresh row is inflated
        // instead.
        if (convertView != null&&convertView.getTag() instanceof ViewHolder){
            viewHolder = (ViewHolder) convertView.getTag();
        }else {
            convertView = View.inflate(mContext,R.layout.item_lv_down_resource,null);
            viewHolder = new ViewHolder();
            viewHolder.mProgressBar = convertView.findViewById(R.id.progressBar_downing_item);
            viewHolder.mTvPercentLvDownList = convertView.findViewById(R.id.tv_percent_lv_down_list);
            viewHolder.mImageView = convertView.findViewById(R.id.img_downing_item);
            viewHolder.mTvTitleLvDownList = convertView.findViewById(R.id.tv_title_lv_down_list);
            convertView.setTag(viewHolder);
        }
        initializeViews((FileDownLoad) getItem(position), viewHolder);
        return convertView;
    }
    private void initializeViews(FileDownLoad entity, ViewHolder holder) {
        holder.mTvTitleLvDownList.setText(entity.getName());
        // Both views are tagged with the record id, so progress updates can find the row for a
        // given download.
        holder.mProgressBar.setTag(entity.getId());
        holder.mTvPercentLvDownList.setTag(entity.getId());
        ImageLoader.getInstance().displayImage(entity.getPicUrl(),holder.mImageView, Config.getImageOptions());
        mTextViewsPercent.add(holder.mTvPercentLvDownList);
        mProgressBars.add(holder.mProgressBar);
        // Percent is truncated to an int. For example, 512 of 2048 gives 25. A total of 0 makes
        // the double division NaN or Infinity, which the cast turns into 0 or Integer.MAX_VALUE.
        holder.mTvPercentLvDownList.setText("- 正在缓存-"+(int)((entity.getSizeDown()*1.0*100)/entity.getSizeTotal())+"% -");
        holder.mProgressBar.setProgress((int)((entity.getSizeDown()*1.0*100)/entity.getSizeTotal()));
    }
    /**
     * Updates only the percent label and bar of a row view, looked up by id, using the same
     * formula as initializeViews. View must hold those ids.
     */
    public void updateProgress(View view,FileDownLoad entity) {
       if (view!=null){
           ViewHolder  viewHolder = new ViewHolder();
           if (viewHolder != null){
               viewHolder.mProgressBar = view.findViewById(R.id.progressBar_downing_item);
               viewHolder.mTvPercentLvDownList = view.findViewById(R.id.tv_percent_lv_down_list);
               viewHolder.mTvPercentLvDownList.setText("- 正在缓存-"+(int)((entity.getSizeDown()*1.0*100)/entity.getSizeTotal())+"% -");
               viewHolder.mProgressBar.setProgress((int)((entity.getSizeDown()*1.0*100)/entity.getSizeTotal()));
           }
       }
    }

    @Override
    public boolean getSwipEnableByPosition(int position) {
        // Even positions cannot be swiped and odd ones can. For example, 0 and 2 are locked while
        // 1 and 3 slide.
        boolean b = true;
        if (position % 2 == 0){
            b = false;
        }else {
            b = true;
        }
        return b;
    }
    static class ViewHolder {
        ProgressBar mProgressBar;
        ImageView mImageView;
        TextView mTvTitleLvDownList;
        TextView mTvPercentLvDownList;
    }
}
