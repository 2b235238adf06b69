/*
 * Backs the project list, where each row shows a project's text, cover image and up to two type
 * labels. getView reuses or inflates a row and sets the text, empty when null. It loads the cover
 * from Config.IMAGE_HOST plus the cover path, or shows a placeholder when there is none, and then
 * sets label visibility from the project's type set. refreshData swaps in a new list and notifies
 * the view; getDataList returns the same list the adapter reads, so edits made through it appear
 * only after a notify or redraw.
 */
package com.norvatix.sys.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvatix.sys.Config;
import com.norvatix.sys.R;
import com.norvatix.sys.helpler.AnimateFirstDisplayListener;
import com.norvatix.sys.model.Project;

import java.util.ArrayList;
import java.util.Set;

/**
 * 
 * Description: 项目列表适配器
 * 
 */


public class MyListViewAdapter extends BaseAdapter {


	
	/**
	 * Must not be null, since getCount calls size on it directly.
	 */
	private ArrayList<Project> data = new ArrayList<Project>();
	private Context mContext;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader mImageLoader;
	public MyListViewAdapter(Context context,ArrayList<Project> data,ImageLoader imageloader) {
		mContext = context;
		this.data = data;
		mImageLoader = imageloader;
	}
	/**
	 * Replaces the list reference rather than its contents, then asks the view to rebind every
	 * visible row.
	 */
	public void refreshData(ArrayList<Project> data){
		this.data = data;
		this.notifyDataSetChanged();
	}
	public ArrayList<Project> getDataList(){
		return data;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
		if (convertView != null&&convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		}else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_layout, null);
			holder = new ViewHolder();
			holder.name = convertView.findViewById(R.id.textView);
			holder.imageview = convertView.findViewById(R.id.itemImage);
			holder.m3DTv = convertView.findViewById(R.id.tv_3d_project_item);
			holder.mVideoTv = convertView.findViewById(R.id.tv_video_project_item);
			holder.mLine = convertView.findViewById(R.id.img_line);
			convertView.setTag(holder);
		}
		
		// 绑定数据
		if (data.get(position).getTxt() != null) {
		
		holder.name.setText(data.get(position).getTxt());
		
		} else {
			// Cleared explicitly so a reused row does not keep the previous project's text.
			holder.name.setText("");
		}
		if (data.get(position).getCover() != null) {
			 mImageLoader.displayImage(Config.IMAGE_HOST + data.get(position).getCover(), holder.imageview, this.getDisplayImageOptionsNoRound(), animateFirstListener);
		}
		else {
			// Set directly so a reused row without a cover does not show the previous cover.
			holder.imageview.setImageResource(R.drawable.bitmap_medial);
		}
		// Only values 1 and 2 matter: {3} hides all three views, and {1, 3} is treated like {1}.
		Set<Integer> types = data.get(position).getType();
		// A null type set, or one with neither type, hides all three type views.
		if (types == null || (!types.contains(1) && !types.contains(2))){
			holder.mVideoTv.setVisibility(View.GONE);
			holder.mLine.setVisibility(View.GONE);
			holder.m3DTv.setVisibility(View.GONE);
		}else {
			// {1}: only mVideoTv shows, with 视频 and video_logo.
			if (types.contains(1)&& !types.contains(2)){
				holder.mVideoTv.setVisibility(View.VISIBLE);
				holder.mVideoTv.setText("视频");
				Drawable icon= mContext.getResources().getDrawable(R.drawable.video_logo);
				// Bounds are needed because setCompoundDrawables does not measure the drawable
				// itself.
				icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
				holder.mVideoTv.setCompoundDrawables(icon,null,null,null);
				holder.mLine.setVisibility(View.GONE);
				holder.m3DTv.setVisibility(View.GONE);
			}
			// {2}: the same mVideoTv is reused with 动画 and d_logo, while m3DTv stays hidden.
			if(types.contains(2)&&!types.contains(1)){
				holder.m3DTv.setVisibility(View.GONE);
				holder.mLine.setVisibility(View.GONE);
				holder.mVideoTv.setVisibility(View.VISIBLE);
				holder.mVideoTv.setText("动画");
				Drawable icon= mContext.getResources().getDrawable(R.drawable.d_logo);
				icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
				holder.mVideoTv.setCompoundDrawables(icon,null,null,null);
			}
			// {1, 2}: all three views show. mVideoTv carries 视频 and m3DTv keeps its layout text;
			// the three tests exclude each other, so exactly one of them runs.
			if (types.contains(1)&&types.contains(2)){
				holder.mLine.setVisibility(View.VISIBLE);
				holder.m3DTv.setVisibility(View.VISIBLE);
				holder.mVideoTv.setVisibility(View.VISIBLE);
				holder.mVideoTv.setText("视频");
				Drawable icon= mContext.getResources().getDrawable(R.drawable.video_logo);
				icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
				holder.mVideoTv.setCompoundDrawables(icon,null,null,null);
			}
		}


		return convertView;
	}
	
	
	/**
	 * Views found once per inflated row and kept on its tag; mLine shows only when both types are
	 * present.
	 */
	static class ViewHolder {
		TextView name;
		ImageView imageview;
		TextView m3DTv;
		TextView mVideoTv;
		ImageView mLine;
	}
	
	   /**
	    * Same settings as the grid thumbnails but with the medium placeholder; a new options
	    * object is built on every call, once per bound row that has a cover.
	    */
	   public static DisplayImageOptions getDisplayImageOptionsNoRound() {
	        DisplayImageOptions	mDisplayImageOptions = new DisplayImageOptions.Builder()
	            .showImageOnLoading(R.drawable.bitmap_medial)
	            // 设置图片下载期间显示的图片
	            .showImageForEmptyUri(R.drawable.bitmap_medial)
	            // 设置图片Uri为空或是错误的时候显示的图片
	            .showImageOnFail(R.drawable.bitmap_medial)
	            // 设置图片加载或解码过程中发生错误显示的图片
	            .bitmapConfig(Bitmap.Config.RGB_565)
	            // 设置图片的解码类型
	            .cacheOnDisk(true)
	            // 设置下载的图片是否缓存在SD卡中
	            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	            .build();
	        
	        return mDisplayImageOptions;
	    }



	
}
