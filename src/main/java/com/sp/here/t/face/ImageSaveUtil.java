package com.sp.here.t.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 人脸采集的图片存取(应用私有目录)
 */
public class ImageSaveUtil {

    /**
     * 保存采集到的图片，如 "best_head.jpg"
     */
    public static void saveCameraBitmap(Context context, Bitmap bitmap, String fileName) {
        try {
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取保存的图片，不存在时返回 null
     */
    public static Bitmap loadCameraBitmap(Context context, String fileName) {
        try {
            FileInputStream in = context.openFileInput(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
