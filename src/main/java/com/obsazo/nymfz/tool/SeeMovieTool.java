/*
 * Static Android helpers that convert dp to pixels, read the screen size, save a bitmap as a JPEG,
 * and queue a download whose id and in-progress flag go into GlobalValue's shared static fields.
 */
package com.obsazo.nymfz.tool;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.obsazo.nymfz.data.GlobalValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SeeMovieTool {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 3dp
		// at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕的高(下标0)和宽(下标1), 单位px
	 */
	public static List<Integer> getScreenHW(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		List<Integer> hw = new ArrayList<Integer>();
		hw.add(dm.heightPixels);
		hw.add(dm.widthPixels);
		return hw;
	}

	/**
	 * 把图片保存到SD卡的图片目录, 返回文件路径; 保存失败返回null
	 */
	public static String savePic(Bitmap bitmap) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The result of mkdirs is not checked; if the folder still does not exist, the stream
		// constructor throws and the method returns null.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * 用系统的DownloadManager把应用下载到SD卡的DOWNLOADDIR/APKNAME
	 */
	public static void downloadApk(String url, Context context) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		File dir = new File(Environment.getExternalStorageDirectory(), GlobalValue.DOWNLOADDIR);
		dir.mkdirs();
		request.setDestinationUri(Uri.fromFile(new File(dir, GlobalValue.APKNAME)));
		// The id that enqueue returns is kept in GlobalValue.sDownApkId; DownloadManager uses it
		// to query or remove this download later.
		GlobalValue.sDownApkId = manager.enqueue(request);
		GlobalValue.sIsDownLoadding = true;
	}
}
