/*
 * Shows a paged, pull-to-refresh list of completed tasks that loads ten rows per page and lets a
 * tap on a row open its order. onCreateViewLazy builds the refresh layout and adapter, requests
 * request id 0, and keeps the TaskLT fragment so that later starts can reload when its flag is
 * set. doTask turns id 0 into a page request, taskDone checks the result, and taskDoneData either
 * replaces or appends rows. The loadMore field is shared between these steps: it is set before
 * each request and decides both the page number and whether rows replace or append.
 */
package com.sp.here.t.fragment;

import android.app.Activity;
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
import com.sp.here.t.siji.TaskLT;
import com.sp.here.t.siji.TaskOrderLT;
import com.sp.here.t.user.LoginT;
import com.sp.here.util.BaseLazyFragment;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * haveMore starts false and page starts 0; both are only meaningful after the first taskDoneData
 * call.
 */
public class TaskSuccessFragment extends BaseLazyFragment {

    private TwinklingRefreshLayout msgRefresh;
    private ListView msgListView;
    private TaskSuccessAdapter taskSuccessAdapter;
    // 选择数据分页
    private boolean loadMore;
    // 有无下一页
    private boolean haveMore;
    // 页数
    private int page;
    // 任务数据
    private TaskLT taskLT;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.task_all_waybill_fragment);

        msgRefresh = (TwinklingRefreshLayout) findViewById(R.id.task_waybill_fragment_refresh);
        msgListView = (ListView) findViewById(R.id.task_waybill_fragment_listview);

        // 下拉刷新
        final ProgressLayout header = new ProgressLayout(getActivity());
        final LoadingView bottomView = new LoadingView(getActivity());
        msgRefresh.setHeaderView(header);
        msgRefresh.setBottomView(bottomView);
        msgRefresh.setOverScrollRefreshShow(false);
        // Each branch that does not start a request calls finishRefreshing or finishLoadmore
        // itself, so the header or footer never keeps spinning.
        msgRefresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // 下拉刷新
                if (AndroidUtil.netOk(getActivity())) {
                    // Clearing loadMore makes doTask ask for page 1 and makes taskDoneData replace
                    // the list instead of appending to it.
                    loadMore = false;
                    executeWeb(0, null);
                } else {
                    msgRefresh.finishRefreshing();
                    ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // 上拉加载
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

        // The adapter must exist before doTask(0), because doTask reads its count and taskDoneData
        // fills it.
        taskSuccessAdapter = new TaskSuccessAdapter(getActivity());
        msgListView.setAdapter(taskSuccessAdapter);

        doTask(0);

        // This expects a TaskLT at index 1 of the fragment manager's list, and the cast fails if
        // it is not there. Clearing its flag here stops the first start callback from loading the
        // data a second time.
        taskLT = (TaskLT) getFragmentManager().getFragments().get(1);
        taskLT.setTaskSuccess(false);
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        // The flag on TaskLT asks for a fresh first page, so loading more is switched back on and
        // the flag is cleared before the reload.
        if (taskLT.isTaskSuccess()) {
            loadMore = false;
            if (!haveMore) {
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            taskLT.setTaskSuccess(false);
            doTask(0);
        }
    }

    @Override
    public HttpResult doTask(int id, Object... params) throws Exception {
        // Id 0 is the only request this fragment builds itself; any other id goes to the base
        // class.
        if (id == 0) {
            page = 1;
            if (loadMore) {
                // The page follows from the rows already shown, at ten per page: with 20 rows, 20
                // / 10 + 1 = 3.
                page = taskSuccessAdapter.getCount() / 10 + 1;
            }
            return HttpService.get(page, true);
        } else {
            return super.doTask(id, params);
        }
    }

    @Override
    public void taskDone(int id, HttpResult result) {
        // A null result counts as a failed request, so both the refresh and the load-more
        // indicators are stopped before the error toast.
        if (result == null) {
            if (msgRefresh != null) {
                msgRefresh.finishRefreshing();
                msgRefresh.finishLoadmore();
            }
            toast(AppT.DEFAULT_HTTP_ERROR);
            return;
        }

        if (result.isSuccess()) {
            if (id == 0) {
                taskDoneData(AppUtil.toJsonArray(result.payload.toString()));
            }
        } else {
            // These two server messages mean the login is no longer valid, so the session is
            // cleared and the login screen is opened.
            if ("未授权的请求".equals(result.returnMsg) || "无效的授权".equals(result.returnMsg)) {
                App.logout();
                open(LoginT.class, true);
            } else {
                if (msgRefresh != null) {
                    msgRefresh.finishRefreshing();
                    msgRefresh.finishLoadmore();
                }
                toast(result.returnMsg);
            }
        }
    }

    private void taskDoneData(JSONArray payload) {
        // A refresh replaces the data, while a load-more puts each new object into the adapter's
        // current array and then notifies the list.
        if (!loadMore) {
            taskSuccessAdapter.fillNewData(payload);
            msgRefresh.finishRefreshing();
        } else {
            JSONArray buffer = taskSuccessAdapter.getDatas();
            for(int i = 0; i < payload.length(); i ++) {
                buffer.put(payload.optJSONObject(i));
            }
            taskSuccessAdapter.notifyDataSetChanged();
            msgRefresh.finishLoadmore();
        }

        // Load-more is switched back on here, and the next line then decides afresh whether
        // another page exists.
        if (!haveMore) {
            msgRefresh.setEnableLoadmore(true);
        }

        int sum = taskSuccessAdapter.getCount();
        // Another page is assumed only when the total is a multiple of ten and either this was a
        // refresh or the page brought rows. For example, 20 rows plus an empty page gives false,
        // 27 rows gives false, and a refresh returning 0 rows gives true.
        haveMore = (sum % 10 == 0) && (!loadMore || payload.length() > 0);
        showListContent(msgListView, sum > 0);
    }

    /**
     * Binds each task object to a history cell, and tapping the row layout opens that order.
     */
    private class TaskSuccessAdapter extends JsonArrayAdapter implements View.OnClickListener {

        public TaskSuccessAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new cell is inflated only when no recycled view is given; ViewHolder.get looks
                // up each child inside the row.
                convertView = mInflater.inflate(R.layout.task_fetch_cell_history, null);
            }
            TextView tvTime = (TextView) ViewHolder.get(convertView, R.id.task_time_txt);
            TextView tvStartAddress = (TextView) ViewHolder.get(convertView, R.id.task_start_address_txt);
            TextView tvEndAddress = (TextView) ViewHolder.get(convertView, R.id.task_end_address_txt);
            TextView tvStartQu = (TextView) ViewHolder.get(convertView, R.id.task_start_address_qu_txt);
            TextView tvEndQu = (TextView) ViewHolder.get(convertView, R.id.task_end_address_qu_txt);
            TextView tvType = (TextView) ViewHolder.get(convertView, R.id.task_cargo_type_txt);
            TextView tvWeight = (TextView) ViewHolder.get(convertView, R.id.task_cargo_weight_txt);
            MyButton btn = (MyButton) ViewHolder.get(convertView, R.id.task_jinxing_btn);
            LinearLayout btnlayout = (LinearLayout) ViewHolder.get(convertView, R.id.task_layout);
            TextView tvState = (TextView) ViewHolder.get(convertView, R.id.task_state_txt);
            LinearLayout rightButton = (LinearLayout) ViewHolder.get(convertView, R.id.task_right_button_layout);
            ImageView rightArrows = (ImageView) ViewHolder.get(convertView, R.id.task_right_arrows_img);
            TextView addressCount = (TextView) ViewHolder.get(convertView, R.id.task_address_count_tv);

            JSONObject js = (JSONObject) getItem(position);
            // A missing AddressCount reads as 0, so the badge is shown only when there are two or
            // more addresses.
            int count = js.optInt("AddressCount");
            if (count > 1) {
                addressCount.setVisibility(View.VISIBLE);
                addressCount.setText(String.format("多卸x%s", count));
            } else {
                addressCount.setVisibility(View.GONE);
            }

            // The pickup time is formatted, any "T" is turned into a space, and the pickup label
            // is added after it.
            tvTime.setText(DateUtil.formatShowDate1(js.optString("PrePickUpTime")).replaceAll("T", " ") + " 提货");
            // When the joined address parts come out empty, the placeholder text is shown instead.
            if (StringUtils.isEmpty(formatShowAddress(js, "SProvince", "SCity", "SCaton"))) {
                tvStartAddress.setText("未知");
            } else {
                tvStartAddress.setText(formatShowAddress(js, "SProvince", "SCity", "SCaton"));
            }

            if (StringUtils.isEmpty(formatShowAddress(js, "DProvince", "DCity", "DCaton"))) {
                tvEndAddress.setText("未知");
            } else {
                tvEndAddress.setText(formatShowAddress(js, "DProvince", "DCity", "DCaton"));
            }

            if (StringUtils.isNotEmpty(formatShowAddress(js, "SCaton", "SAddress"))) {
                tvStartQu.setText(formatShowAddress(js, "SCaton", "SAddress"));
            } else {
                tvStartQu.setText("未知");
            }

            if (StringUtils.isNotEmpty(formatShowAddress(js, "DCaton", "DAddress"))) {
                tvEndQu.setText(formatShowAddress(js, "DCaton", "DAddress"));
            } else {
                tvEndQu.setText("未知");
            }

            tvType.setText(js.optString("GoodsName"));
            // Spaces are removed before the blank check, so a quantity of only spaces shows as 0
            // with its unit.
            String num = js.optString("Num").replace(" ", "");
            if (StringUtils.isBlank(num)) {
                tvWeight.setText(String.format("0%s", js.optString("Unit")));
            } else {
                // This reads the text after the first dot. "12.00" has only zeros, so the
                // whole-number value 12 is shown, and "12.5" shows as typed. With no dot, indexOf
                // gives -1, so the whole string is checked: "0" shows 0, other numbers show as typed.
                if (StringUtils.containsOnly(num.substring(num.indexOf(".") + 1), "0")) {
                    tvWeight.setText(String.format("%s%s", js.optInt("Num"), js.optString("Unit")));
                } else {
                    tvWeight.setText(String.format("%s%s", js.optString("Num"), js.optString("Unit")));
                }
            }
            // These are set on every bind because recycled cells may carry the state of another
            // row.
            rightArrows.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            tvState.setText(js.optString("OrderStatus"));
            // The order id is stored as the row's tag so that onClick can pass it on without
            // looking up the position.
            btnlayout.setTag(js.optString("OrderID"));
            btnlayout.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the row layout has this adapter as its click listener, so other ids do
                // nothing.
                case R.id.task_layout:
                    String data = (String) v.getTag();
                    // The order id string is passed as the "taskData" value to the order screen.
                    open(TaskOrderLT.class, "taskData", data);
                    break;
                default:
                    break;
            }

        }
    }
}
