package com.sp.here.t.siji;

import androidx.fragment.app.Fragment;

import com.sp.here.fragment.OftenLeftFragment;
import com.sp.here.mode.OftenRunType;

/**
 * 常跑城市 / 出发城市选择页面。"OftenRunCity" 带来类型和已有的线路（OftenRunNewT），
 * 开户地（AddBankT）不带。选中的城市由 OftenRightFragment 以 200 和 "city" 返回。
 */
public class OftenRunCity extends StartRunCity {

	@Override
	protected String title() {
		return "选择城市";
	}

	@Override
	protected Fragment leftPane() {
		return OftenLeftFragment.newInstance((OftenRunType) getIntent().getSerializableExtra("OftenRunCity"));
	}
}
