/*
 * Shows the terms-of-service screen (title 服务条款) by setting the signle_listview layout and the
 * navigation title, with no other behavior.
 */
package com.sp.here.t.user;

import android.os.Bundle;

import com.sp.here.R;
import com.sp.here.t.BaseT;

public class RegPrivacyT extends BaseT {

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "服务条款");
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.signle_listview);
		initNaviHeadView();
		
	}
	
}
