/*
 * Starts a video download for a ResourceEntity only when NetUtils reports network type 1, the wifi
 * case. It saves a FileDownLoad record in the xUtils database and then starts DownService. Types
 * 0, 2 and 3 show a toast and return -1. The other two public methods turn a stored download state
 * into a label and an icon, where -1 means not downloaded and STATE_DONE means finished.
 */
package com.norvatix.sys.db;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.norvatix.sys.Config;
import com.norvatix.sys.R;
import com.norvatix.sys.model.ResourceEntity;
import com.norvatix.sys.service.DownService;
import com.norvatix.sys.utils.NetUtils;
import com.norvatix.sys.utils.StringEmptyUtil;

import java.io.File;
import java.io.IOException;

import org.xutils.x;

public class FileDownHelper {
	/** 保存下载记录并启动后台下载service，仅在wifi下下载
	 * 
	 * @param context
	 * @param entity 要下载的资源
	 * @return 成功启动返回1，否则返回-1
	 */
	public static int startDownTask(Context context,ResourceEntity entity)
	{
		String url;
		int result = -1;
		switch (NetUtils.getNetworkType(context)) {
			case 0:
				Toast.makeText(context, "当前没有网络，无法下载视频", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				
				if(entity.getVideo().contains("http://")){
					url=entity.getVideo();
				}else{
					url="http://img1.media.example/"+entity.getVideo();
				}
				
				String savePath = entity.getVideo();// 获取saveurl
				// Keeps the text from "upload_" on, e.g. "v/upload_a.mp4" becomes PATHS +
				// "/upload_a.mp4"; without "upload_", the last name, e.g. "v/a.mp4" becomes "/a.mp4".
				String fullSavePath = Config.PATHS + "/"
						+ StringEmptyUtil.getUploadName(savePath);
				// Refuses save paths that resolve outside Config.PATHS, for example a video path
				// that contains "../".
				if (!isInsideFolder(Config.PATHS, fullSavePath)) {
					return -1;
				}
				
				String tName = entity.getTxt();
				Intent intentService = new Intent(context,
						DownService.class);// 启动后台下载service

				FileDownLoad mdownload = new FileDownLoad();
				mdownload.setSavePath(fullSavePath);
				mdownload.setState(DBConfig.STATE_WAITING);
				mdownload.setName(tName);
				mdownload.setTracblename(StringEmptyUtil
						.getLastName(entity.getImg()));
				mdownload.setPicUrl(Config.IMAGE_HOST
						+ entity.getImg());
				mdownload.setUrl(url);
				mdownload.setPid(entity.getPid());

				// The record is saved before the service starts. If the save fails, the service is
				// not started and -1 is returned.
				try {
					x.getDb(DBConfig.getDaoConfig()).save(mdownload);
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
				context.startService(intentService);
				result = 1;
				break;
			case 2:
			case 3:
				Toast.makeText(context, "当前不是wifi网络，请连接wifi", Toast.LENGTH_SHORT)
						.show();
				break;
		}
		return result;
	}
	
	/**
	 * Canonical paths resolve ".." and links before the comparison. The trailing separator stops
	 * base "/sd/app" from matching "/sd/app2/x", and the base folder itself does not count as
	 * inside.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String getStateToText(int state) {
		String str = "已完成";
		switch (state) {
			case -1:
				str = "未下载";
				break;
			case DBConfig.STATE_DONE:// 已完成
				str =  "已完成";
				break;
			// Every state other than -1 and STATE_DONE, including pause, cancel and failures,
			// reads as downloading.
			default:// 其他状态
				str = "下载中";
				break;
		}
		return str;
	}
	
	/** 
	 * @param context
	 * @param downstates 下载状态
	 * @return 对应状态的图标
	 */
	public static Drawable getPicResource(Context context, int downstates) {
		Drawable drawable;
		switch (downstates) {
			case DBConfig.STATE_DONE:
				drawable = context.getResources().getDrawable(R.drawable.img_downloaddone);
				// A Drawable from resources starts with empty bounds, so its minimum size is set
				// here for callers that draw it with its own bounds.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				break;
			case -1:
				drawable = context.getResources().getDrawable(R.drawable.nodown);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				break;
			default:
				drawable = context.getResources().getDrawable(R.drawable.img_downloading);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				break;
		}
		return drawable;
	}
}
