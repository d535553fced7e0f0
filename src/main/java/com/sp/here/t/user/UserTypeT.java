/*
 * Lets the user pick a role on a two-page ViewPager: page 0 for cargo owner and page 1 for
 * carrier, with a caption that follows the selected page. Confirm opens the matching verification
 * screen for a result, and a result code of 200 then opens that role's main screen. When launched
 * with fromSplash, the left navigation is hidden and the back key exits instead of returning.
 */
package com.sp.here.t.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.util.BasePagerAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.CirclePageIndicator;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.t.BaseT;
import com.sp.here.t.ShipperT;
import com.sp.here.t.SijiT;
import com.sp.here.t.hz.HZAuthT;
import com.sp.here.t.siji.SijiAuthT;

public class UserTypeT extends BaseT implements ViewPager.OnPageChangeListener {

	@ViewInject(R.id.user_type_viewpager)
	private ViewPager mViewPager;
	@ViewInject(R.id.user_type_circle_page_indicator)
	private CirclePageIndicator mPageIndicator;


	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "选择服务");
		if(getIntentBoolean("fromSplash")){
			hideViewId(R.id.navi_left_layout, false);
		}
	}
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.user_type);
		initNaviHeadView();
		mViewPager.setAdapter(new MyAdapter(INSTANCE));
		mPageIndicator.setViewPager(mViewPager);
		mPageIndicator.setOnPageChangeListener(this);
		// Sets the caption for the starting page directly, since no page-selected callback fires
		// for it.
		userTypeChange(0);
	}

	@Override
	@OnClick({ R.id.user_type_btn_left, R.id.user_type_btn_right, R.id.user_type_confirm_btn })
	public void onClick(View v) {
		super.onClick(v);
		int userType = mViewPager.getCurrentItem();
		if(v.getId() == R.id.user_type_confirm_btn){
			if(userType == 0){
				// The request code records the chosen role, 301 for HZAuthT and 300 for SijiAuthT,
				// and onActivityResult uses it to pick the next screen.
				open(HZAuthT.class, 301, "userType", userType);
			} else {
				open(SijiAuthT.class, 300, "userType", userType);
			}
		} else {
			// Both arrow buttons just flip to the other page, since there are only two.
			mViewPager.setCurrentItem(userType == 0? 1: 0, true);
		}
	}

	private void userTypeChange(int position) {
		if (position == 0) {
			addTextViewByIdAndStr(R.id.user_type_txt, "我是货主");
		} else {
			addTextViewByIdAndStr(R.id.user_type_txt, "我是承运人");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if(KeyEvent.KEYCODE_BACK == keyCode && getIntentBoolean("fromSplash")){
			exit();
			handled = true;
		} else {
			// 其他情况默认物理按键事件
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		userTypeChange(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 200){
			// Any request code other than 300, including 301, leads to ShipperT.
			open(requestCode==300? SijiT.class: ShipperT.class, true);
		}
	}


	private class MyAdapter extends BasePagerAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page's image is chosen by position: type_boss for 0 and type_driver for 1.
			View view = mInflater.inflate(R.layout.imageview_cell, null);
			ImageView mImageView = ViewHolder.get(view, R.id.imageview);
			mImageView.setImageResource(position==0? R.drawable.type_boss: R.drawable.type_driver);
			container.addView(view, 0);
			return view;
		}
	}

}
