/*
 * Shows the drivers who bid on one order, taken as JSON from the "data" intent extra, in a
 * pull-to-refresh list, and lets the user call a driver, open a driver's deal screen or confirm a
 * deal. A refresh runs flag 0, which loads the bids for the order's TaskID. Flag 1 sends the deal
 * for the driver stored in selectedData. taskDone routes both results: flag 0 fills the adapter,
 * while flag 1 clears the selection, reloads the list and sets result 200 for the caller. A 200
 * result from the deal screen opened with request code 300 also sets result 200 and reloads.
 */
package com.sp.here.t.hz;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.BaseT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SnatchOrderLT extends BaseT{

	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private SnatchOrderAdapter mAdapter;
	
	/**
	 * Order passed in by the caller; only its TaskID is read, for both requests and for the deal
	 * screen.
	 */
	private JSONObject order;
	/**
	 * Driver row chosen with the deal button; doTask flag 1 reads its UserId, so it must be set
	 * before that request, and a successful deal clears it.
	 */
	private JSONObject selectedData;
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "司机列表");
	}
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.signle_pull_to_refresh_listview);
		initNaviHeadView();
		
		// Parsed once here; every later refresh reuses the same TaskID.
		order = AppUtil.toJsonObject(getIntentString("data"));
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
	        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without network no request is sent, so the spinner is stopped here, since
				// nothing else would end it.
				if(isNetOk())
					executeWeb(0, null);
    			else
    				mPullToRefreshListView.onRefreshComplete();
	        }
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mAdapter = new SnatchOrderAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);
		
		// Loading is not started here directly; refreshData only switches the list into its
		// refreshing state after a delay.
		refreshData();
	}
	private void refreshData(){
		// Posted to the list view's queue with a 200 ms delay, so it runs on the UI thread after
		// onCreate has returned.
		mPullToRefreshListView.postDelayed(new Runnable(){
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
			
		}, 200);
	}
	
	@Override
	public HttpResult doTask(int flag,Object... parms) throws Exception {
		// Flag 1 sends the deal request for selectedData's UserId on this order; any other flag
		// fetches the order's bid list.
		return 1==flag ?
				HttpService.taskDeal(selectedData.optString("UserId"),order.optString("TaskID")):
				HttpService.getTruckSnatch(order.optString("TaskID"));
	}
	@Override
	public void taskDone(int flag,HttpResult result) {
		super.taskDone(flag,result);
		// The spinner is stopped for every outcome, including a null result or a failure.
		mPullToRefreshListView.onRefreshComplete();
		if(null == result) {
			toast(DEFAULT_HTTP_ERROR);
		} else if (result.isSuccess()) {
			if(1==flag){
				toast("成交成功");
				selectedData = null;
				refreshData();
				// Tells the opener that the order changed.
				setResult(200);
			} else {
				// The payload is a JSON string whose TruckSnatchInfos array holds one object per
				// driver; a missing array passes null to fillNewData.
				JSONObject obj = AppUtil.toJsonObject((String)result.payload);
				JSONArray datas = obj.optJSONArray("TruckSnatchInfos");
				mAdapter.fillNewData(datas);
				// Passes whether the adapter has any rows, so an empty bid list is shown
				// differently from a filled one.
				showListContent(mPullToRefreshListView, mAdapter.getCount()>0);
			}
		} else {
			toast(result.returnMsg);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the deal screen, opened from a row with request code 300 and returning 200,
		// triggers a reload; any other result is ignored.
		if(200 == resultCode && 300 == requestCode){
			setResult(200);
			refreshData();
		}
	}
	
	/**
	 * Rows come from a JSON array. The adapter is also the click listener for the phone and deal
	 * buttons and tells them apart by view id.
	 */
	private class SnatchOrderAdapter extends JsonArrayAdapter implements View.OnClickListener{

		public SnatchOrderAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(null == convertView){
				convertView = mInflater.inflate(R.layout.snatch_order_list_cell, null);
			}
			
			TextView userNameTxt = ViewHolder.get(convertView, R.id.driver_name_txt);
			TextView carTypeTxt = ViewHolder.get(convertView, R.id.driver_car_type_txt);
			TextView carLongTxt = ViewHolder.get(convertView, R.id.driver_car_long_txt);
			TextView carNoTxt = ViewHolder.get(convertView, R.id.driver_car_number_txt);
			TextView haopingTxt = ViewHolder.get(convertView, R.id.driver_haoping_txt);
			TextView dealCountTxt = ViewHolder.get(convertView, R.id.driver_order_count_txt);
			TextView levelTxt = ViewHolder.get(convertView, R.id.driver_level_txt);
			TextView telBtn = ViewHolder.get(convertView, R.id.driver_tel_btn);
			TextView dealBtn = ViewHolder.get(convertView, R.id.driver_deal_btn);
			
			final JSONObject each = (JSONObject) getItem(position);
			userNameTxt.setText(String.format("姓名:%s", each.optString("TruckName")));
			// Truck type is stored as a key; the truckVType app dictionary maps it to display
			// text.
			String carMode = getValueByKey4Array(datas4AppDict("truckVType"),each.optString("TruckType"));
			carTypeTxt.setText(String.format("车型:%s", carMode));
			carLongTxt.setText(String.format("车长:%s", each.optString("TruckLength")));
			carNoTxt.setText(String.format("车牌号:%s", each.optString("TruckNumber")));
			haopingTxt.setText(String.format("好评数:%s", each.optString("HighScoreCount")));
			dealCountTxt.setText(String.format("历史成交:%s", each.optString("TaskDealCount")));
			String level = getValueByKey4Array(datas4AppDict("creditLevel"),each.optString("TruckLevel"));
			// Falls back to a default label when the level key has no dictionary entry.
			levelTxt.setText(StringUtils.isNotBlank(level) ? level : "初级会员");
			// Tags carry the data that onClick reads: the phone number string here, and the whole
			// row object on the deal button.
			telBtn.setTag(each.optString("TruckMobile"));
			telBtn.setOnClickListener(this);
			dealBtn.setTag(each);
			dealBtn.setOnClickListener(this);
			
			// A row tap opens the deal screen with request code 300, which onActivityResult
			// checks.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String,Object> args = new HashMap<String,Object>();
					args.put("data", each);
					args.put("orderId", order.optString("TaskID"));
					open(OrderDealT.class,300,args);
				}
			});
			
			return convertView;
		}

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.driver_tel_btn){
				String telphone = (String)v.getTag();
				// A blank number starts no call.
				if(StringUtils.isNotBlank(telphone))
					tel(telphone);
			} else if(v.getId() == R.id.driver_deal_btn){
				// Stored before the dialog, so that doTask flag 1 can read it once the user
				// confirms.
				selectedData = (JSONObject) v.getTag();
				alertWithCancel("确定要成交吗?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doTask(1);
					}
				});
			}
		}
		
	}

}
