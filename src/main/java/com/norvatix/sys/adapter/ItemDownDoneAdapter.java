package com.norvatix.sys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvatix.sys.Config;
import com.norvatix.sys.R;
import com.norvatix.sys.db.FileDownLoad;

import java.util.List;

/**
 * List of finished downloads. It has no row layout variants, so any recycled view is reused as is.
 */
public class ItemDownDoneAdapter extends  BaseSwipListAdapter{

    private Context mContext;
    private List<FileDownLoad> mFileDownLoads;

    /**
     * This swaps the list reference without notifying, so the caller must call
     * notifyDataSetChanged.
     */
    public void setFileDownLoads(List<FileDownLoad> fileDownLoads) {
        mFileDownLoads = fileDownLoads;
    }

    public ItemDownDoneAdapter(Context context, List<FileDownLoad> mFileDownLoads) {
        mContext = context;
        this.mFileDownLoads = mFileDownLoads;
    }

    /**
     * @return number of items in this data source.
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem are not reached for it.
        return mFileDownLoads ==null?0: mFileDownLoads.size();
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
        // Reuse assumes every convertView came from item_lv_down_done_list with a ViewHolder tag.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_down_done_list,parent,false);
            final ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        initializeViews((FileDownLoad)getItem(position), (ViewHolder)convertView.getTag());
        return convertView;
    }
    /***
     ** Simple view item ui initialization
     *
     */
    private void initializeViews(FileDownLoad entity, ViewHolder holder) {
        holder.mTvTitleLvDownDoneList.setText(entity.getName());
        // Images load through the shared ImageLoader singleton with the app-wide options from
        // Config.
        ImageLoader.getInstance().displayImage(entity.getPicUrl(),holder.mImgVideoThemeDown, Config.getImageOptions());
    }
    @Override
    public boolean getSwipEnableByPosition(int position) {
        // Both branches give true, so every finished row can be swiped.
        boolean b = true;
        if (position % 2 == 0){
            b = true;
        }else {
            b = true;
        }
        return b;
    }

    /**
     ** The wrapper for data views
     *
     */
    static class ViewHolder {
        @InjectView(R.id.tv_title_lv_down_done_list)
        TextView mTvTitleLvDownDoneList;
        @InjectView(R.id.img_video_theme_down)
        ImageView mImgVideoThemeDown;
        /**
         ** Simple view item ui initialization
         *
         */
        ViewHolder(View view) {
            // Binds the annotated fields through the generated ViewInjector. A missing view id
            // fails here.
            ButterKnife.inject(this, view);
        }
    }
}
