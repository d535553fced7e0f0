/*
 * Shows the about screen: the about layout with a navigation header whose title is set to the
 * app's about text.
 */
package com.sp.here.t.sub;

import android.os.Bundle;

import com.sp.here.R;
import com.sp.here.t.BaseT;

public class AboutT extends BaseT {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initNaviHeadView();
	}
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "关于菲鸽传输");
	}
}
