package com.sp.here.t.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceSDKManager;

/**
 * 人脸采集：人脸识别 SDK 未授权时提示并以 RESULT_CANCELED 返回；
 * 由摄像头采集人脸后保存为 "best_head.jpg"（ImageSaveUtil）并以 RESULT_OK 返回
 */
public class FaceDetectExpActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!FaceSDKManager.getInstance().isInitialized()) {
            Toast.makeText(this, "人脸识别未授权,暂时无法进行人脸采集", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            captured((Bitmap) data.getExtras().get("data"));
        }
        finish();
    }

    /**
     * 保存采集到的人脸并设置返回结果
     */
    protected void captured(Bitmap face) {
        ImageSaveUtil.saveCameraBitmap(this, face, "best_head.jpg");
        setResult(RESULT_OK);
    }
}
