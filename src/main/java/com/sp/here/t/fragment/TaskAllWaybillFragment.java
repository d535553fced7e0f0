/*
 * Shows the driver's orders as a paged list with pull-to-refresh and load-more, ten orders per
 * page, and moves each order through its status buttons to other screens. doTask picks a request
 * by task id, and taskDone branches on the same ids. Ids 0 and 1 fill TaskAdapter through
 * taskDoneData, while ids 2 and 3 fetch one order's detail and open the next screen. Screens
 * opened with request codes 100 to 103 come back through onActivityResult, which reloads page one
 * and stores the code so taskDone can send a count signal afterwards. The listener and taskLT are
 * both read from the fragment at index 1, so that fragment must pass both casts.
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

/**
 * A lazy fragment whose fields are shared by the refresh callbacks, the request/result pair and
 * the adapter's getView.
 */
public class TaskAllWaybillFragment extends BaseLazyFragment {

    /**
     * 下拉刷新调用接口判断(非下拉刷新)
     */
    private int requestCode = -1;
    /**
     * Its spinners are stopped by taskDone or taskDoneData, and load-more is switched off once
     * paging ends.
     */
    private TwinklingRefreshLayout msgRefresh;
    /**
     * 消息列表
     */
    private ListView msgListView;
    /**
     * 消息adapter
     */
    private TaskAdapter taskAdapter;
    /**
     * 任务页码
     */
    private int page;
    /**
     * 第一条订单id(判断下拉刷新内容是否改变)
     */
    private String orderId;

    /**
     * false下拉刷新
     * true 加载更多
     */
    private boolean loadMore;

    /**
     * 是否有更多
     */
    private boolean haveMore;

    /**
     * OrderID of the order whose PaiCar screen was opened from a row button; it is read again when
     * that screen returns with JUMP_RN_PAICAR.
     */
    private String paiOrderId;
    /**
     * 跳转到订单列表两个完成任务页面orderId
     */
    private String jumpOrderId;
    /**
     * Gets -1 when the first order changes, and 1, 2 or 3 after reloads triggered by request code
     * 100/101, 102 or 103.
     */
    private TaskRefreshCountListener taskRefreshCountListener;
    /**
     * 任务页面为切换fragment的LT
     * 获取任务页面的状态
     */
    private TaskLT taskLT;

