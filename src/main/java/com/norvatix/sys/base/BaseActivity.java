/*
 * Base Activity for the app's screens. onCreate fetches the shared ImageLoader instance, and the
 * class adds a progress dialog that plays a frame animation, slide transitions on back navigation,
 * saving a Bitmap to external storage and the system gallery, and blocking HTTP loading of a
 * Bitmap. showProcessDialog and stopProcessDialog share the dialog and animation fields, so each
 * show should be followed by a stop.
 */
package com.norvatix.sys.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvatix.sys.R;
import com.norvatix.sys.utils.SDUtil;
import com.norvatix.sys.utils.StringEmptyUtil;
import com.norvatix.sys.view.FramesSequenceAnimation;
import com.norvatix.sys.view.ProcessDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BaseActivity extends Activity {
	public ImageLoader mImageLoader;
	private FramesSequenceAnimation framesSequenceAnimation = null;
	public ProcessDialog mDialogProcess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Builds a new dialog and animation on every call, and the fields keep only the newest pair,
	 * so stop before showing again. The animation plays the frames of R.array.all_icons_2 into the
	 * dialog's ImageView.
	 */
	public void showProcessDialog(Context mContext) {
		mDialogProcess = new ProcessDialog(mContext);
		framesSequenceAnimation = new FramesSequenceAnimation(BaseActivity.this,
				mDialogProcess.getImageView(), R.array.all_icons_2, 60);
		framesSequenceAnimation.start();
		mDialogProcess.show();
	}

	public void stopProcessDialog() {
		// The null checks let this run when nothing is showing, and clearing the fields makes a
		// repeated call do nothing.
		if (framesSequenceAnimation != null) {
			framesSequenceAnimation.stop();
			framesSequenceAnimation = null;
		}
		if (mDialogProcess != null) {
			mDialogProcess.dismiss();
			mDialogProcess = null;
		}
		System.gc();
	}

	public void startActivityWithTrans() {
		overridePendingTransition(R.anim.start_in, R.anim.start_out);
	}

	/**
	 * Finishes without the back transition that onBackPressed applies.
	 */
	public void killSelf() {
		finish();
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}

	/**
	 * Returns 1 when the image is written or a file of that name already exists in the folder.
	 * Returns 0 when there is too little space or when writing or gallery insertion fails.
	 */
	public int saveImageToGallery(Context context, Bitmap bmp, String bitmapurl) {
		int isSaveSuccess = 0;// 图片保存的成功与失败的状态
		// 首先保存图片
		File appDir = new File(Environment.getExternalStorageDirectory(),
				"Boohee");
		if (!appDir.exists()) {
			appDir.mkdir();
		}

		synchronized (BaseActivity.class) {
			// 检测SD卡的容量
			if (!SDUtil.canUseSDCard(bmp.getByteCount())) {
				return isSaveSuccess;
			}
		}

		String fileName = StringEmptyUtil.getLastName(bitmapurl);

		File file = new File(appDir, fileName);
		// An existing file is kept as it is, so a later bitmap whose URL yields the same file name
		// is not saved.
		if (file.exists()) {
			isSaveSuccess = 1;// 图片已经保存
		} else {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return isSaveSuccess;
			} catch (IOException e) {
				e.printStackTrace();
				return isSaveSuccess;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// 其次把文件插入到系统图库
			try {
				// If this throws, the file stays on disk but 0 is still returned.
				MediaStore.Images.Media.insertImage(context.getContentResolver(),
						file.getAbsolutePath(), fileName, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return isSaveSuccess;
			}

			// 最后通知图库更新
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

			isSaveSuccess = 1;
		}

		return isSaveSuccess;
	}

	/**
	 * Blocks until the whole image is read, so call it off the main thread. Returns null on a
	 * malformed URL, on any I/O error, or on data that BitmapFactory cannot decode.
	 */
	public Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		InputStream is = null;

		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
