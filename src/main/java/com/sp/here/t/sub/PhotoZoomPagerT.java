/*
 * A full-screen pager that shows images whose URLs arrive as one comma-separated "data" extra,
 * starting at the "selectedIndex" extra. A "current/total" counter is refreshed on every page
 * change. Each page builds a PhotoView and loads it through display. Tapping an image, the back
 * button or the back key closes the screen.
 */
package com.sp.here.t.sub;

import android.content.Context;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.widgets.HackyViewPager;
import com.android.widgets.photoview.PhotoView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.t.BaseT;

import org.apache.commons.lang.StringUtils;

public class PhotoZoomPagerT extends BaseT {
	/**
	 * Stays null when the extra is blank. The adapter then reports zero pages and the counter is
	 * never written.
	 */
	private String[] datas;
	private HackyViewPager pager;
	private MyPageAdapter adapter;
	/**
	 * Zero-based index; the counter adds one, so index 2 of 5 URLs shows "3/5".
	 */
	private int currentIndex;
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			currentIndex = index;

			initPageTxt();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int index) {

		}
	};

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_hacky_view_pager);

		String data = getIntent().getStringExtra("data");
		if (StringUtils.isNotBlank(data)) {
			// commons-lang split drops empty tokens, so "a,,b" gives two URLs, not three.
			datas = StringUtils.split(data, ",");
		}

		pager = (HackyViewPager) findViewById(R.id.hacky_view_pager);
		pager.setOnPageChangeListener(pageChangeListener);
		adapter = new MyPageAdapter(INSTANCE);
		pager.setAdapter(adapter);
		// The index is stored before paging so the counter matches the starting page.
		currentIndex = getIntentInt("selectedIndex");
		pager.setCurrentItem(currentIndex);

		// Called directly so the counter appears even if no page-selected callback fires for the
		// starting page.
		initPageTxt();
	}

	@Override
	@OnClick({ R.id.btn_back })
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		}
	}

	private void initPageTxt() {
		if (datas != null) {
			addTextViewByIdAndStr(R.id.photo_page_txt,
					String.format("%d/%d", currentIndex + 1, datas.length));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen and consumes the event by returning true.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private class MyPageAdapter extends PagerAdapter {
		private Context cx;

		public MyPageAdapter(Context cx) {
			this.cx = cx;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is built for every position and removed again in destroyItem.
			PhotoView iv = new PhotoView(cx);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(lp);
			container.addView(iv, 0);

			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// datas is non-null here, because getCount returns 0 otherwise and no page is built.
			String url = datas[position];
			display(iv, url);

			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			return iv;
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key object returned by instantiateItem, so identity is
			// enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page after a data-set change.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((View) object));
		}

	}

}