    /**
     * Builds the list and refresh views and starts loading page one with task 0. It then clears
     * the TaskLT flag so that onFragmentStartLazy does not load the same page again.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.task_all_waybill_fragment);
        msgRefresh = findViewById(R.id.task_waybill_fragment_refresh);
        msgListView = findViewById(R.id.task_waybill_fragment_listview);
        ProgressLayout headerView = new ProgressLayout(getActivity());
        LoadingView bottomView = new LoadingView(getActivity());
        msgRefresh.setHeaderView(headerView);
        msgRefresh.setBottomView(bottomView);
        //越界回弹
        msgRefresh.setOverScrollRefreshShow(false);
        msgRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Pull-down always reloads from page one. Without network no request will end the
                // spinner, so it is stopped here.
                if (AndroidUtil.netOk(getActivity())) {
                    loadMore = false;
                    executeWeb(0, null);
                } else {
                    //停止刷新
                    msgRefresh.finishRefreshing();
                    ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more runs only while haveMore is true. Otherwise the footer is closed, and
                // when paging has ended load-more stays disabled until taskDoneData or a reload
                // turns it back on.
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

        taskAdapter = new TaskAdapter(getActivity());
        msgListView.setAdapter(taskAdapter);
        doTask(0);
        // The fragment at index 1 must be a TaskLT, or this cast throws ClassCastException.
        taskLT = (TaskLT) getFragmentManager().getFragments().get(1);
        taskLT.setTaskAllWaybill(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The same index-1 fragment serves as the count listener; setTaskRefreshCountListener can
        // replace it later.
        taskRefreshCountListener = (TaskRefreshCountListener) getFragmentManager().getFragments().get(1);
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        // When TaskLT has marked this list as stale, page one is reloaded and paging reset.
        // Clearing the flag first means the reload happens once per mark.
        if (taskLT.isTaskAllWaybill()) {
            loadMore = false;
            if (!haveMore) {
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            taskLT.setTaskAllWaybill(false);
            doTask(0);
        }
    }

    public void setTaskRefreshCountListener(TaskRefreshCountListener taskRefreshCountListener) {
        this.taskRefreshCountListener = taskRefreshCountListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped on detach so that the fragment does not keep it.
        this.taskRefreshCountListener = null;
    }

    /**
     * Task 0 takes its page from the paging state and task 1 always asks for page 1. Tasks 2 and 3
     * both fetch the detail of jumpOrderId and differ only in the screen taskDone opens; other ids
     * go to the base class.
     */
    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        if (taskId == 0) {
            page = 1;
            // Load-more works out the next page from the rows already shown, so 20 rows give 20 /
            // 10 + 1 = 3. Each earlier page therefore has to hold exactly ten rows.
            if (loadMore) {
                //根据有多少数据判断是哪一页
                page = taskAdapter.getCount() / 10 + 1;
            }
            return HttpService.get(page);
        } else if (1 == taskId) {
            return HttpService.get(1);
        } else if (2 == taskId) {
            return HttpService.getDetail(jumpOrderId);
        } else if (3 == taskId) {
            return HttpService.getDetail(jumpOrderId);
        }
        return super.doTask(taskId, params);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // A null result means no response. Either kind of request could be pending, so both
        // spinners are stopped.
        if (result == null) {
            if (msgRefresh != null) {
                msgRefresh.finishRefreshing();
                msgRefresh.finishLoadmore();
            }
            toast(AppT.DEFAULT_HTTP_ERROR);
        } else if (result.isSuccess()) {
            if (taskId == 0 || 1 == taskId) {
                JSONArray jsonArray = AppUtil.toJsonArray(result.payload.toString());
                taskDoneData(jsonArray);
                // Setting orderId to "0" makes getView treat the next non-empty first row as a
                // change and call taskRefreshCount(-1).
                if (jsonArray.length() == 0) {
                    orderId = "0";
                }
                // Only onActivityResult sets requestCode, just before its reload. It is turned
                // into one count signal (100 and 101 both give 1) and reset to -1, so a later
                // plain refresh sends nothing.
                if (101 == requestCode || 100 == requestCode) {
                    requestCode = -1;
                    taskRefreshCountListener.taskRefreshCount(1);
                } else if (102 == requestCode) {
                    requestCode = -1;
                    taskRefreshCountListener.taskRefreshCount(2);
                } else if (103 == requestCode) {
                    requestCode = -1;
                    taskRefreshCountListener.taskRefreshCount(3);
                }
            } else if (2 == taskId) {
                // An order at 已派车 opens PickUpGoods with the detail JSON, and its result comes
                // back as request 102.
                open(PickUpGoods.class, 102, "data", result.payload.toString());
            } else if (3 == taskId) {
                open(TaskQianShouT.class, 103, "data", result.payload.toString());
            }
        } else {
            // These two server messages end the session, so the user is logged out and sent to
            // login instead of getting a toast.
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

    /**
     * A refresh replaces the adapter data and load-more appends to it; haveMore is then recomputed
     * from the total row count.
     */
    private void taskDoneData(JSONArray array) {
        if (!loadMore) {
            taskAdapter.fillNewData(array);
            msgRefresh.finishRefreshing();
        } else {
            // The adapter's own array is appended to in place, so notifyDataSetChanged is needed
            // to show the new rows.
            JSONArray jsonArray = taskAdapter.getDatas();
            for (int i = 0; i < array.length(); i++) {
                jsonArray.put(array.optJSONObject(i));
            }
            taskAdapter.notifyDataSetChanged();
            msgRefresh.finishLoadmore();
        }

        //如果之前没有更多 则重新开启加载更多
        if (!haveMore) {
            // haveMore still holds the previous state here, so load-more is turned back on
            // whenever the last request had ended paging.
            msgRefresh.setEnableLoadmore(true);
        }
        //展示
        int count = taskAdapter.getCount();
        // A multiple of ten means another page may exist, but an empty load-more page ends paging.
        // For 10 rows where load-more returns 0, the result is false; 25 rows also give false. A
        // refresh that returns nothing gives count 0, which is 0 mod 10 and not load-more, so the
        // result is true.
        haveMore = count % 10 == 0 && (!loadMore || array.length() > 0);
        showListContent(msgListView, count > 0);
    }

    /**
     * Each reload branch sets loadMore to false and turns paging back on before asking for page
     * one, so the change made on the returning screen shows in a fresh list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from PaiCar calls judgeVersion with the stored paiOrderId and code 101, and
        // an OK result for 101 is handled by the next branch.
        if (requestCode == JUMP_RN_PAICAR) {
            judgeVersion("PaiCar", paiOrderId, getActivity(), 101);
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            loadMore = false;
            if (!haveMore) {
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            this.requestCode = requestCode;
            doTask(1);
        } else if (requestCode == 102 || requestCode == 103) {
            // A reload happens only when the returned intent has a non-blank page extra; with no
            // intent or no extra the list stays as it is.
            if (data == null) {
                return;
            }
            String page = data.getStringExtra("page");
            if (StringUtils.isNotBlank(page)) {
                loadMore = false;
                if (!haveMore) {
                    haveMore = true;
                    msgRefresh.setEnableLoadmore(true);
                }
                this.requestCode = requestCode;
                doTask(1);
            }
        } else if (requestCode == 100 && resultCode == 200) {
            // The order screen (request 100) asks for a reload with result 200 and isRefresh true.
            // Task 0 still fetches page one because loadMore was just cleared.
            if (data != null) {
                boolean isRefresh = data.getBooleanExtra("isRefresh", false);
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

    /**
     * Draws each order with its addresses, cargo and a status-dependent action button, and handles
     * row and button clicks itself.
     */
    private class TaskAdapter extends JsonArrayAdapter implements View.OnClickListener {


        public TaskAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Rows reuse convertView, and ViewHolder.get finds each child on the reused view.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.task_fetch_cell_all_orders, null);
            } else {
                view = convertView;
            }
            TextView timeTxt = ViewHolder.get(view, R.id.task_time_txt);
            TextView startAddressTxt = ViewHolder.get(view, R.id.task_start_address_txt);
            TextView endAddressTxt = ViewHolder.get(view, R.id.task_end_address_txt);
            TextView startAddressQuTxt = ViewHolder.get(view, R.id.task_start_address_qu_txt);
            TextView endAddressQuTxt = ViewHolder.get(view, R.id.task_end_address_qu_txt);
            TextView cargoTypeTxt = ViewHolder.get(view, R.id.task_cargo_type_txt);
            TextView cargoWeightTxt = ViewHolder.get(view, R.id.task_cargo_weight_txt);
            MyButton jin_xing_btn = ViewHolder.get(view, R.id.task_jinxing_btn);
            LinearLayout lin_task = ViewHolder.get(view, R.id.task_layout);
            TextView stateTxt = ViewHolder.get(view, R.id.task_state_txt);
            LinearLayout rightButtonLayout = ViewHolder.get(view, R.id.task_right_button_layout);
            ImageView arrowsImg = ViewHolder.get(view, R.id.task_right_arrows_img);
            TextView addressCountTv = ViewHolder.get(view, R.id.task_address_count_tv);
            JSONObject item = (JSONObject) getItem(position);

