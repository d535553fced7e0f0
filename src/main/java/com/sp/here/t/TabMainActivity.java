/*
 * Main screen holding four fragment tabs (order hall, waybills, settlement, mine) in a pager that
 * only the bottom indicator can switch. It opens a push target from the notifyData extra passed by
 * the splash, and while in front lets push handling show or hide the bottom bar through
 * tabHandler. The back key goes to the current tab's React page before the app is sent to the
 * background, and activity results are passed on to every attached fragment.
 */
package com.sp.here.t;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.util.AppUtil;
import com.android.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;
import com.sp.here.R;
import com.sp.here.core.JPushHandler;
import com.sp.here.t.siji.OrderHallLT;
import com.sp.here.t.siji.TaskLT;
import com.sp.here.t.user.SettlementT;
import com.sp.here.t.user.TaskWaybill;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * App主Tab页面管理类
 *
 *
 */
public class TabMainActivity extends BaseT {
	private static final String TAG = "TabMainActivity";
	
	@ViewInject(R.id.tab_main_indicator)
	private FixedIndicatorView indicator;
	
	@ViewInject(R.id.tab_main_viewPager)
	private SViewPager viewPager;

	@ViewInject(R.id.tab_main_bottom_layout)
	private LinearLayout bottomLyout;

	private IndicatorViewPager indicatorViewPager;
	/**
	 * Static flag for the press-back-twice exit in curExit; mHandler clears it 2 s after the first
	 * press.
	 */
	private static boolean isExit = false;
	/**
	 * Index of the visible tab, kept by the page-change listener and read by onKeyDown.
	 */
	private int curItem = 0;//当前页面

	private static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main_activity);

		indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(this,R.color.bg_common_green,R.color.edit_input_bg));
		
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

		// Page order here must match tabNames and tabIcons in MyAdapter, which are read at the
		// same position.
		Class cls[] = new Class[] { OrderHallLT.class, TaskLT.class, SettlementT.class, UserT.class };

		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager(), cls));
		indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
			@Override
			public void onIndicatorPageChange(int preItem, int currentItem) {
				curItem = currentItem;
			}
		});

		// Swiping is off, so pages change only through the indicator.
		viewPager.setCanScroll(false);
		// 对ViewPager的缓存做处理 左右两边缓存的页面数
		viewPager.setOffscreenPageLimit(4);

		String data = getIntentString("notifyData");

		// A non-blank push payload is parsed to JSON and its target opened on top of the tabs.
		if (StringUtils.isNotBlank(data)) {
			openPushTargetAitivity(false, AppUtil.toJsonObject(data));
		}

	}

	@Override
	protected void onResume() {
		// Registering on every resume makes the front-most instance the one push handling talks
		// to.
		super.onResume();
		// 设置底部导航栏
		JPushHandler.handlerTab = tabHandler;
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points at this instance, so a newer instance's handler is not
		// dropped.
		if (JPushHandler.handlerTab == tabHandler) {
			JPushHandler.handlerTab = null;
		}
		super.onDestroy();
	}

	public Handler tabHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 30 carries the boolean content: true shows the bottom tab bar, false removes
			// it from layout (GONE).
			if (msg.what == 30) {
				boolean content = msg.getData().getBoolean("content");
				if (bottomLyout != null) {
					if (content) {
						bottomLyout.setVisibility(View.VISIBLE);
					} else {
						bottomLyout.setVisibility(View.GONE);
					}
				}

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键操作并且不跳出主程序
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the React page of the current tab when its manager exists: tab 0
			// OrderHallLT, tab 1 TaskWaybill, tab 2 SettlementT. Otherwise the task moves to the
			// background and the activity stays alive; the key is always consumed.
			if (curItem == 0 && OrderHallLT.mReactInstanceManager != null) {
				OrderHallLT.mReactInstanceManager.onBackPressed();
			} else if (curItem == 1 && TaskWaybill.mReactInstanceManager != null) {
				TaskWaybill.mReactInstanceManager.onBackPressed();
			} else if (curItem == 2 && SettlementT.mReactInstanceManager != null) {
				SettlementT.mReactInstanceManager.onBackPressed();
			} else {
				moveTaskToBack(true);
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/***
	 * 双击退出
	 */
	private void curExit() {
		if (!isExit) {
			isExit = true;
			ToastUtil.defaultToast(getApplicationContext(), "再按一次后退键退出程序");

			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			MobclickAgent.onKillProcess(getApplicationContext());
			Log.e(TAG, "exit application");

			exit();
		}
	}
	
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
		private Class fragmentsClass[];
		private String[] tabNames = { "货源大厅", "运单", "结算中心", "我的" };
		private int[] tabIcons = { R.drawable.menu_goodslist_selector, R.drawable.menu_mylist_selector, R.drawable.menu_quote_selector, R.drawable.menu_mine_selector };
		private LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
	
		public MyAdapter(FragmentManager fragmentManager, Class fragmentsClass[]) {
			super(fragmentManager);
			this.fragmentsClass = fragmentsClass;
		}

		@Override
		public int getCount() {
			return fragmentsClass.length;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// Recycled tab views are reused; the layout root must be a TextView, since it is cast
			// below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tab_main_activity_item, container, false);
			}

			TextView textView = (TextView) convertView;
			textView.setText(tabNames[position]);
			// Draws the tab icon above its text.
			textView.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[position], 0, 0);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			try {
				// Each page is created by reflection with its no-argument constructor; any failure
				// gives an empty Fragment so the pager still has a page.
				return (Fragment) fragmentsClass[position].newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return new Fragment();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to every fragment the manager holds, not only the visible one, so each
		// decides by requestCode.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (null != fragments && fragments.size() > 0) {
			for (Fragment fragment : fragments) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

}
