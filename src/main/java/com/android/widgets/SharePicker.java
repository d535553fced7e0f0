/*
 * Bottom popup offering three share targets plus a cancel button. Each button click goes through
 * onClick, which maps the target's button id to a TypeEnum value, passes it to the
 * CallBackListener, and then closes the popup. Cancel closes it without a callback, and a release
 * above pop_layout also closes it without reporting a choice.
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

public class SharePicker extends PopupWindow implements OnClickListener {

    private View view;
    private CallBackListener listener;

    public SharePicker(Context context,CallBackListener listener)
    {
        super(context);

        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popup_pick_share, null);
        this.setContentView(view);

        // The outside-tap handler is attached to the root view, separately from the button click
        // listeners set below.
        this.setOutClose();

        // 设置按钮监听
        view.findViewById(R.id.item_popupwindows_wechat_friend).setOnClickListener(
                this);
        view.findViewById(R.id.item_popupwindows_wechat_moments).setOnClickListener(
                this);
        view.findViewById(R.id.item_popupwindows_sina_weibo).setOnClickListener(
                this);
        view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(
                this);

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
    protected void setOutClose()
    {
        view.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event)
            {
                // A release above the top of pop_layout, measured in root view coordinates, counts
                // as a tap outside the sheet.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, so nothing passes through
                // to views below the popup.
                return true;
            }
        });
    }

    public void onClick(View v)
    {
        if(v.getId() == R.id.item_popupwindows_wechat_friend)
        {
            // A null listener is allowed; the popup still closes below.
            if(listener != null)
            {
                listener.callBack(TypeEnum.WeChatFriend);
            }
        }
        else if(v.getId() == R.id.item_popupwindows_wechat_moments)
        {
            if(listener != null)
            {
                listener.callBack(TypeEnum.WeChatMoments);
            }
        }
        else if(v.getId() == R.id.item_popupwindows_sina_weibo)
        {
            if(listener != null)
            {
                listener.callBack(TypeEnum.SinaWeiBo);
            }
        }
        // Every button, including cancel, reaches this line, so cancel only closes the popup
        // without a callback.
        dismiss();
    }

    /**
     * One value for each share button, passed to CallBackListener.callBack.
     */
    public enum TypeEnum
    {
        WeChatFriend,WeChatMoments,SinaWeiBo
    }

    public interface CallBackListener
    {
        void callBack(TypeEnum type);
    }
}
