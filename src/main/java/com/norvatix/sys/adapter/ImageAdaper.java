/*
 * Feeds a grid of project image thumbnails, each with a download-state label. getView inflates or
 * reuses a row and gives the image and its overlay a fixed height. It then looks up the
 * FileDownLoad record by project id and full image URL to choose the label text and icon, and
 * loads the thumbnail through the supplied ImageLoader. Tapping a thumbnail opens
 * PictureDetailsActivity with the position, orientation, on-screen bounds and the project.
 * updateState and changeDownState let a caller refresh one visible row's label without rebinding
 * the whole grid.
 */
package com.norvatix.sys.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.norvatix.sys.db.DBConfig;
import com.norvatix.sys.db.FileDownHelper;
import com.norvatix.sys.db.FileDownLoad;
import com.norvatix.sys.helpler.AnimateFirstDisplayListener;
import com.norvatix.sys.model.NewProject;
import com.norvatix.sys.ui.DetailActivity;
import com.norvatix.sys.ui.PictureDetailsActivity;

import java.util.ArrayList;

import org.xutils.ex.DbException;
import org.xutils.x;

public class ImageAdaper extends BaseAdapter {
	/**
	 * Prefix for the Intent extra keys sent to PictureDetailsActivity, e.g. the position travels
	 * under PACKAGE + ".position".
	 */
	private static final String PACKAGE = "cn.norvatix";
	/**
	 * Image paths relative to Config.IMAGE_HOST; getCount follows this list's size.
	 */
	private ArrayList<String> ImageUrlList;
	private DetailActivity mContext;
	private ImageLoader mImageLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private NewProject mNewProject;
	/**
	 * Height in pixels given to both the image and its overlay, applied only when a row is first
	 * inflated.
	 */
	private int wid_img;

	public ImageAdaper(DetailActivity context, ArrayList<String> ilist,NewProject newProject,ImageLoader imageLoader,int wid_imagView) {
		this.mContext = context;
		ImageUrlList = ilist;
		mNewProject =newProject;
		mImageLoader = imageLoader;
		wid_img = wid_imagView;
	}

	@Override
	public int getCount() {
		return ImageUrlList.size();
	}

	@Override
	public Object getItem(int position) {
		return ImageUrlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a view already tagged with this adapter's ViewHolder is reused; any other view gets
		// a freshly inflated row.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		}
		else {
			convertView = View.inflate(mContext,
					R.layout.gridview_item, null);
			holder = new ViewHolder();
			holder.imageview = convertView.findViewById(R.id.imageItem);
			holder.mImageViewMeng = convertView.findViewById(R.id.image_mengceng);
			holder.mTextView = convertView.findViewById(R.id.tv_tip_downstate);
			ViewGroup.LayoutParams layoutParams = holder.imageview.getLayoutParams();
			ViewGroup.LayoutParams	layoutParams_meng = holder.mImageViewMeng.getLayoutParams();
			layoutParams_meng.height = wid_img;
			layoutParams.height = wid_img;
			holder.mImageViewMeng.setLayoutParams(layoutParams_meng);
			holder.imageview.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		}
		
			try {
				// The record is matched on project id plus host and the img of the project data
				// entry at the same position; with no match, state -1 is passed to FileDownHelper
				// for both text and icon.
				FileDownLoad fileDownLoad = x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class)
						.where("pid","=",mNewProject.getId())
						.and("picUrl","=",Config.IMAGE_HOST + mNewProject.getData().get(position).getImg()).findFirst();
				if (fileDownLoad!=null){
					holder.mTextView.setText(FileDownHelper.getStateToText(fileDownLoad.getState()));
					holder.mTextView.setCompoundDrawables(FileDownHelper.getPicResource(mContext,fileDownLoad.getState()),null,null,null);
				}else {
					holder.mTextView.setText(FileDownHelper.getStateToText(-1));
					holder.mTextView.setCompoundDrawables(FileDownHelper.getPicResource(mContext,-1),null,null,null);
				}
			} catch (DbException e) {
				// On a database error the label is left as it was, so a reused row keeps the
				// previous row's state.
				e.printStackTrace();
			}


