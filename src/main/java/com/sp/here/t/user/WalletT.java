/*
 * Shows the wallet balance and deposit from App.getUserInfo() and links to ZijinInfoT and to
 * ChargeT.
 */
package com.sp.here.t.user;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.t.BaseT;

public class WalletT extends BaseT {

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "我的钱包");
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.my_wallet);
		hideViewId(R.id.my_wallet_refreshlayout, true);
		initNaviHeadView();
		// Both amounts are read only here in onCreate; a Balance of "12.5" shows as "￥12.5", and a
		// missing field shows as "￥".
		addTextViewByIdAndStr(R.id.wallet_remaining_amount_txt, String.format("￥%s", App.getUserInfo().optString("Balance")));
		addTextViewByIdAndStr(R.id.wallet_bail_amount_txt, String.format("￥%s", App.getUserInfo().optString("DepositAmount")));
	}

	@Override
	@OnClick({ R.id.wallet_money_day2day_txt, R.id.wallet_account_charge_txt })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.wallet_money_day2day_txt:
			open(ZijinInfoT.class);
			break;
		case R.id.wallet_account_charge_txt:
			open(ChargeT.class);
			break;
		}
	}
	
}
