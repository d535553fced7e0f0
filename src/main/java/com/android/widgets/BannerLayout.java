/*
 * Builds a swipeable banner of remotely loaded images with a row of dot indicators and an optional
 * timed auto-advance. After construction, initView must run before clear, setAllBanners or
 * addTxtHead, because those use the swipe view and dot row it looks up. Each non-blank URL becomes
 * one slide and one dot, kept at matching indexes in two lists, and screen switches reported by
 * SwipeView go to initCircle to select the matching dot. autoRoll posts delayed Handler messages
 * that advance one slide per period until hasManualHandle is set; recycle stops them and empties
 * the lists.
 */
package com.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 广告图封装类,<br>
 * 用法:<br>
 * 调用{@link setDefaultBanner}设置广告默认显示的图片<br>
 * 调用{@link setAllBanners}设置广告幻灯片<br>
 * <br>
 * 注意:在activity调用资源回收函数<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;{@link ImageLoader.getInstance().clearMemoryCache()}
 * <br>
 */
public class BannerLayout implements SwipeView.OnScreenSwitchListener,
		OnClickListener {

	private static final String TAG = BannerLayout.class.getSimpleName();

	/** 环绕滚动时间间隔 ms */
	private long timeSpan = 5000L;

	private LayoutInflater mInflater = null;
	/** 幻灯片视图List */
	private List<ImageView> mBannerItemViewList = null;

	/** 小圆点视图List */
	private List<ImageView> mCircleItemViewList = null;
	/** 幻灯片集合Map */
	private HashMap<String, String> mBannerMap = null;

	/** 最顶部横幅广告集合视图 */
	private View mBannerView = null;
	/** 广告滑动视图 */
	private SwipeView mFlipLayout;

	/** 环绕滚动消息Handler */
	private Handler autoScrollHandler;

	/** 圆点小指示器 */
	private LinearLayout mCircleLayout = null;

	/**
	 * Placeholder shown on each new slide until ImageLoader replaces it; null means no
	 * placeholder.
	 */
	private Bitmap mDefaultBanner = null;

	/**
	 * Index of the slide whose dot is selected, -1 until initCircle first runs; the auto-scroll
	 * handler advances from this value.
	 */
	private int mCurrentScreen = -1;
	/**
	 * Set by a click or by SwipeView's switch report; while true, the auto-scroll handler posts no
	 * further message.
	 */
	private boolean hasManualHandle;
	/**
	 * Never assigned here, so auto-scroll messages use what-code 0.
	 */
	private int msgCode;
	private Context mContext;
	/** 广告集合视图 */
	private ViewGroup mBannerParent;
	/**
	 * The banner, slide and dot layouts are inflated, while the last two ids are views looked up
	 * inside the inflated banner; slide and dot layouts must have an ImageView root for the casts
	 * in addBanner to succeed.
	 */
	private int mBannerLayoutId;
	private int mBannerItemLayout;
	private int mIndicatorItemId;
	private int mFlipLayoutId;
	private int mIndicatorParentLayoutId;
	private ImageLoader imageCache;

	/**
	 * Only stores the ids and creates empty lists and map; no views exist until initView runs.
	 */
	public BannerLayout(Context context, int mBannerLayoutId,
			int mBannerItemLayout, int mIndicatorItemLayoutId, int mFlipLayoutId,
			int mIndicatorParentLayoutId) {
		mContext = context;
		this.mBannerLayoutId = mBannerLayoutId;
		this.mBannerItemLayout = mBannerItemLayout;
		this.mIndicatorItemId = mIndicatorItemLayoutId;
		this.mFlipLayoutId = mFlipLayoutId;
		this.mIndicatorParentLayoutId = mIndicatorParentLayoutId;
		mInflater = LayoutInflater.from(context);
		mBannerItemViewList = new ArrayList<ImageView>();
		mCircleItemViewList = new ArrayList<ImageView>();
		mBannerMap = new HashMap<String, String>();
		imageCache=ImageLoader.getInstance();
		
	}

	/**
	 * Wraps the inflated banner in a new LinearLayout, which getView returns, and keeps the banner
	 * hidden until the first non-blank URL is added.
	 */
	public void initView() {
		mBannerView = mInflater.inflate(mBannerLayoutId, null);
		if (mBannerView != null) {
			mBannerParent = new LinearLayout(mContext);
			mBannerParent.setTag("banner_layout_view");
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mBannerParent.addView(mBannerView, linearParams);
			mFlipLayout = (SwipeView) mBannerView.findViewById(mFlipLayoutId);
			mCircleLayout = (LinearLayout) mBannerView
					.findViewById(mIndicatorParentLayoutId);
			mBannerView.setVisibility(View.GONE);
			// A click on the swipe view sets the manual flag, which ends auto-scroll.
			mFlipLayout.setOnClickListener(this);
		}
	}

	/**
	 * Null before initView and after recycle.
	 */
	public ViewGroup getView() {
		return mBannerParent;
	}

	/**
	 * Affects only the inner banner, not the wrapper from getView, and does nothing before
	 * initView.
	 */
	public void setVisibility(int visible) {
		if (mBannerView != null)
			mBannerView.setVisibility(visible);
	}

	/**
	 * 设置广告图默认显示的图片
	 * 
	 * @param defaultBanner
	 *            bitmap
	 */
	public void setDefaultBanner(Bitmap defaultBanner) {
		// Only slides added after this call get the placeholder.
		this.mDefaultBanner = defaultBanner;
	}

	/**
	 * 设置广告图列表， 尽量调用有参数的{@Link #setAllBanners（List<String> allBanners,
	 * OnClickListener mBannerListener）},避免空指针
	 * 
	 * @param allBanners
	 */
	public void setAllBanners(List<String> allBanners) {
		// Existing slides and dots are removed first, so a second call replaces them; slide clicks
		// go to this class's onClick.
		clear();
		for (String bannerItem : allBanners) {
			addBanner(bannerItem, this);
		}
	}
	/**
	 * 设置广告图列表
	 * 
	 * @param allBanners
	 */
	public void setAllBanners(List<String> allBanners,
			OnClickListener mBannerListener) {
		// The listener can read a slide's URL from the clicked view's tag.
		clear();
		for (String bannerItem : allBanners) {
			addBanner(bannerItem, mBannerListener);
		}
	}

	/**
	 * 此方法不是 tabhost活着viewpager
	 */
	public void addTxtHead() {
		// Shows the banner area while hiding both the slides and the dots.
		setVisibility(View.VISIBLE);
		mCircleLayout.setVisibility(View.GONE);
		mFlipLayout.setVisibility(View.GONE);
	}

	/**
	 * Blank or null strings are skipped, so there can be fewer slides than list entries; each
	 * accepted slide and its dot go to the end of their lists and containers, keeping index i of
	 * both for the same URL.
	 */
	private void addBanner(String bannerItem, OnClickListener mBannerListener) {
		if (!StringUtils.isBlank(bannerItem)) {
			setVisibility(View.VISIBLE);
			// Keyed by URL. Duplicate URLs add two slides but one map entry.
			mBannerMap.put(bannerItem, bannerItem);
			ImageView bannerIv = (ImageView) mInflater.inflate(mBannerItemLayout,
					null);

			ImageView marker = (ImageView) mInflater.inflate(
					mIndicatorItemId, null);

			mBannerItemViewList.add(bannerIv);
			mCircleItemViewList.add(marker);
			mCircleLayout.addView(marker);
			mFlipLayout.addView(bannerIv);
			mFlipLayout.setOnScreenSwitchListener(this);

			if (mDefaultBanner != null) {
				bannerIv.setImageBitmap(mDefaultBanner);
			}
			
			// The URL is also stored as the tag below so initCircle can load it again later.
			imageCache.displayImage(bannerItem, bannerIv);
		
			bannerIv.setTag(bannerItem);
			bannerIv.setOnClickListener(mBannerListener);
			// Reapplies the selection, so the new dot starts unselected unless its index is the
			// current screen.
			initCircle(mFlipLayout.getCurrentScreen());
		}
	}

	/**
	 * 初始化圆点
	 * 
	 * @param curScreen
	 *            当前屏幕
	 */
	private void initCircle(int curScreen) {
		// Selects the dot at curScreen and deselects all others; an index past the end leaves none
		// selected.
		mCurrentScreen = curScreen;
		int imgViewCounts = mCircleItemViewList.size();
		for (int iCount = 0; iCount < imgViewCounts; iCount++) {
			ImageView circle = mCircleItemViewList.get(iCount);
			if (circle != null) {
				if (iCount == curScreen) {
					circle.setSelected(true);
					// 下载图片,比如 原有4张，变成3张，而此时正好是第三张 ，这个时候
					View vs = mBannerItemViewList.get(mFlipLayout
							.getCurrentScreen());
					if (vs != null) {
						try {
							String BannerImg = (String) vs.getTag();
							if (StringUtils.isNotBlank(BannerImg)) {
								vs = mBannerItemViewList.get(curScreen);
								imageCache.displayImage(BannerImg, (ImageView) vs);
							}
						} catch (Exception e) {
						}
					}
				} else {
					circle.setSelected(false);
				}
			}
		}
	}

	public void setHasManualHandle(boolean hasManualHandle) {
		this.hasManualHandle = hasManualHandle;
	}

	public boolean isHasManualHandle() {
		return hasManualHandle;
	}

	@Override
	public void onClick(View v) {
		// Any click stops auto-scroll until autoRoll is called again.
		hasManualHandle = true;
		View childView = mBannerItemViewList.get(mFlipLayout
				.getCurrentScreen());
	}


	public void dispose() {
	}
 
	/**
	 * 当SwipeView屏幕切换时将会触发该监听器
	 * @param whichScreen
	 *             当前SwipeView中的Screen索引
	 */
	@Override
	public void onScreenSwitched(int whichScreen, boolean hasManualHandle) {
		// The flag reported by SwipeView replaces the local one; when it is true, the auto-scroll
		// chain stops at its next message.
		this.hasManualHandle = hasManualHandle;
		initCircle(whichScreen);
	}

	/** 开启自动滚动 */
	public void autoRoll() {
		// Any pending handler is dropped before a new one is made. Scrolling needs at least two
		// slides.
		hasManualHandle = false;
		// Only a handler with a pending message is cleared here; otherwise the old one is simply
		// replaced when the new handler is created.
		if (autoScrollHandler != null
				&& autoScrollHandler.hasMessages(msgCode)) {
			autoScrollHandler.removeMessages(msgCode);
			autoScrollHandler = null;
		}
		if (mBannerMap != null && mBannerItemViewList.size() >= 2) {

			autoScrollHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Checked when the message arrives, so a click between messages ends the chain
					// because nothing more is posted.
					if (msg.what == msgCode && !hasManualHandle
							&& !mBannerItemViewList.isEmpty()) {
						// Wraps to 0 after the last slide: with 3 slides the index goes 0, 1, 2,
						// 0.
						mCurrentScreen = (mCurrentScreen + 1) % mBannerItemViewList.size();
						mFlipLayout.setCurrentScreen(mCurrentScreen, true,
								hasManualHandle);
						// Reposts through this handler after timeSpan, 5000 ms by default; the
						// chain ends once recycle has nulled the field.
						if (autoScrollHandler != null) {
							Message message = autoScrollHandler
									.obtainMessage(msgCode);
							sendMessageDelayed(message, timeSpan);
						}
					}
				}
			};
			// The first slide change comes one full timeSpan after autoRoll.
			Message message = autoScrollHandler.obtainMessage(msgCode);
			autoScrollHandler.sendMessageDelayed(message, timeSpan);
		}
	}

	/** 具体回收操作 */
	public void recycle() {
		// After this, getView returns null; the swipe view and dot row keep their child views,
		// since only the lists are emptied.
		mBannerParent = null;
		if (autoScrollHandler != null
				&& autoScrollHandler.hasMessages(msgCode)) {
			autoScrollHandler.removeMessages(msgCode);
			autoScrollHandler = null;
		}
		mBannerMap.clear();
		mBannerItemViewList.clear();
		mCircleItemViewList.clear();
		System.gc();
	}

	/** 清空所有广告图和指示器 */
	public void clear() {
		// Requires initView first, because it empties the swipe view and dot row found there.
		mBannerItemViewList.clear();
		mCircleItemViewList.clear();
		mBannerMap.clear();
		mCircleLayout.removeAllViews();
		mFlipLayout.removeAllViews();
		
	}

}
