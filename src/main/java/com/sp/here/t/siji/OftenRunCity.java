package com.sp.here.t.siji;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.fragment.OftenLeftFragmentTest;
import com.sp.here.mode.OftenRunType;
import com.sp.here.t.BaseT;

/**
 * 常跑城市 / 出发城市选择页面。"OftenRunCity" 带来类型和已有的线路（OftenRunNewT），
 * 开户地（AddBankT）不带。选中的城市由 OftenRightFragmentTest 以 200 和 "city" 返回。
 */
public class OftenRunCity extends BaseT {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.run_city);
		addTextViewByIdAndStr(R.id.run_city_title_tv, "选择城市");
		OftenRunType type = (OftenRunType) getIntent().getSerializableExtra("OftenRunCity");
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.leftContainer, OftenLeftFragmentTest.newInstance(type)).commit();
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
