package com.sp.here.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sp.here.R;

/**
 * 首次启动时的隐私协议弹框：《用户协议》《隐私政策》可点击查看，必须选择同意或不同意。
 */
public class JurisdictionDialog extends CustomNotDismissDialog {

    public JurisdictionDialog(Context context) {
        super(context);
    }

    public static class Builder extends CustomDialog.Builder {
        private static final String AGREEMENT = "《用户协议》";
        private static final String PRIVACY = "《隐私政策》";
        private static final String CONTENT = "感谢您使用本应用！我们非常重视您的个人信息和隐私保护。为了向您提供货源、运单、定位等服务，"
                + "我们需要收集您的设备信息、位置、手机号等个人信息。请您在使用前仔细阅读" + AGREEMENT + "和" + PRIVACY
                + "，点击“同意”即表示您已阅读并同意全部条款。";

        private OnJurisdictionListener jurisdictionListener;

        public Builder(Context context) {
            super(context);
        }

        public Builder setJurisdictionListener(OnJurisdictionListener listener) {
            this.jurisdictionListener = listener;
            return this;
        }

        /**
         * 隐私协议与个人信息保护提示
         */
        public JurisdictionDialog createPrivacyRights() {
            title = "用户协议与隐私政策";
            JurisdictionDialog dialog = build(new JurisdictionDialog(context), true, Gravity.LEFT, 15);

            SpannableString content = new SpannableString(CONTENT);
            int agreementStart = CONTENT.indexOf(AGREEMENT);
            content.setSpan(new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    if (jurisdictionListener != null) {
                        jurisdictionListener.onAgreement();
                    }
                }
            }, agreementStart, agreementStart + AGREEMENT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int privacyStart = CONTENT.indexOf(PRIVACY);
            content.setSpan(new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    if (jurisdictionListener != null) {
                        jurisdictionListener.onJurisdiction();
                    }
                }
            }, privacyStart, privacyStart + PRIVACY.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView messageTv = (TextView) dialog.findViewById(R.id.custom_dialog_message_tv);
            messageTv.setText(content);
            messageTv.setMovementMethod(LinkMovementMethod.getInstance());
            return dialog;
        }

        /**
         * 协议链接：绿色、无下划线
         */
        private abstract static class LinkSpan extends ClickableSpan {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xff019804);
                ds.setUnderlineText(false);
            }
        }

        public interface OnJurisdictionListener {
            /**
             * 查看隐私政策
             */
            void onJurisdiction();

            /**
             * 查看用户协议
             */
            void onAgreement();
        }
    }
}
