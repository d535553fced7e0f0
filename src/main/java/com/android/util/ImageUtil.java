package com.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.AppCc;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片文件工具
 */
public class ImageUtil
{
	/**
	 * 应用缓存下的目录，不存在时创建
	 */
	public static File getDir(String name)
	{
		File root = AppCc.INSTANCE.getExternalCacheDir();
		if (root == null)
		{
			root = AppCc.INSTANCE.getCacheDir();
		}
		File dir = new File(root, name);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		return dir;
	}

	public static File getFileInDir(String dir, String fileName)
	{
		return new File(getDir(dir), fileName);
	}

	/**
	 * 把输入流保存为images目录下的图片文件
	 */
	public static File createImgByInputStream(String fileName, InputStream in)
	{
		File file = getFileInDir("images", fileName);
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			IOUtils.copy(in, out);
			return file;
		} catch (Exception e)
		{
			ALog.e(e);
			return null;
		} finally
		{
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * 读取图片，maxSize大于0时按最长边缩小到不超过maxSize
	 */
	public static Bitmap getMaxSizeBitmap(File file, int maxSize)
	{
		if (file == null || !file.exists())
		{
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (maxSize > 0)
		{
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int longest = Math.max(options.outWidth, options.outHeight);
			int sample = 1;
			while (longest / sample > maxSize)
			{
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * 下载网络图片（需在子线程调用）
	 */
	public static Bitmap getBitmap(String url)
	{
		InputStream in = null;
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e)
		{
			ALog.e(e);
			return null;
		} finally
		{
			IOUtils.closeQuietly(in);
		}
	}
}
