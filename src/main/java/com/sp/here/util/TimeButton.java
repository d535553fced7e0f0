package com.sp.here.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sp.here.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取短信验证码的倒计时按钮。
 * 点击时先交给页面的点击监听(页面校验手机号后设置 btnFlag)，btnFlag 为 true 才开始倒计时。
 * 页面销毁时(onDestroy)记下剩余时间，重新进入页面(onCreate)后继续倒计时。
 */
public class TimeButton extends Button implements View.OnClickListener {
    private static final String TIME = "time";
    private static final String CTIME = "ctime";
    /** 页面重建之间保留的剩余时间和离开时刻 */
    private static final Map<String, Long> map = new HashMap<String, Long>();

    private long lenght = 60 * 1000;// 倒计时长度(毫秒)
    private String textAfter = "秒后重新获取";
    private String textBefore = "获取验证码";
    private OnClickListener mOnclickListener;
    private long time;// 剩余时间(毫秒)
    private boolean running;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable ticker = new Runnable() {
        public void run() {
            tick();
        }
    };

    private boolean btnFlag;// 是否可以发送验证码(页面校验通过)
    private boolean isFlag;// 倒计时已开始、未结束
    private boolean btnClick;// 按钮是否可点击发送

    public TimeButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        if (l instanceof TimeButton) {
            super.setOnClickListener(l);
        } else {
            this.mOnclickListener = l;
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnclickListener != null) {
            mOnclickListener.onClick(v);
        }
        if (btnFlag) {
            start(lenght);
        }
    }

    private void start(long length) {
        clearTimer();
        time = length;
        isFlag = true;
        btnClick = false;
        setText(time / 1000 + textAfter);
        setEnabled(false);
        running = true;
        handler.postDelayed(ticker, 1000);
    }

    private void tick() {
        time -= 1000;
        if (time <= 0) {
            clearTimer();
            isFlag = false;
            btnClick = true;
            setText(textBefore);
            setEnabled(true);
        } else {
            setText(time / 1000 + textAfter);
            handler.postDelayed(ticker, 1000);
        }
    }

    /**
     * 停止倒计时
     */
    public void clearTimer() {
        running = false;
        handler.removeCallbacks(ticker);
    }

    /**
     * 在页面 onCreate 中调用：上次离开时仍在倒计时，则继续
     */
    public void onCreate(Bundle bundle) {
        if (map.isEmpty()) {
            return;
        }
        long left = map.get(TIME) - (System.currentTimeMillis() - map.get(CTIME));
        map.clear();
        if (left > 0) {
            start(left);
        }
    }

    /**
     * 在页面 onDestroy 中调用：记下剩余时间
     */
    public void onDestroy() {
        if (running) {
            map.put(TIME, time);
            map.put(CTIME, System.currentTimeMillis());
        }
        clearTimer();
    }

    /**
     * 倒计时秒数后面的文字
     */
    public TimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    /**
     * 倒计时前(和结束后)的按钮文字
     */
    public TimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        if (!running) {
            setText(textBefore);
        }
        return this;
    }

    /**
     * 倒计时长度(毫秒)
     */
    public TimeButton setLenght(long lenght) {
        this.lenght = lenght;
        return this;
    }

    public boolean getBtnFlag() {
        return btnFlag;
    }

    public void setBtnFlag(boolean btnFlag) {
        this.btnFlag = btnFlag;
    }

    public boolean getIsFlag() {
        return isFlag;
    }

    public void setIsFlag(boolean isFlag) {
        this.isFlag = isFlag;
    }

    public boolean getBtnClick() {
        return btnClick;
    }

    public void setBtnClick(boolean btnClick) {
        this.btnClick = btnClick;
    }

    /**
     * 按钮样式：true 为可用(绿底白字)，false 为灰色
     */
    public void setBtnAfter(boolean after) {
        if (after) {
            setBackgroundResource(R.drawable.btn_verification_code_bg);
            setTextColor(0xffffffff);
        } else {
            setBackgroundResource(R.drawable.pv_gray_btn);
            setTextColor(0xff999999);
        }
    }
}
