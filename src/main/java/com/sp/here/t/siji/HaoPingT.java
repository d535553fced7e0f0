/*
 * Shows the driver's counts of good, neutral and bad ratings. onCreate draws the counts held in
 * the shared App.gHaoping right away and then starts doTask to fetch them again. A successful
 * fetch replaces App.gHaoping and redraws. A failed fetch keeps whatever was already shown.
 */
package com.sp.here.t.siji;

import android.os.Bundle;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.BaseT;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HaoPingT extends BaseT {

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "我的好评");
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.my_haoping);
		initNaviHeadView();

		updateUI();
		doTask();
	}

	private void updateUI() {
		// Each count stays 0 unless a matching label appears in the data. If a label appears
		// twice, the later entry's count wins.
		int count0 = 0, count1 = 0, count2 = 0;
		JSONArray datas = App.gHaoping != null ? App.gHaoping.optJSONArray("GetCommentInfo") : null;
		for (int i = 0; datas != null && i < datas.length(); i++) {
			final JSONObject each = datas.optJSONObject(i);
			String comment = each.optString("Comment");
			int count = each.optInt("Count");
			if ("好评".equals(comment)) {
				count0 = count;
			}
			if ("中评".equals(comment)) {
				count1 = count;
			}
			if ("差评".equals(comment)) {
				count2 = count;
			}
		}

		// Maps each count's view id to its text so one addTextViewByIdAndStr call fills all three
		// views.
		Map<Integer, String> args = new HashMap<Integer, String>();
		args.put(R.id.my_haoping_high_txt, String.format("%d", count0));
		args.put(R.id.my_haoping_middle_txt, String.format("%d", count1));
		args.put(R.id.my_haoping_low_txt, String.format("%d", count2));
		addTextViewByIdAndStr(args);
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		return HttpService.getUserComments();
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (result != null && result.isSuccess()) {
			App.gHaoping = AppUtil.toJsonObject((String) result.payload);
			updateUI();
		}
	}
}
