package com.sp.here.t.siji;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.t.BaseT;
import com.sp.here.t.sub.BaseFragment;

/**
 * 发布空车：发布车源（CarAddFragment）和我的车源（CarLFragment）两个标签
 */
public class CarT extends BaseT {

	@ViewInject(R.id.car_tab0_txt)
	private TextView tab0Txt;

	@ViewInject(R.id.car_tab1_txt)
	private TextView tab1Txt;

	private int tabIndex = -1;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "发布空车");
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.car_tab);
		initNaviHeadView();
		tabChange(0);
	}

	@Override
	@OnClick({ R.id.car_tab0_txt, R.id.car_tab1_txt })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.car_tab0_txt:
			tabChange(0);
			break;
		case R.id.car_tab1_txt:
			tabChange(1);
			break;
		}
	}

	/**
	 * 切换标签，每次切换都重新创建页面，我的车源因此重新加载
	 */
	private void tabChange(int index) {
		if (tabIndex == index) {
			return;
		}
		tabIndex = index;
		tab0Txt.setTextColor(AppUtil.getColorStateList(index == 0 ? R.color.app_blue : R.color.dark_gray));
		tab1Txt.setTextColor(AppUtil.getColorStateList(index == 1 ? R.color.app_blue : R.color.dark_gray));
		BaseFragment fragment = index == 0 ? new CarAddFragment() : new CarLFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.car_container, fragment).commit();
	}
}
