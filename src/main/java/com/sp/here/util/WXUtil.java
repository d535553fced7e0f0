package com.sp.here.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享的工具方法
 */
public class WXUtil {

    /**
     * 图片转为 JPEG 字节，用作分享的缩略图(thumbData)
     *
     * @param needRecycle 转换后是否回收原图
     * @param quality     压缩质量 0-100
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, int quality) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
