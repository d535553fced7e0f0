package com.sp.here.optionspopupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sp.here.R;

/**
 * 已报价货源的操作：重新报价、取消报价、取消。
 */
public class QuotePopWindow extends BottomPopWindow implements View.OnClickListener {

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
        setBottomContent(view);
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
