package com.sp.here.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sp.here.R;

/**
 * 自定义提示框：标题(可选) + 内容 + 取消/确定按钮，由 Builder 组装。
 * 没有设置文字的按钮不显示；按钮的监听为空时点击只关闭弹框。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.dialog);
    }

    public static class Builder {
        protected Context context;
        protected String title;
        protected String message;
        protected String positiveButtonText;
        protected String negativeButtonText;
        protected int positiveButtonTextColor;
        protected DialogInterface.OnClickListener positiveButtonClickListener;
        protected DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 确定按钮的文字颜色(ARGB)，如 0xff019804
         */
        public Builder setpositiveButtonTextColor(int color) {
            this.positiveButtonTextColor = color;
            return this;
        }

        /**
         * 内容 + 两个按钮
         */
        public CustomDialog create() {
            return build(new CustomDialog(context), false, Gravity.CENTER, 16);
        }

        /**
         * 只有一个确定按钮
         */
        public CustomDialog createAlone() {
            negativeButtonText = null;
            return build(new CustomDialog(context), false, Gravity.CENTER, 16);
        }

        /**
         * 拨打电话样式：内容大字居中显示
         */
        public CustomDialog createTel() {
            return build(new CustomDialog(context), false, Gravity.CENTER, 20);
        }

        /**
         * 标题 + 内容 + 按钮
         */
        public CustomDialog createTitleAndContent() {
            return build(new CustomDialog(context), true, Gravity.CENTER, 15);
        }

        protected <D extends CustomDialog> D build(final D dialog, boolean showTitle, int messageGravity, int messageSp) {
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            TextView titleTv = (TextView) layout.findViewById(R.id.custom_dialog_title_tv);
            TextView messageTv = (TextView) layout.findViewById(R.id.custom_dialog_message_tv);
            TextView positiveBtn = (TextView) layout.findViewById(R.id.custom_dialog_positive_btn);
            TextView negativeBtn = (TextView) layout.findViewById(R.id.custom_dialog_negative_btn);

            if (showTitle && title != null) {
                titleTv.setText(title);
            } else {
                titleTv.setVisibility(View.GONE);
            }
            messageTv.setText(message);
            messageTv.setGravity(messageGravity);
            messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSp);

            if (positiveButtonText != null) {
                positiveBtn.setText(positiveButtonText);
                if (positiveButtonTextColor != 0) {
                    positiveBtn.setTextColor(positiveButtonTextColor);
                }
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                positiveBtn.setVisibility(View.GONE);
            }
            if (negativeButtonText != null) {
                negativeBtn.setText(negativeButtonText);
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                negativeBtn.setVisibility(View.GONE);
            }
            // 两个按钮都显示时才需要中间的分隔线
            if (positiveButtonText == null || negativeButtonText == null) {
                layout.findViewById(R.id.custom_dialog_btn_line).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