		// 绑定数据
		if (ImageUrlList.get(position) != null) {
			mImageLoader.displayImage(
					Config.IMAGE_HOST + ImageUrlList.get(position),
					holder.imageview, this.getDisplayImageOptionsNoRound(),
					animateFirstListener);

		}
		holder.mTextView.setTag(position);
		// Final copy so the click listener can read this row's image view.
		final ViewHolder finalHolder = holder;
		// 添加监听事件
		holder.imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getLocationOnScreen writes x into index 0 and y into index 1; with width and
				// height these give the thumbnail's on-screen rectangle.
				final int[] theLocation = new int[2] ;
				// 获取在屏幕上的绝对坐标
				finalHolder.imageview.getLocationOnScreen(theLocation);

				Intent subActivity = new Intent(mContext,PictureDetailsActivity.class);

				int flag=mContext.getResources().getConfiguration().orientation;
				subActivity.putExtra(PACKAGE+".position", position)
						.putExtra(PACKAGE+".orientation", flag)
						.putExtra(PACKAGE+".left", theLocation[0])
						.putExtra(PACKAGE+".top", theLocation[1])
						.putExtra(PACKAGE+".width", finalHolder.imageview.getWidth())
						.putExtra(PACKAGE+".height", finalHolder.imageview.getHeight());
				// The whole project goes under "resource", so NewProject has to be Serializable or
				// Parcelable for putExtra to accept it.
				subActivity.putExtra("resource",mNewProject);
				mContext.startActivity(subActivity);

			}
		});
		return convertView;
	}
	//将状态显示为下载完成
	public void updateState(View view) {
		// Forces the done text and icon without reading the database; a null view is ignored.
		if (view!=null){
			ViewHolder  viewHolder = (ViewHolder) view.getTag();
			viewHolder.mTextView = view.findViewById(R.id.tv_tip_downstate);
			viewHolder.mTextView.setText(FileDownHelper.getStateToText(DBConfig.STATE_DONE));
			Drawable icon= mContext.getResources().getDrawable(R.drawable.img_downloaddone);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size or the icon would not appear.
			icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			viewHolder.mTextView.setCompoundDrawables(icon,null,null,null);
		}
	}
	/**
	 * Re-reads the record for position with the same lookup as getView; here a database error
	 * leaves fileDownLoad null, so the row falls back to state -1.
	 */
	public void changeDownState(View view,int position) {
		if (view!=null){
			ViewHolder  viewHolder = (ViewHolder) view.getTag();
			viewHolder.mTextView = view.findViewById(R.id.tv_tip_downstate);
			FileDownLoad fileDownLoad = null;
			try {
				fileDownLoad = x.getDb(DBConfig.getDaoConfig()).selector(FileDownLoad.class)
						.where("pid","=",mNewProject.getId())
						.and("picUrl","=",Config.IMAGE_HOST + mNewProject.getData().get(position).getImg()).findFirst();
			} catch (DbException e) {
				e.printStackTrace();
			}
			if (fileDownLoad!=null){
				viewHolder.mTextView.setText(FileDownHelper.getStateToText(fileDownLoad.getState()));
				viewHolder.mTextView.setCompoundDrawables(FileDownHelper.getPicResource(mContext,fileDownLoad.getState()),null,null,null);
			}else {
				viewHolder.mTextView.setText(FileDownHelper.getStateToText(-1));
				viewHolder.mTextView.setCompoundDrawables(FileDownHelper.getPicResource(mContext,-1),null,null,null);
			}
		}

	}
	/**
	 * The small placeholder shows while loading, for an empty URI and on failure; RGB_565 uses two
	 * bytes per pixel instead of four, and IN_SAMPLE_INT downsamples by whole-number factors.
	 */
	public static DisplayImageOptions getDisplayImageOptionsNoRound() {
		DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bitmap_small)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.bitmap_small)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.bitmap_small)
				// 设置图片加载或解码过程中发生错误显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		
		return mDisplayImageOptions;
	}

	/**
	 * Row views looked up once per inflated row and kept on its tag.
	 */
	static class ViewHolder {
		ImageView imageview;
		ImageView mImageViewMeng;
		TextView  mTextView;
	}
}
