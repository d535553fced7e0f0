/*
 * Bottom popup offering two gender choices plus a cancel button. Each button click goes through
 * onClick, which maps the boy and girl buttons to a TypeEnum value for the CallBackListener and
 * then closes the popup. Cancel closes it without a callback, and a release above pop_layout also
 * closes it without reporting a choice.
 */
package com.android.widgets;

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

public class GenderPicker extends PopupWindow implements OnClickListener {

    private View view;
    private CallBackListener listener;

    public GenderPicker(Context context, CallBackListener listener) {
        super(context);

        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popup_pick_gender, null);
        this.setContentView(view);

        // The outside-tap handler is attached to the root view, separately from the button click
        // listeners set below.
        this.setOutClose();

        // 设置按钮监听
        view.findViewById(R.id.item_popupwindows_boy).setOnClickListener(this);
        view.findViewById(R.id.item_popupwindows_girl).setOnClickListener(this);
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
                // A release above the top of pop_layout, measured in root view coordinates, counts
                // as a tap outside the sheet.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view.
                return true;
            }
        });
    }

    public void onClick(View v) {
        if (v.getId() == R.id.item_popupwindows_boy) {
            // A null listener is allowed; the popup still closes below.
            if (listener != null) {
                listener.callBack(TypeEnum.BOY);
            }
        } else if (v.getId() == R.id.item_popupwindows_girl) {
            if (listener != null) {
                listener.callBack(TypeEnum.GIRL);
            }
        }
        // All three buttons reach this line, so cancel only closes the popup.
        dismiss();
    }

    public enum TypeEnum {
        BOY, GIRL
    }

    public interface CallBackListener {
        void callBack(TypeEnum type);
    }
}