            // Row 0 tracks the first OrderID. The first time, it is only stored. After that, a
            // different id or the "0" marker seen during a refresh calls the listener with -1,
            // while rows drawn during load-more never do.
            if (getCount() > 0 && position == 0 && StringUtils.isBlank(orderId)) {
                orderId = item.optString("OrderID");
            } else if (getCount() > 0 && position == 0 && !loadMore) {
                if (!orderId.equals(item.optString("OrderID")) || orderId.equals("0")) {
                    orderId = item.optString("OrderID");
                    //通知刷新计数
                    taskRefreshCountListener.taskRefreshCount(-1);
                }
            }
            // More than one unloading address shows a badge, so AddressCount 3 shows 多卸x3.
            int addressCount = item.optInt("AddressCount");
            if (addressCount > 1) {
                addressCountTv.setVisibility(View.VISIBLE);
                addressCountTv.setText(String.format("多卸x%s", addressCount));
            } else {
                addressCountTv.setVisibility(View.GONE);
            }
            timeTxt.setText(DateUtil.formatShowDate1(item.optString("PrePickUpTime")).replaceAll("T", " ") + " 提货");
            // When formatShowAddress returns an empty string, 未知 is shown instead of a blank
            // label.
            if (StringUtils.isEmpty(formatShowAddress(item, "SProvince", "SCity", "SCaton"))) {
                startAddressTxt.setText("未知");
            } else {
                startAddressTxt.setText(formatShowAddress(item, "SProvince", "SCity", "SCaton"));
            }

            if (StringUtils.isEmpty(formatShowAddress(item, "DProvince", "DCity", "DCaton"))) {
                endAddressTxt.setText("未知");
            } else {
                endAddressTxt.setText(formatShowAddress(item, "DProvince", "DCity", "DCaton"));
            }
            if (StringUtils.isNotEmpty(formatShowAddress(item, "SCaton", "SAddress"))) {
                startAddressQuTxt.setText(formatShowAddress(item, "SCaton", "SAddress"));
            } else {
                startAddressQuTxt.setText("未知");
            }
            if (StringUtils.isNotEmpty(formatShowAddress(item, "DCaton", "DAddress"))) {
                endAddressQuTxt.setText(formatShowAddress(item, "DCaton", "DAddress"));
            } else {
                endAddressQuTxt.setText("未知");
            }
            cargoTypeTxt.setText(item.optString("GoodsName"));

