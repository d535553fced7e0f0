/*
 * Full-screen view of one local image whose file path comes in the "photo" intent extra, decoded
 * at reduced size; the back button closes it.
 */
package com.sp.here.t.sub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.t.BaseT;

public class PhotoShow extends BaseT {
    @ViewInject(R.id.photo_img)
    private ImageView photoImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_show);
        // With a sample size of 2 each side is halved, so a 4000x3000 photo decodes to 2000x1500,
        // a quarter of the pixels; an undecodable path gives a null bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(getIntentString("photo"), getBitmapOption(2));
        photoImg.setImageBitmap(bitmap);

    }

    private BitmapFactory.Options getBitmapOption(int inSampleSize){
        // A collection is requested before decoding, and inPurgeable lets older Android versions
        // reclaim the pixel memory.
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    @Override
    @OnClick(R.id.photo_back_img)
    public void onClick(View v) {
        // Base click handling runs before the close check.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.photo_back_img:
                finish();
                break;

        }

    }
}
