/*
 * Driver home screen built like the shipper one but without setting an avatar image. It fills
 * profile labels from App's stored user JSON when created, and recomputes the good-review and
 * message counts on every resume. It also recomputes them when a message with what 100 reaches the
 * handler it places in ReceiverHandler. That registration lasts only from onResume to onPause, and
 * each tile opens its own screen.
 */
package com.sp.here.t;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.ReceiverHandler;
import com.sp.here.t.siji.CarT;
import com.sp.here.t.siji.HaoPingT;
import com.sp.here.t.siji.MyOrderLT;
import com.sp.here.t.siji.QueryOrderT;
import com.sp.here.t.siji.TaskLT;
import com.sp.here.t.sub.MsgLT;
import com.sp.here.t.user.WalletT;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SijiT extends TabT {
	/**
	 * Created on the activity's thread; messages with any what other than 100 are dropped.
	 */
	private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 100) {
        		updateUI();
			}
        }
    };

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		hideViewId(R.id.navi_left_layout, false);
		addTextViewByIdAndStr(R.id.navi_title_txt, "我是司机");
	}
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.siji_index);
		initNaviHeadView();
		addTextViewByIdAndStr(R.id.order_title_txt, "接单数");
		// Must follow setContentView, since it writes into views of the siji_index layout.
		initUserInfo();
	}
	@Override
	protected void initUserInfo() {
		JSONObject user= App.getUserInfo();
		// Looks up the Level code in the creditLevel dictionary; an empty or blank lookup shows
		// 初级会员 instead.
		String Level = getValueByKey4Array(datas4AppDict("creditLevel"),user.optString("Level"));
		if (!StringUtils.isNotBlank(Level)) {
			Level = "初级会员";
		}
		
		addTextViewByIdAndStr(R.id.user_vip_level_txt, Level);
		addTextViewByIdAndStr(R.id.remaining_amount_txt, user.optString("Balance"));
		// optInt gives 0 when TaskCount is absent, so the label then shows 0.
		addTextViewByIdAndStr(R.id.order_amount_txt,String.format("%d", user.optInt("TaskCount")));
		addTextViewByIdAndStr(R.id.high_opinion_amount_txt, user.optString("HighScoreCount"));
		if (user.optBoolean("IsInsure")) {
			showViewById(R.id.user_status_toubao_img);
		}else {
			hideViewId(R.id.user_status_toubao_img, true);
		}
		// Audit badge is hidden for status 0 or a missing field, and shown otherwise.
		if (user.optInt("AuditStatus")== 0) {
			hideViewId(R.id.user_status_audit_img, false);
		}else {
			showViewById(R.id.user_status_audit_img);
		}
	}
	
	/**
	 * 获取各个数据
	 */
	private void updateUI() {
		// Reads the Count of the first GetCommentInfo entry labelled 好评; without one the count
		// stays 0 and may reset a stored nonzero value.
		if (App.gHaoping != null) {
			JSONArray datas = null;
			if (App.gHaoping != null) {
				datas = App.gHaoping.optJSONArray("GetCommentInfo");
			}
			int HighScoreCount = 0;
			for (int i = 0; datas != null && i < datas.length(); i++) {
				JSONObject each = datas.optJSONObject(i);
				String comment = each.optString("Comment");
				int count = each.optInt("Count");
				if ("好评".equals(comment)) {
					HighScoreCount = count;
					break;
				}
			}
			JSONObject user= App.getUserInfo();
			// Saves and redisplays only when the value differs, e.g. stored 2 and fetched 4 stores
			// 4 and sets the label to 4.
			if (user.optInt("HighScoreCount")!= HighScoreCount) {
				addKeyValue2JsonObject(user, "HighScoreCount", HighScoreCount);
				App.setUserInfo(user.toString());
				addTextViewByIdAndStr(R.id.high_opinion_amount_txt,String.format("%d", HighScoreCount));
			}
		}
		
		// The message total is App.gMsg's length, or 0 when it is null.
		int msgCount = 0;
		if (App.gMsg != null) {
			msgCount = App.gMsg.length();
		}
		addTextViewByIdAndStr(R.id.msg_amount_txt, String.format("%d", msgCount));
		boolean haveUnreadMsg = false;
		// Ends at the first message whose IsRead is false or missing, which turns the unread badge
		// on.
		for (int i = 0; i < msgCount; i++) {
			JSONObject msg = App.gMsg.optJSONObject(i);
			if (!(msg.optBoolean("IsRead"))) {
				haveUnreadMsg = true;
				break;
			}
		}
		if (haveUnreadMsg) {
			showViewById(R.id.user_unread_msg_img);
		}else {
			hideViewId(R.id.user_unread_msg_img, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Updating first means the labels are current before the handler can receive outside
		// refresh messages.
		updateUI();
		ReceiverHandler.handler = handler;
	}
    @Override
    protected void onPause() {
    	super.onPause();
    	// Removing the handler means refresh messages are not delivered to this screen while it is
    	// in the background.
    	ReceiverHandler.handler = null;
    }
    
    @Override
    @OnClick({2131231150, 2131231153, 2131231100, 2131231102, 2131231103, 2131231101, 2131231156, 2131231158})
    public void onClick(View v) {
    	// After the base class handles the click, the view id selects the screen to open; other
    	// ids fall to the empty default.
    	super.onClick(v);
    	switch (v.getId()) {
    	
		case R.id.my_task_layout://我的任务 (TaskLT is now the waybill tab of TabMainActivity)
			open(TabMainActivity.class);
			break;
		case R.id.publish_blank_car_layout://发布空车
			open(CarT.class);
			break;
		case R.id.want_jiedan_layout://我要接单
			open(QueryOrderT.class);
			break;
		case R.id.order_layout://我的订单
			open(MyOrderLT.class);
			break;
		case R.id.msg_layout:
			open(MsgLT.class);
			break;
		case R.id.remaining_amount_layout:
			open(WalletT.class);
			break;
		case R.id.haoping_layout:
			open(HaoPingT.class);
			break;
		default:
			break;
		}
    }

}
