package com.sp.here.t.siji;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.fragment.StartLeftFragmentTest;
import com.sp.here.t.BaseT;

/**
 * 出发地选择页面：左边省份，右边城市。右边一栏由 StartLeftFragmentTest 放进 rightContainer，
 * 选中的城市由 StartRightFragmentTest 以 200 和 "city" 返回给 OrderLT。
 */
public class StartRunCity extends BaseT {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.run_city);
		addTextViewByIdAndStr(R.id.run_city_title_tv, "出发地");
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.leftContainer, new StartLeftFragmentTest()).commit();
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
