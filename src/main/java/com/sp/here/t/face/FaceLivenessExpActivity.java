package com.sp.here.t.face;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.util.UUID;

/**
 * 活体检测：人脸识别 SDK 未授权时提示并以 RESULT_CANCELED 返回；
 * 由摄像头采集人脸后以 RESULT_OK 返回，"imageFilePath" 为人脸图片路径
 */
public class FaceLivenessExpActivity extends FaceDetectExpActivity {

    @Override
    protected void captured(Bitmap face) {
        File file = new File(getFilesDir(), UUID.randomUUID().toString() + "_liveness.jpg");
        BitmapUtil.saveBitmapJpeg(file.getAbsolutePath(), face);
        setResult(RESULT_OK, new Intent().putExtra("imageFilePath", file.getAbsolutePath()));
    }
}