            String num = item.optString("Num").replace(" ", "");
            if (StringUtils.isBlank(num)) {
                cargoWeightTxt.setText(String.format("0%s", item.optString("Unit")));
            } else {
                //判断小数点后是否为0
                int split = num.indexOf(".");
                // The text after the first dot decides the format. "12.00" gives "00", which is
                // all zeros, so optInt prints 12. "12.50" is kept as it is. With no dot, indexOf
                // gives -1, the whole string is tested, and "15" prints unchanged.
                String substring = num.substring(split + 1);
                if (StringUtils.containsOnly(substring, "0")) {
                    cargoWeightTxt.setText(String.format("%s%s", item.optInt("Num"), item.optString("Unit")));
                } else {
                    cargoWeightTxt.setText(String.format("%s%s", item.optString("Num"), item.optString("Unit")));
                }
            }
            // 已成交, 已派车 and 已提货 show the button for the next step, tagged with the whole item for
            // onClick. 已送达 and 已签收 show the arrow and hide the buttons.
            if ("已成交".equals(item.optString("OrderStatus"))) {
                arrowsImg.setVisibility(View.GONE);
                rightButtonLayout.setVisibility(View.VISIBLE);
                // User type 4 gets the 派船 label on the button; everyone else gets 派车.
                if (App.getUserType() == 4) {
                    jin_xing_btn.setText("派船");
                } else {
                    jin_xing_btn.setText("派车");
                }
                jin_xing_btn.setTag(item);
                jin_xing_btn.setOnClickListener(this);
            } else if ("已派车".equals(item.optString("OrderStatus"))) {
                arrowsImg.setVisibility(View.GONE);
                rightButtonLayout.setVisibility(View.VISIBLE);
                jin_xing_btn.setText("提货");
                jin_xing_btn.setTag(item);
                jin_xing_btn.setOnClickListener(this);
            } else if ("已提货".equals(item.optString("OrderStatus"))) {
                arrowsImg.setVisibility(View.GONE);
                rightButtonLayout.setVisibility(View.VISIBLE);
                jin_xing_btn.setText("送达");
                jin_xing_btn.setTag(item);
                jin_xing_btn.setOnClickListener(this);
            } else if ("已送达".equals(item.optString("OrderStatus"))) {
                stateTxt.setText(item.optString("OrderStatus"));
                arrowsImg.setVisibility(View.VISIBLE);
                rightButtonLayout.setVisibility(View.GONE);
            } else if ("已签收".equals(item.optString("OrderStatus"))) {
                stateTxt.setText(item.optString("OrderStatus"));
                arrowsImg.setVisibility(View.VISIBLE);
                rightButtonLayout.setVisibility(View.GONE);
            }
            // The status text is set on every row after the branches, with 已派车 shown as 已派船 for
            // user type 4.
            String status = item.optString("OrderStatus");
            if (App.getUserType() == 4) {
                if (status.equals("已派车")) {
                    status = "已派船";
                }
            }
            stateTxt.setText(status);
            // The row tag holds only the OrderID string, while the button tag holds the full
            // JSONObject. onClick casts each one to match.
            lin_task.setTag(item.optString("OrderID"));
            lin_task.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            // A row click opens TaskOrderLT with request 100, and its result is handled in
            // onActivityResult.
            if (v.getId() == R.id.task_layout) {
                String taskData = (String) v.getTag();
                open(TaskOrderLT.class, 100, "taskData", taskData);
            } else if (v.getId() == R.id.task_jinxing_btn) {
                JSONObject data = (JSONObject) v.getTag();
                data.optJSONArray("ExtInfos");
                // The button's action depends on the status. 已成交 opens PaiCar and keeps the id for
                // onActivityResult. 已派车 and 已提货 set jumpOrderId before tasks 2 and 3, because
                // doTask reads the id from that field.
                if ("已成交".equals(data.optString("OrderStatus"))) {
                    paiOrderId = data.optString("OrderID");
                    jumpRn("PaiCar", "orderId", paiOrderId, JUMP_RN_PAICAR, getActivity(), 101);
                } else if ("已派车".equals(data.optString("OrderStatus"))) {
                    jumpOrderId = data.optString("OrderID");
                    doTask(2);
                } else if ("已提货".equals(data.optString("OrderStatus"))) {
                    jumpOrderId = data.optString("OrderID");
                    doTask(3);
                }
            }
        }
    }
}
