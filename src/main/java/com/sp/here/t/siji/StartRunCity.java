package com.sp.here.t.siji;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.fragment.StartLeftFragment;
import com.sp.here.t.BaseT;

/**
 * 出发地选择页面：左边省份，右边城市。右边一栏由 StartLeftFragment 放进 rightContainer，
 * 选中的城市由 StartRightFragment 以 200 和 "city" 返回给 OrderLT。
 * OftenRunCity 和 OftenRunRoute 以同样的方式放各自的左边一栏。
 */
public class StartRunCity extends BaseT {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.run_city);
		addTextViewByIdAndStr(R.id.run_city_title_tv, title());
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.leftContainer, leftPane()).commit();
	}

	/**
	 * 页面标题
	 */
	protected String title() {
		return "出发地";
	}

	/**
	 * 左边的省份一栏
	 */
	protected Fragment leftPane() {
		return new StartLeftFragment();
	}

	@OnClick({ R.id.back_img })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.back_img) {
			goBack();
		}
	}
}
