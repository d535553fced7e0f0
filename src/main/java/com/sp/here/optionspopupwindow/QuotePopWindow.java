package com.sp.here.optionspopupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sp.here.R;

/**
 * 已报价货源的操作：重新报价、取消报价、取消。
 */
public class QuotePopWindow extends PopupWindow implements View.OnClickListener {

    private View view;
    private QuoteCallBackListener listener;

    public QuotePopWindow(Activity context, QuoteCallBackListener listener) {
        super(context);
        this.listener = listener;

        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.quote_pop_window, null);
        view.findViewById(R.id.quote_pop_again_tv).setOnClickListener(this);
        view.findViewById(R.id.quote_pop_cancel_quote_tv).setOnClickListener(this);
        view.findViewById(R.id.quote_pop_cancel_tv).setOnClickListener(this);
        // 点击弹框上方的阴影区域关闭
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = view.findViewById(R.id.pop_layout).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < height) {
                    dismiss();
                }
                return true;
            }
        });

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.quote_pop_again_tv) {
            listener.quoteStatus(0);
        } else if (v.getId() == R.id.quote_pop_cancel_quote_tv) {
            listener.quoteStatus(1);
        }
    }

    public interface QuoteCallBackListener {
        /**
         * @param status 0:重新报价;1:取消报价
         */
        void quoteStatus(int status);
    }
}
