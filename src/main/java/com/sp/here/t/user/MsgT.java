/*
 * Hosts two message tabs, trade and system, in a ViewPager driven by a scrolling indicator, and
 * lets the user mark every message in the current tab as read. A page-change listener keeps
 * tabIndex in step with the visible tab. Confirming the mark-read dialog runs task 3, which sends
 * tabIndex to the server. On success it disables the mark-read text and asks the matching fragment
 * to refresh through a listener that fragment registered here. Back, from the image or the key,
 * leaves through back() with this class's simple name.
 */
package com.sp.here.t.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;
import com.sp.here.t.adapter.MsgPagerAdapter;
import com.sp.here.t.fragment.MsgDealFragment;
import com.sp.here.t.fragment.MsgSystemFragment;
import com.sp.here.util.CustomDialog;
import com.umeng.analytics.MobclickAgent;

public class MsgT extends BaseT {

    @ViewInject(R.id.msg_indicator)
    private ScrollIndicatorView scrollIndicatorView;

    @ViewInject(R.id.msg_viewPager)
    private ViewPager viewPager;

    @ViewInject(R.id.msg_yidu)
    private TextView yiduMsg;

    private IndicatorViewPager indicatorViewPager;
    private int tabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_list);
        // A green bar 2 dp high marks the selected tab, and the title colour shifts between green
        // when selected and the input background colour when not.
        scrollIndicatorView.setScrollBar(new ColorBar(this, ContextCompat.getColor(
                this, R.color.bg_common_green), dipToPix(this, 2)));

        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColorId(MsgT.this, R.color.bg_common_green, R.color.edit_input_bg));

        // Keeps one page on each side alive, so with two tabs both fragments stay created while
        // the user switches.
        viewPager.setOffscreenPageLimit(1);
        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);
        // The order of these arrays sets the tab indices: 0 is the trade fragment and 1 the system
        // fragment. tabIndex, the "system" intent flag and the refresh dispatch all rely on that
        // order.
        Class<?>[] years = new Class<?>[] { MsgDealFragment.class, MsgSystemFragment.class };
        String[] yearName = new String[] { "交易", "系统" };
        MsgPagerAdapter mAdapter = new MsgPagerAdapter(getSupportFragmentManager(), years, yearName);
        indicatorViewPager.setAdapter(mAdapter);

        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                tabIndex = currentItem;
            }
        });

        if (getIntentBoolean("system")) {
            // Opens directly on the system tab, without animation, when the intent's "system" flag
            // is true.
            indicatorViewPager.setCurrentItem(1,false);
        }
    }

    /**
     * Each setter keeps one listener, so the last one registered wins. If no fragment registers, a
     * successful mark-read refreshes nothing.
     */
    private MsgNotificationRefreshListener refreshlistener;
    private MsgDealRefreshListener dealListener;

    public void setMsgNotificationRefreshListener(MsgNotificationRefreshListener listener) {
        this.refreshlistener = listener;
    }

    public void setMsgDealRefreshListener(MsgDealRefreshListener listener) {
        this.dealListener = listener;
    }

    public interface MsgNotificationRefreshListener {
        public void refreshSystem();
    }

    public interface MsgDealRefreshListener {
        public void refreshDeal();
    }

    @Override
    @OnClick({ R.id.back_img, R.id.msg_yidu })
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        case R.id.back_img:
            back("name", MsgT.class.getSimpleName());
            break;
        case R.id.msg_yidu:
            // After a successful mark-read the text is no longer clickable, so later taps open no
            // dialog.
            if (yiduMsg.isClickable()) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage("你确定要设置全部已读吗?");
                builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The request starts only after the user confirms. Cancel just closes the
                        // dialog.
                        executeWeb(3, null);
                    }
                });

                builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            break;
        }
    }

    @Override
    public HttpResult doTask(int what, Object... params) throws Exception {
        if (3 == what) {
            // tabIndex is read when the task runs, so the tab shown then decides which messages
            // are marked: 0 for trade, 1 for system.
            return HttpService.setallisread(tabIndex);
        }
        return super.doTask(what, params);
    }

    @Override
    public void taskDone(int what, HttpResult result) {
        // The base class handles the result first, before the null check and before this screen's
        // own handling.
        super.taskDone(what, result);
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (3 == what) {
                yiduMsg.setClickable(false);
                // An opaque grey colour shows that the text is now disabled.
                yiduMsg.setTextColor(0xff999999);
                // Only the current tab's listener is called. For example, with tabIndex 1 only
                // refreshSystem runs, even if a trade listener is set.
                if (dealListener != null && tabIndex == 0) {
                    dealListener.refreshDeal();
                } else if (refreshlistener != null && tabIndex == 1) {
                    refreshlistener.refreshSystem();
                }
            }
        } else {
            toast(result.returnMsg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here and never reaches the base class, so leaving goes the
            // same way as the back image.
            back("name", MsgT.class.getSimpleName());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Names this page in the analytics start and end calls made on resume and pause.
     */
    private final String TAG = "消息页面";
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
