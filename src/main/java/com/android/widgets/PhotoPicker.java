package com.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.sp.here.R;

/**
 * 拍照/从相册选择/取消 弹窗，选择结果回调后关闭
 */
public class PhotoPicker extends PopupWindow implements OnClickListener {

    private View view;
    private CallBackListener listener;
    /**
     * 调用方的图片用途标识
     */
    private int flag;

    public PhotoPicker(Activity context, CallBackListener listener, int flag) {
        super(context);

        this.listener = listener;
        this.flag = flag;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popup_pick_photo, null);
        this.setContentView(view);

        this.setOutClose();

        // 设置按钮监听
        view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
        view.findViewById(R.id.item_popupwindows_photo).setOnClickListener(this);
        view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);

        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
    }

    /**
     * 设置外部点击关闭弹窗
     */
    protected void setOutClose() {
        view.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    public void onClick(View v) {
        if (v.getId() == R.id.item_popupwindows_camera) {
            if (listener != null) {
                listener.callBack(TypeEnum.CAMERA);
            }
        } else if (v.getId() == R.id.item_popupwindows_photo) {
            if (listener != null) {
                listener.callBack(TypeEnum.PHOTO);
            }
        }
        dismiss();
    }

    public enum TypeEnum {
        CAMERA, PHOTO
    }

    public interface CallBackListener {
        void callBack(TypeEnum type);
    }
}
