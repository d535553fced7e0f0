package com.sp.here.util;

import android.content.Context;
import android.view.Gravity;

/**
 * 不可取消的提示框：返回键和点击外部都不关闭，只能由按钮的监听关闭。
 */
public class CustomNotDismissDialog extends CustomDialog {

    public CustomNotDismissDialog(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static class Builder extends CustomDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        /**
         * 标题 + 内容 + 按钮
         */
        public CustomNotDismissDialog createTitle() {
            return build(new CustomNotDismissDialog(context), true, Gravity.CENTER, 16);
        }

        /**
         * 标题 + 左对齐的正文 + 按钮
         */
        public CustomNotDismissDialog createTitleAndContent() {
            return build(new CustomNotDismissDialog(context), true, Gravity.LEFT | Gravity.CENTER_VERTICAL, 15);
        }

        /**
         * 多行内容(以\n分行)居中显示，有标题时显示标题
         */
        public CustomNotDismissDialog createTwoLinesContent() {
            return build(new CustomNotDismissDialog(context), true, Gravity.CENTER, 15);
        }
    }
}
