/*
 * Lists the driver's published vehicles and lets each entry be deleted or republished. A
 * pull-to-refresh triggers doTask with flag 0, which fetches all entries. The cell buttons first
 * store their row in selectedData, then run flag 1 (delete, after a confirmation dialog) or flag 2
 * (republish). The same flag picks both the request in doTask and the branch in taskDone. A
 * successful delete removes the row locally instead of reloading the list. The no-data image is
 * toggled whenever the adapter's contents change.
 */
package com.sp.here.t.siji;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.here.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.MyButton;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.t.BaseT;
import com.sp.here.t.sub.BaseFragment;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CarLFragment extends BaseFragment {

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;

	@ViewInject(R.id.no_data_hint_img)
	private ImageView noDataHintImg;

	private CarAdapter mAdapter;

	/**
	 * The row whose delete or republish button was tapped last. doTask reads its PublicId for
	 * flags 1 and 2, so it has to be set before those tasks run.
	 */
	private JSONObject selectedData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.car_list, container, false);
		ViewUtils.inject(this, contentView);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no network the refresh spinner is stopped at once; otherwise it would keep
				// spinning with no task to end it.
				if (mBaseT.isNetOk()) {
					executeWeb(0, null);
				} else {
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		});

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);

		mAdapter = new CarAdapter(mBaseT);
		mListView.setAdapter(mAdapter);

		// The adapter starts empty, so the no-data image shows until the first load fills it.
		showOrHideDoDataHint();

		// Switches the list into its refreshing state 200 ms after setup, so the first load on
		// opening looks like a pull-to-refresh.
		mPullToRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 200);
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Flag 1 deletes and flag 2 republishes the selected entry. Any other flag, including the
		// 0 used by refresh, loads the full list.
		if (1 == flag) {
			return HttpService.deleteTruck(selectedData.optString("PublicId"));
		} else if (2 == flag) {
			return HttpService.rePublishCar(selectedData.optString("PublicId"));
		} else {
			return HttpService.getTruckDatas();
		}
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);

		// Ends the refresh spinner for every flag and outcome, because a delete or republish may
		// finish while a refresh is still showing.
		mPullToRefreshListView.onRefreshComplete();

		if (result == null) {
			toast(BaseT.DEFAULT_HTTP_ERROR);
		} else {
			if (result.isSuccess()) {
				if (1 == flag) {
					toast("删除成功");

					// Rebuilds the array without every row whose PublicId matches the deleted one.
					// For example, rows with ids A, B and C become A and C after deleting B, and
					// duplicates of B would also go.
					if (selectedData != null) {
						JSONArray datas = mAdapter.getDatas();
						JSONArray results = new JSONArray();
						for (int i = 0; datas != null && i < datas.length(); i++) {
							JSONObject each = datas.optJSONObject(i);
							if (!StringUtils.equals(each.optString("PublicId"), selectedData.optString("PublicId"))) {
								results.put(each);
							}
						}
						// Cleared so a later task cannot act on the row that was just deleted.
						selectedData = null;
						mAdapter.fillNewData(results);
						showOrHideDoDataHint();
					}
				} else if (2 == flag) {
					toast("重发成功");
				} else {
					// A list load takes the "TruckPublics" array from the payload JSON and
					// replaces the adapter data with it.
					JSONObject bean = AppUtil.toJsonObject((String) result.payload);
					JSONArray datas = bean.optJSONArray("TruckPublics");
					mAdapter.fillNewData(datas);
					showOrHideDoDataHint();
				}
			} else {
				toast(result.returnMsg);
			}
		}
	}

	private void showOrHideDoDataHint() {
		if (mAdapter.getCount() > 0) {
			noDataHintImg.setVisibility(View.GONE);
		} else {
			noDataHintImg.setVisibility(View.VISIBLE);
		}
	}

	private class CarAdapter extends JsonArrayAdapter implements View.OnClickListener {

		public CarAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.car_list_cell, null);
			}

			final TextView startAddressTxt = (TextView) ViewHolder.get(convertView, R.id.car_start_address_txt);
			final TextView endAddressTxt = (TextView) ViewHolder.get(convertView, R.id.car_end_address_txt);
			final TextView statusTxt = (TextView) ViewHolder.get(convertView, R.id.car_status_txt);
			final TextView publishTimeTxt = (TextView) ViewHolder.get(convertView, R.id.car_add_time_txt);
			final MyButton deleteBtn = (MyButton) ViewHolder.get(convertView, R.id.car_delete_btn);
			final MyButton rePublishBtn = (MyButton) ViewHolder.get(convertView, R.id.car_update_btn);

			JSONObject each = (JSONObject) getItem(position);

			// The start and end fields use different key prefixes ("s" and "e") but share one
			// address formatter on the hosting activity.
			startAddressTxt.setText(mBaseT.formatShowAddress(each, "sProvince", "sCity", "sCaton"));
			endAddressTxt.setText(mBaseT.formatShowAddress(each, "eProvince", "eCity", "eCaton"));
			statusTxt.setText(each.optString("Status"));
			publishTimeTxt.setText(DateUtil.formatShowDate(each.optString("DataChange_CreateTime")));

			// Each button's tag holds its row object so onClick can tell which entry it belongs
			// to. The tag is reset on every bind because recycled cell views move between rows.
			deleteBtn.setTag(each);
			rePublishBtn.setTag(each);

			deleteBtn.setOnClickListener(this);
			rePublishBtn.setOnClickListener(this);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The row is stored before branching. A cancelled delete dialog therefore still leaves
			// selectedData pointing at this row.
			selectedData = (JSONObject) v.getTag();

			if (v.getId() == R.id.car_delete_btn) {
				mBaseT.alertWithCancel("确定要删除该车信息吗？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doTask(1);
					}
				});
			} else if (v.getId() == R.id.car_update_btn) {
				doTask(2);
			}
		}
	}
}
