/*
 * Shows the driver's in-progress orders as a paged list of 10 rows per page, fetched with
 * HttpService.get, with pull-to-refresh and load-more on a TwinklingRefreshLayout. doTask picks
 * the request by taskType and taskDone handles each result; the fields loadMore, haveMore and page
 * carry paging state between them. A row's button loads order details and opens PickUpGoods
 * (request 102) or TaskQianShouT (request 103), and tapping a row opens TaskOrderLT (request 100).
 * onActivityResult reloads the list, and taskDone then reports to the fragment at index 1 of the
 * fragment manager, which must be a TaskLT that also implements TaskRefreshCountListener.
 */
package com.sp.here.t.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.android.widgets.MyButton;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.fragment.listener.TaskRefreshCountListener;
import com.sp.here.t.siji.PickUpGoods;
import com.sp.here.t.siji.TaskLT;
import com.sp.here.t.siji.TaskOrderLT;
import com.sp.here.t.siji.TaskQianShouT;
import com.sp.here.t.user.LoginT;
import com.sp.here.util.BaseLazyFragment;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TaskWayFragment extends BaseLazyFragment {
	private TwinklingRefreshLayout msgRefresh;
	private ListView msgListView;
	private TaskWayAdapter taskWayAdapter;
	
	/**
	 * Cast from fragment index 1 in onAttach; reports after a reload that follows a returned
	 * screen, and is cleared in onDetach.
	 */
	private TaskRefreshCountListener taskRefreshCountListener;

	/**
	 * Order id of the last tapped row button; doTask 2 and 3 read it when fetching details.
	 */
	private String jumpOrderId;
	
	private int page;
	/**
	 * True while a load-more request is pending, so taskDoneData appends instead of replacing the
	 * list.
	 */
	private boolean loadMore;
	/**
	 * Whether another full page may exist; it gates onLoadMore and is recomputed on each list
	 * response.
	 */
	private boolean haveMore;
	/**
	 * Request code of the screen that triggered the current reload, or -1 when no report to the
	 * listener is pending.
	 */
	private int requestCode = -1;
	/**
	 * Shared flag holder; when its task-way flag is set, the next onFragmentStartLazy reloads this
	 * list.
	 */
	private TaskLT taskLT;
	
	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.task_all_waybill_fragment);
		
		msgRefresh = (TwinklingRefreshLayout) findViewById(R.id.task_waybill_fragment_refresh);
		msgListView = (ListView) findViewById(R.id.task_waybill_fragment_listview);
		
        ProgressLayout headerView = new ProgressLayout(getActivity());
        LoadingView bottomView = new LoadingView(getActivity());

        msgRefresh.setHeaderView(headerView);//设置头部的样式
        msgRefresh.setBottomView(bottomView);//设置底部的样式
        msgRefresh.setOverScrollRefreshShow(false);//滑到两头不回弹

        msgRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				// A refresh always asks for page 1; with no network the spinner is stopped at once
				// so it doesn't hang.
				if (AndroidUtil.netOk(getActivity())) {
					loadMore = false;
					executeWeb(0, null);
				} else {
					msgRefresh.finishRefreshing();
					ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
				}
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				// Load more runs only if the last response looked like a full page; otherwise
				// load-more is switched off until a refresh or reload turns it back on.
				if (haveMore && AndroidUtil.netOk(getActivity())) {
					loadMore = true;
					executeWeb(0, null);
				} else {
					msgRefresh.finishLoadmore();
					if (!AndroidUtil.netOk(getActivity())) {
						ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
					} else if (!haveMore) {
						ToastUtil.centerToast(getActivity(), "没有更多的数据了");
						msgRefresh.setEnableLoadmore(false);
					}
				}
            }
        });

		taskWayAdapter = new TaskWayAdapter(getActivity());
		msgListView.setAdapter(taskWayAdapter);
		// Starts the first load; taskDone receives its result.
		doTask(0);
		
		// Requires TaskLT at fragment index 1. The flag is cleared because the load just started,
		// so onFragmentStartLazy doesn't load again.
		taskLT = (TaskLT) getFragmentManager().getFragments().get(1);
		taskLT.setTaskWay(false);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Runs before onCreateViewLazy, so the listener is set before any result arrives.
		taskRefreshCountListener = (TaskRefreshCountListener)getFragmentManager().getFragments().get(1);
	}

	@Override
	protected void onFragmentStartLazy() {
		super.onFragmentStartLazy();
		// Reloads from page 1 only when TaskLT has set the flag, and re-enables load-more so
		// paging restarts.
		if (taskLT.isTaskWay()) {
			loadMore = false;
			if (!haveMore) {
				haveMore = true;
				msgRefresh.setEnableLoadmore(true);
			}
			taskLT.setTaskWay(false);
			doTask(0);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.taskRefreshCountListener = null;;
	}

	@Override
	public HttpResult doTask(final int taskType, final Object... param) throws Exception {
        // Page number comes from the rows already shown: with 20 rows, 20 / 10 + 1 = 3. A refresh
        // stays on page 1.
        if (taskType == 0) {
            this.page = 1;
            if (this.loadMore) {
                page =  this.taskWayAdapter.getCount() / 10 + 1;
            }
            return HttpService.get(this.page, false);
        } else if (1 == taskType) {
			return HttpService.get(1, false);
		} else if (2 == taskType) {
			return HttpService.getDetail(jumpOrderId);
		} else if (3 == taskType) {
			return HttpService.getDetail(jumpOrderId);
		}
		return super.doTask(taskType, param);
	}

	@Override
	public void taskDone(final int taskType, final HttpResult result) {
		// A null result stops both spinners so the list doesn't stay stuck in the loading state.
		if (result == null) {
			if (msgRefresh != null) {
				msgRefresh.finishRefreshing();
				msgRefresh.finishLoadmore();
			}
			this.toast(AppT.DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			// Types 0 and 1 share list handling; loadMore decides whether rows replace or extend
			// the list. After a reload caused by a returned screen, the listener gets 0 for
			// request 102 and 5 for 103 or 100, and requestCode goes back to -1 so later refreshes
			// don't report.
			if (taskType == 0 || 1 == taskType) {
				this.taskDoneData(AppUtil.toJsonArray(result.payload.toString()));
				if (102 == requestCode) {
					requestCode = -1;
					taskRefreshCountListener.taskRefreshCount(0);
				} else if (103 == requestCode || 100 == requestCode) {
					requestCode = -1;
					taskRefreshCountListener.taskRefreshCount(5);
				}
			} else if (2 == taskType) {
				// The detail payload is passed on as a string extra named "data"; the request code
				// routes the result back to onActivityResult.
				this.open(PickUpGoods.class, 102, "data", result.payload.toString());
			} else if (3 == taskType) {
				this.open(TaskQianShouT.class, 103, "data", result.payload.toString());
			}
		} else {
			// These two server messages mean the session is no longer authorized, so the user is
			// logged out and sent to the login screen instead of seeing a toast.
			if ("未授权的请求".equals(result.returnMsg) || "无效的授权".equals(result.returnMsg)) {
				App.logout();
				this.open(LoginT.class, true);
			} else {
				if (msgRefresh != null) {
					msgRefresh.finishRefreshing();
					msgRefresh.finishLoadmore();
				}
				this.toast(result.returnMsg);
			}
		}
	}

	private void taskDoneData(JSONArray datas) 
	{
        if (!this.loadMore) {
        	this.taskWayAdapter.fillNewData(datas);
            msgRefresh.finishRefreshing();
        } else {
            // Appends into the adapter's own array and then notifies, so the existing rows and
            // scroll position stay.
            JSONArray fullDatas = taskWayAdapter.getDatas();
            for (int i = 0; i < datas.length(); i++) {
            	fullDatas.put(datas.optJSONObject(i));
            }
            taskWayAdapter.notifyDataSetChanged();
            msgRefresh.finishLoadmore();
        }
        // Checks haveMore from the previous response, before it is recomputed below.
        if(!this.haveMore) {
            msgRefresh.setEnableLoadmore(true);
        }
        final int count = taskWayAdapter.getCount();
		// 整页时认为可能还有更多数据
		if (count % 10 == 0 && (!loadMore || datas.length() > 0)) {
			haveMore = true;
		} else {
			haveMore = false;
		}
		// Chooses between the list and the empty view.
		this.showListContent(msgListView, count > 0);
	}
	
	private class TaskWayAdapter extends JsonArrayAdapter implements
			View.OnClickListener {

		public TaskWayAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled views are reused; every branch below sets each view it touches again,
				// so no value is left over from an earlier row.
				convertView = mInflater
						.inflate(R.layout.task_fetch_cell_success, null);
			}
			final TextView timeTxt = ViewHolder.get(convertView, R.id.task_time_txt);
			final TextView startAddressTxt = ViewHolder.get(convertView, R.id.task_start_address_txt);
			final TextView endAddressTxt = ViewHolder.get(convertView, R.id.task_end_address_txt);
			final TextView startAddressQuTxt = ViewHolder.get(convertView, R.id.task_start_address_qu_txt);
			final TextView endAddressQuTxt = ViewHolder.get(convertView, R.id.task_end_address_qu_txt);
			final TextView cargoTypeTxt = ViewHolder.get(convertView, R.id.task_cargo_type_txt);
			final TextView cargoWeightTxt = ViewHolder.get(convertView, R.id.task_cargo_weight_txt);
			final MyButton jinxingBtn = ViewHolder.get(convertView, R.id.task_jinxing_btn);
			final LinearLayout taskLayout = ViewHolder.get(convertView, R.id.task_layout);

			final TextView stateTxt = ViewHolder.get(convertView, R.id.task_state_txt);

			final LinearLayout rightButtonLayout = ViewHolder.get(convertView, R.id.task_right_button_layout);
			final ImageView rightArrowsImg = ViewHolder.get(convertView, R.id.task_right_arrows_img);

			final TextView addressCountTv = ViewHolder.get(convertView, R.id.task_address_count_tv);

			final JSONObject item = (JSONObject) getItem(position);

			// Shows a count badge only for orders with more than one address, e.g. 3 shows "多卸x3".
			final int addressCount = item.optInt("AddressCount");
			// 地址数量
			if (addressCount > 1) {
				addressCountTv.setVisibility(View.VISIBLE);
				addressCountTv.setText(String.format("多卸x%s", addressCount));
			} else {
				addressCountTv.setVisibility(View.GONE);
			}

			// The formatted pickup time has any "T" replaced by a space before the label is added.
			timeTxt.setText(DateUtil.formatShowDate1(item.optString("PrePickUpTime")).replaceAll("T", " ") + " 提货");
			// Each address line falls back to "未知" when formatShowAddress returns an empty string.
			if (StringUtils.isEmpty(formatShowAddress(item, "SProvince", "SCity", "SCaton"))) {
				startAddressTxt.setText("未知");
			} else {
				startAddressTxt.setText(formatShowAddress(item, "SProvince", "SCity", "SCaton"));
			}

			if (StringUtils.isEmpty(formatShowAddress(item, "DProvince", "DCity", "DCaton"))) {
				endAddressTxt.setText("未知");
			} else {
				endAddressTxt.setText(formatShowAddress(item, "DProvince",
						"DCity", "DCaton"));
			}

			if (StringUtils
					.isNotEmpty(formatShowAddress(item, "SCaton", "SAddress"))) {
				startAddressQuTxt.setText(formatShowAddress(item, "SCaton", "SAddress"));
			} else {
				startAddressQuTxt.setText("未知");
			}

			if (StringUtils.isNotEmpty(formatShowAddress(item, "DCaton", "DAddress"))) {
				endAddressQuTxt.setText(formatShowAddress(item, "DCaton",
						"DAddress"));
			} else {
				endAddressQuTxt.setText("未知");
			}

			cargoTypeTxt.setText(item.optString("GoodsName"));

			// Spaces are removed first, so a Num of only spaces counts as blank and shows "0" plus
			// the unit.
			String num = item.optString("Num").replace(" ", "");
			if (StringUtils.isBlank(num)) {
				cargoWeightTxt.setText(String.format("0%s",
						item.optString("Unit")));
			} else {
				// With no dot, pos is -1 and substring(0) checks the whole string. E.g. "12.00"
				// has only zeros after the dot and shows optInt 12; "12.50" shows "12.50"; "12"
				// shows "12" as is.
				final int pos = num.indexOf(".");
				// 取小数点后的部分
				if (StringUtils.containsOnly(num.substring(pos + 1), "0")) {
					// 小数部分为0，按整数显示
					cargoWeightTxt.setText(String.format("%s%s",
							item.optInt("Num"), item.optString("Unit")));
				} else {
					cargoWeightTxt.setText(String.format("%s%s",
							item.optString("Num"), item.optString("Unit")));
				}
			}
			// 显示货源状态，是否显示骑手按钮。
			final JSONArray extInfos = AppUtil.toJsonArray(item.optString("ExtInfos"));
			boolean isDriver = false;
			boolean isVendor = false;
			for (int i = 0; i < extInfos.length(); i++) {
				final JSONObject extInfo = extInfos.optJSONObject(i);
				final String name = extInfo.optString("Name");
				if ("IsDriver".equals(name)) {
					isDriver = extInfo.optBoolean("Value");
				}
				if ("IsVendor".equals(name)) {
					isVendor = extInfo.optBoolean("Value");
				}
			}
				if (isVendor && isDriver) {
					if ("已派车".equals(item.optString("OrderStatus"))) {
						rightArrowsImg.setVisibility(View.GONE);
						rightButtonLayout.setVisibility(View.VISIBLE);
						jinxingBtn.setText("提货");
						jinxingBtn.setTag(item);
						jinxingBtn.setOnClickListener(this);
					} else if ("已提货".equals(item.optString("OrderStatus"))) {
						rightArrowsImg.setVisibility(View.GONE);
						rightButtonLayout.setVisibility(View.VISIBLE);
						jinxingBtn.setText("送达");
						jinxingBtn.setTag(item);
						jinxingBtn.setOnClickListener(this);
					}

				} else if (!isVendor && isDriver) {
					// 我就是骑手
					if ("已派车".equals(item.optString("OrderStatus"))) {
						rightArrowsImg.setVisibility(View.GONE);
						rightButtonLayout.setVisibility(View.VISIBLE);
						jinxingBtn.setText("提货");
						jinxingBtn.setTag(item);
						jinxingBtn.setOnClickListener(this);
					} else if ("已提货".equals(item.optString("OrderStatus"))) {
						rightArrowsImg.setVisibility(View.GONE);
						rightButtonLayout.setVisibility(View.VISIBLE);
						jinxingBtn.setText("送达");
						jinxingBtn.setTag(item);
						jinxingBtn.setOnClickListener(this);
					}

				} else if (isVendor && !isDriver) {

					if ("已派车".equals(item.optString("OrderStatus"))) {
						rightArrowsImg.setVisibility(View.VISIBLE);
						rightButtonLayout.setVisibility(View.GONE);
					} else if ("已提货".equals(item.optString("OrderStatus"))) {
						rightArrowsImg.setVisibility(View.VISIBLE);
						rightButtonLayout.setVisibility(View.GONE);
					}

				}
			// The order status alone sets the final button state: "已派车" shows a pickup button,
			// "已提货" shows a delivery button, and any other status shows the arrow. Each button
			// carries the whole row JSON as its tag.
			if ("已派车".equals(item.optString("OrderStatus"))) {
				rightArrowsImg.setVisibility(View.GONE);
				rightButtonLayout.setVisibility(View.VISIBLE);
				jinxingBtn.setText("提货");
				jinxingBtn.setTag(item);
				jinxingBtn.setOnClickListener(this);
			} else if ("已提货".equals(item.optString("OrderStatus"))) {
				rightArrowsImg.setVisibility(View.GONE);
				rightButtonLayout.setVisibility(View.VISIBLE);
				jinxingBtn.setText("送达");
				jinxingBtn.setTag(item);
				jinxingBtn.setOnClickListener(this);
			} else {
				rightArrowsImg.setVisibility(View.VISIBLE);
				rightButtonLayout.setVisibility(View.GONE);
			}
			final String orderStatus = item.optString("OrderStatus");
			// User type 4 sees "已派船" instead of "已派车"; other statuses are shown as they come.
			stateTxt.setText(App.getUserType() == 4 && orderStatus.equals("已派车") ? "已派船": orderStatus);

			// The row tag is only the OrderID string, while the button tag is the full JSONObject;
			// onClick casts each of them to match.
			taskLayout.setTag(item.optString("OrderID"));
			taskLayout.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.task_layout) {
				final String jumpTaskId = (String) v.getTag();
				open(TaskOrderLT.class, 100, "taskData", jumpTaskId);
			} else if (v.getId() == R.id.task_jinxing_btn) {
				final JSONObject item = (JSONObject) v.getTag();
				// Stores the order id before the detail request, because doTask reads it from the
				// field and not from its parameters.
				if ("已派车".equals(item.optString("OrderStatus"))) {
					jumpOrderId = item.optString("OrderID");
					doTask(2);
				} else if ("已提货".equals(item.optString("OrderStatus"))) {
					jumpOrderId = item.optString("OrderID");
					doTask(3);
				}
			}
		}

	}

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens opened with 102 or 103 trigger a reload only if they return a non-blank "page"
        // extra; a missing intent or extra leaves the list unchanged.
        if (requestCode == 102 || requestCode == 103) {
        	if (data == null) {
				return;
			}
        	final String page = data.getStringExtra("page");
			if (StringUtils.isNotBlank(page)) {
				loadMore = false;
				if (!haveMore) {
					haveMore = true;
					msgRefresh.setEnableLoadmore(true);
				}
				// Uses this.requestCode because the parameter has the same name; storing it tells
				// taskDone which count to report once the reload finishes.
				this.requestCode = requestCode;
				doTask(1);
			}
        } else if (requestCode == 100) {
        	if (data == null) {
				return;
			}
        	// The order screen, request 100, asks for a reload through the "isRefresh" extra,
        	// which is false when missing.
        	final boolean isRefresh = data.getBooleanExtra("isRefresh", false);
        	if (isRefresh) {
        		loadMore = false;
    			if (!haveMore) {
    				haveMore = true;
    				msgRefresh.setEnableLoadmore(true);
    			}
    			this.requestCode = requestCode;
        		doTask(0);
    		}
        }
    }
}
