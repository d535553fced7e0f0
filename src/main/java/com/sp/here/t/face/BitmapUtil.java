package com.sp.here.t.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片目录和图片保存
 */
public class BitmapUtil {

    /**
     * 应用的图片目录(压缩后的图片存放处)
     */
    public static String getPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 图片目录下的子目录，如 "images"、"idcard"
     */
    public static String getImagePath(String subDir, Context context) {
        File dir = new File(getPath(context), subDir);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 以 PNG 保存图片
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        save(path, bitmap, Bitmap.CompressFormat.PNG);
    }

    /**
     * 以 JPEG 保存图片
     */
    public static void saveBitmapJpeg(String path, Bitmap bitmap) {
        save(path, bitmap, Bitmap.CompressFormat.JPEG);
    }

    private static void save(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(format, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
