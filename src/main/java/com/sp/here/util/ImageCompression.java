/*
 * Compresses one image file with the Luban library while a modal progress dialog is shown, and
 * reports the output file or the error through OnImageCompressionListener. The dialog appears in
 * onStart only if the activity is not finishing. On both success and error it is dismissed after
 * the listener has been called. Sizes before and after compression are logged in whole kilobytes.
 */
package com.sp.here.util;

import android.app.Activity;
import android.text.TextUtils;

import com.android.util.ALog;
import com.android.widgets.DialogProgress;
import com.sp.here.R;

import java.io.File;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ImageCompression {
    /**
     * 使用Luban压缩图片
     * @param activity 当前页面
     * @param srcImgFile 原图File
     * @param ignoreSize 忽略大小 - 单位K
     * @param targetDir 目标存储目录
     * @param onImageCompressionListener 回调
     */
    public static void LubanImage(final Activity activity, final File srcImgFile, int ignoreSize, String targetDir, final OnImageCompressionListener onImageCompressionListener) {
        // Touching outside does not close the dialog, so it stays up until a compression callback
        // dismisses it.
        final DialogProgress progressDialog = new DialogProgress(activity, R.style.dialog, "请稍等...");
        progressDialog.setCanceledOnTouchOutside(false);

        // Integer division rounds down, so a 1500-byte file logs as 1KB.
        ALog.e("压缩开始前的大小<><><><><>:"+srcImgFile.length()/1024+"KB");
        // ignoreBy takes its threshold in KB, and files smaller than that are output without
        // compression.
        Luban.with(activity)
                .load(srcImgFile)                           //传人要压缩的图片
                .ignoreBy(ignoreSize)                       //比这个小输出
                .setTargetDir(targetDir)                    //输出目录
                .filter(new CompressionPredicate() {        //控制路过此图片时，不压缩
                    // Returning false skips compression for that path; empty paths and any .gif,
                    // matched case-insensitively, are left alone.
                    @Override
                    public boolean apply(String path) {
                        //地址为空或是gif时不压缩
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");//跳过gif
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        ALog.e("压缩开始==================================");
                        if (progressDialog != null && !activity.isFinishing()) {
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onSuccess(File latestSource) {
                        ALog.e("Luban压缩的大小<><><><><><><>:"+latestSource.length()/1024+"KB");
                        // The listener is optional, and the dialog is closed even when none is
                        // passed.
                        if (onImageCompressionListener!=null) {
                            onImageCompressionListener.onSuccess(latestSource);
                        }
                        //关闭dialog
                        if (progressDialog!=null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ALog.e("压缩结束==================================");
                        e.printStackTrace();
                        if (onImageCompressionListener!=null) {
                            onImageCompressionListener.onError(e);
                        }
                        if (progressDialog!=null) {
                            progressDialog.dismiss();
                        }
                    }
                }).launch();
    }

    /**
     * Receives the compressed file on success or the throwable on failure.
     */
    public interface OnImageCompressionListener {
        /**
         * 成功回调
         * @param compressFile 压缩图片
         */
        void onSuccess(File compressFile);

        /**
         * 失败回调
         */
        void onError(Throwable e);
    }
}
