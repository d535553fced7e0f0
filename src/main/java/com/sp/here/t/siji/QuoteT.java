/*
 * Shows a paged list of truck orders with pull-to-refresh and load-more, ten orders to a page.
 * Task 0 fetches a page through HttpService.getTruckOrders, and taskDone either replaces or
 * appends the adapter data depending on loadMore, then recomputes haveMore from the page size.
 * Tapping a row stores that order in addressCountObj. Orders with more than one address first run
 * task 1 to fetch their address list, which taskDone attaches before opening FreeOrderDT with
 * request code 100. Single-address orders open FreeOrderDT directly with the same code, and
 * returning from it with an Intent reloads the first page.
 */
package com.sp.here.t.siji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;
import com.sp.here.t.user.LoginT;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteT extends BaseT {

    /**
     * Page name passed to both onPageStart and onPageEnd so the two analytics calls refer to the
     * same page.
     */
    private final String TAG = "报价记录页面";

    /**
     * Filled by id through xUtils view injection rather than findViewById.
     */
    @ViewInject(R.id.quote_listview)
    private ListView quoteListView;
    @ViewInject(R.id.quote_refresh)
    private TwinklingRefreshLayout quoteRefresh;

    private QuoteAdapter quoteAdapter;
    /**
     * True while the current task 0 appends a further page, false when it reloads from page 1;
     * doTask, taskDone and finishLoading all read it, so it must be set before each request.
     */
    private boolean loadMore;
    /**
     * Whether another page is likely to exist; taskDone sets it after each page, and onLoadMore
     * checks it before requesting one.
     */
    private boolean haveMore;
    /**
     * One-based page number sent with task 0.
     */
    private int page;
    /**
     * The order behind the last tapped row; task 1 reads its OrderID, and taskDone adds the
     * fetched address list to it before passing it to FreeOrderDT.
     */
    private JSONObject addressCountObj;
    /**
     * Truck type dictionary entries with Code and Name fields, used by getView to turn an order's
     * PreTruckType code into a name; getView skips the lookup when this is null.
     */
    private JSONArray dataTruckType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quote_list);
        dataTruckType=datas4AppDict("TruckType");

        ProgressLayout headerView = new ProgressLayout(this);
        LoadingView bottomView = new LoadingView(this);
        quoteRefresh.setHeaderView(headerView);
        quoteRefresh.setBottomView(bottomView);

        quoteRefresh.setOverScrollRefreshShow(false);

        quoteRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Pull-down reload: only with a network connection does it clear loadMore so the
                // request starts again from page 1; otherwise the header is stopped at once.
                if(isNetOk()){
                    loadMore=false;
                    executeWeb(0,null);
                }else{
                    quoteRefresh.finishRefreshing();
                    toast(AppT.NET_WORK_UNABLE);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {

                // A load-more request runs only when online and the last page was full. When the
                // list is exhausted the footer is disabled, and taskDone turns it back on after a
                // later successful reload.
                if(isNetOk()&&haveMore){
                    loadMore=true;
                    executeWeb(0, null);
                }else {
                    quoteRefresh.finishLoadmore();
                    if(!isNetOk()){
                        toast(AppT.NET_WORK_UNABLE);
                    }else if(!haveMore){
                        toast("没有更多的数据了");
                        quoteRefresh.setEnableLoadmore(false);
                    }
                }
            }
        });
        quoteAdapter = new QuoteAdapter(this);
        quoteListView.setAdapter(quoteAdapter);

        // Initial request for the first page; loadMore is still false here, so doTask uses page 1.
        doTask(0);
    }

    /**
     * Handles the back image through the xUtils click binding; other ids go only to the base
     * class.
     */
    @Override
    @OnClick(R.id.back_img)
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.back_img) {
            goBack();
        }
    }

    @Override
    public HttpResult doTask(int taskId, Object... obj) throws Exception {
        // Marks a request as running, then picks the page: 1 for a reload, or the page after the
        // rows already shown, assuming pages of ten. With 20 rows loaded, page is 20/10 + 1 = 3.
        if (taskId == 0) {
            taskRunning = true;
            page = 1;
            if (loadMore) {
                page = quoteAdapter.getCount()/10 + 1;
            }
            return HttpService.getTruckOrders(page);
        } else if (1 == taskId) {
            // Requires addressCountObj to have been set by a row tap; fetches the address list for
            // that order.
            return HttpService.getLogisticAddress(addressCountObj.optString("OrderID"));
        }
        return super.doTask(taskId, obj);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        super.taskDone(taskId, result);

        // A null result means the request produced nothing, so the list stops loading and a generic
        // error is shown.
        if (result == null) {
            if (taskId == 0) {
                finishLoading();
            }
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (taskId==0) {
                // The payload is read as a JSON array string of orders.
                JSONArray dataArr = AppUtil.toJsonArray((String)result.payload);

                // A reload replaces the list and stops the header; a load-more appends each new
                // order to the array from getDatas, refreshes the list and stops the footer.
                if (!loadMore) {
                    quoteAdapter.fillNewData(dataArr);
                    quoteRefresh.finishRefreshing();
                } else {
                    JSONArray oldArr = quoteAdapter.getDatas();
                    for (int i = 0; i < dataArr.length(); i++) {
                        oldArr.put(dataArr.optJSONObject(i));
                    }
                    quoteAdapter.notifyDataSetChanged();
                    quoteRefresh.finishLoadmore();
                }
                // Reads haveMore from before this page, so if load-more had been turned off
                // because the list ran out, a successful reload turns it back on.
                if(!haveMore){
                    quoteRefresh.setEnableLoadmore(true);
                }
                int listCount = quoteAdapter.getCount();
                // More pages are assumed only when this page was not empty and the total is a
                // multiple of ten. 20 rows after a page of 10 gives true; 23 rows, or a page of 0
                // items, gives false.
                haveMore=dataArr.length()>0&&listCount%10==0;
                showListContent(quoteListView, listCount>0);
            } else if (1 == taskId) {
                // The address list is stored under addressCountList on the tapped order, so the
                // detail screen receives it together with the order.
                JSONArray addressCountList = AppUtil.toJsonArray((String)result.payload);
                try {
                    addressCountObj.put("addressCountList", addressCountList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                open(FreeOrderDT.class, 100,"QuoteT",addressCountObj);
            }
        } else {
            if (taskId == 0) {
                finishLoading();
            }
            // Either of these two server messages ends the session: the user is logged out and
            // sent to the login screen instead of seeing a toast.
            if("未授权的请求".equals(result.returnMsg)||"无效的授权".equals(result.returnMsg)){
                App.logout();
                open(LoginT.class,true);
            }else{
                toast(result.returnMsg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is reloaded when the opened screen returns no Intent.
        if (data == null) {
            return;
        }
        // Request code 100 comes from both ways of opening FreeOrderDT; on return the list is
        // reloaded from page 1.
        if (requestCode == 100) {
            loadMore = false;
            doTask(0);
        }
    }

    /**
     * Stops whichever indicator the request started, chosen by loadMore; used on null and failed
     * task 0 results.
     */
    private void finishLoading() {
        if (loadMore) {
            quoteRefresh.finishLoadmore();
        } else {
            quoteRefresh.finishRefreshing();
        }
    }

    /**
     * Binds each order JSON object to a history row, and is also the click listener set on every
     * row layout.
     */
    private class QuoteAdapter extends JsonArrayAdapter implements View.OnClickListener {

        public QuoteAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            // Reuses the recycled row when the list supplies one, so each field below is set or
            // hidden again on every call.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.task_history_cell, null);
            } else {
                view = convertView;
            }
            TextView task_history_time_txt = (TextView) ViewHolder.get(view, R.id.task_history_time_txt);// 时间
            TextView task_history_start_address_txt = (TextView) ViewHolder.get(view, R.id.task_history_start_address_txt);// 起点
            TextView task_history_end_address_txt = (TextView) ViewHolder.get(view, R.id.task_history_end_address_txt);// 终点
            TextView task_history_type_txt = (TextView) ViewHolder.get(view, R.id.task_history_type_txt);// 物品
            TextView task_history_weight_txt = (TextView) ViewHolder.get(view, R.id.task_history_weight_txt);// 重量
            TextView task_history_car_type_txt = (TextView) ViewHolder.get(view, R.id.task_history_car_type_txt);// 车型
            TextView task_history_car_length_txt = (TextView) ViewHolder.get(view, R.id.task_history_car_length_txt);// 车长
            TextView task_history_fee_time_txt = (TextView) ViewHolder.get(view, R.id.task_history_fee_time_txt);// 创建时间
            TextView task_history_going_txt = (TextView) ViewHolder.get(view, R.id.task_history_going_txt);// 状态
            LinearLayout task_history_layout =(LinearLayout) ViewHolder.get(view,R.id. task_history_layout);//布局
            TextView task_history_category_txt=(TextView) ViewHolder.get(view,R.id. task_history_category_txt);//类型
            LinearLayout task_history_price_layout =(LinearLayout) ViewHolder.get(view,R.id.task_history_price_layout);//一口价布局
            TextView task_history_price_tv=(TextView) ViewHolder.get(view,R.id.task_history_price_tv);//一口价
            TextView task_history_address_count_tv=(TextView) ViewHolder.get(view,R.id.task_history_address_count_tv);//多卸

            JSONObject carObj = (JSONObject) getItem(position);

            // PriceType 1 marks a fixed-price order, shown with its TotalMoney.
            if (carObj.optInt("PriceType") == 1) {
                task_history_price_layout.setVisibility(View.VISIBLE);
                task_history_price_tv.setText(String.format("一口价￥%s",carObj.optString("TotalMoney")));
            } else {
                task_history_price_layout.setVisibility(View.GONE);
            }

            int AddressCount =carObj.optInt("AddressCount");
            // Badge only for orders with more than one address; 3 gives 多卸x3.
            if (AddressCount>1){
                task_history_address_count_tv.setVisibility(View.VISIBLE);
                task_history_address_count_tv.setText(String.format("多卸x%s",AddressCount));
            }else {
                task_history_address_count_tv.setVisibility(View.GONE);
            }

            if (carObj.optInt("OrderType") == 0) {
                task_history_category_txt.setText("零担");
            } else if (carObj.optInt("OrderType") == 1) {
                task_history_category_txt.setText("整车");
            }

            task_history_time_txt.setText(DateUtil.showDatailTime1(DateUtil.formatShowDate3(carObj.optString("PrePickUpTime"))));
            // Start and end are built from city and county fields; an empty formatted address
            // shows 未知.
            if (StringUtils.isEmpty(formatShowAddress(carObj, "SCity", "SCaton"))) {
                task_history_start_address_txt.setText("未知");
            } else {
                task_history_start_address_txt.setText(formatShowAddress(carObj, "SCity", "SCaton"));
            }
            if (StringUtils.isEmpty(formatShowAddress(carObj, "DCity", "DCaton"))) {
                task_history_end_address_txt.setText("未知");
            } else {
                task_history_end_address_txt.setText(formatShowAddress(carObj, "DCity", "DCaton"));
            }

            if (StringUtils.isBlank(carObj.optString("GoodsType"))){
                task_history_type_txt.setVisibility(View.GONE);
            }else {
                task_history_type_txt.setVisibility(View.VISIBLE);
                task_history_type_txt.setText(carObj.optString("GoodsType"));
            }
            String PreNum_s = carObj.optString("PreNum");
            // Spaces are removed before the checks, and blank, 0 or 0.0 hides the quantity.
            String PreNum =PreNum_s.replaceAll(" ","");
            if (StringUtils.isBlank(PreNum)||"0".equals(PreNum)||"0.0".equals(PreNum)){
                task_history_weight_txt.setVisibility(View.GONE);
            }else {
                task_history_weight_txt.setVisibility(View.VISIBLE);
                // Takes the digits after the first dot. "12.0" gives "0" and shows 12, while
                // "12.50" gives "50" and shows "12.50". With no dot the whole string is checked, so
                // "12" is shown as is.
                String PreNum_ss =PreNum.substring(PreNum.indexOf(".")+1);
                if (StringUtils.containsOnly(PreNum_ss, "0")){
                    // A quantity in tonnes shows as number and unit. For other units a positive
                    // Weight is added in tonnes in brackets: PreNum 5, unit U and Weight 2.5 give
                    // 5U(2.5吨). This branch prints the integer form of PreNum.
                    if (carObj.optString("Unit").equals("吨")){
                        task_history_weight_txt.setText(String.format("%s%s",carObj.optInt("PreNum"),
                                carObj.optString("Unit")));
                    }else if (carObj.optDouble("Weight")>0){
                        task_history_weight_txt.setText(String.format("%s%s(%s吨)",carObj.optInt("PreNum"),
                                carObj.optString("Unit"),carObj.optString("Weight")));
                    }else {
                        task_history_weight_txt.setText(String.format("%s%s",carObj.optInt("PreNum"),
                                carObj.optString("Unit")));
                    }
                }else {
                    // Same three cases as above, but PreNum is printed as its string so the
                    // decimal part is kept.
                    if (carObj.optString("Unit").equals("吨")){
                        task_history_weight_txt.setText(String.format("%s%s",carObj.optString("PreNum"),
                                carObj.optString("Unit")));
                    }else if(carObj.optDouble("Weight")>0){
                        task_history_weight_txt.setText(String.format("%s%s(%s吨)",carObj.optString("PreNum"),
                                carObj.optString("Unit"),carObj.optString("Weight")));
                    }else {
                        task_history_weight_txt.setText(String.format("%s%s",carObj.optString("PreNum"),
                                carObj.optString("Unit")));
                    }
                }
            }

            String PreTruckType = "";
            // Linear search of the dictionary for the order's code; the loop is skipped when the
            // dictionary is null, and an unmatched code leaves the name empty.
            for (int i = 0; dataTruckType!=null&&i<dataTruckType.length(); i++) {
                JSONObject dataObj = dataTruckType.optJSONObject(i);
                if (carObj.optString("PreTruckType").equals(dataObj.optString("Code"))) {
                    PreTruckType = dataObj.optString("Name");
                    break;
                }
            }
            // A blank code shows 不限车型 instead of a looked-up name.
            if (StringUtils.isBlank(carObj.optString("PreTruckType"))) {
                task_history_car_type_txt.setText("不限车型");
            } else {
                task_history_car_type_txt.setText(PreTruckType);
            }

            // Blank or 0 hides the length; the value 不限车长 is shown as is, and any other value gets
            // 米 appended, so 9.6 becomes 9.6米.
            if (StringUtils.isBlank(carObj.optString("PreTruckLength"))||"0".equals(carObj.optString("PreTruckLength"))){
                task_history_car_length_txt.setVisibility(View.GONE);
            }else {
                task_history_car_length_txt.setVisibility(View.VISIBLE);
                if ("不限车长".equals(carObj.optString("PreTruckLength"))){
                    task_history_car_length_txt.setText(carObj.optString("PreTruckLength"));
                }else {
                    task_history_car_length_txt.setText(String.format("%s米",carObj.optString("PreTruckLength")));
                }
            }


            // CreateTime is normalised, parsed to a timestamp and formatted for display.
            task_history_fee_time_txt.setText(DateUtil.showDetailTime2(DateUtil.tsParseToLong(DateUtil.formatShowDate(carObj.optString("CreateTime")))));

            // ExtInfos holds a JSON array string of Name/Value pairs.
            JSONArray dataArr = AppUtil.toJsonArray(carObj.optString("ExtInfos"));
            // Only the IsOwned entry sets the status. 0, 1 and 2 each get their own colour and
            // border, and other values or a missing entry show 未知. If several IsOwned entries
            // exist, the last one wins.
            task_history_going_txt.setTextColor(0xFF666666);
            // Colour, border and text are reset before the loop because rows are reused; without
            // this a recycled row would keep the status of the order it showed before.
            task_history_going_txt.setBackgroundResource(R.drawable.task_history_going_txt_gray_border);
            task_history_going_txt.setText("未知");
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject dataObj = dataArr.optJSONObject(i);
                if ("IsOwned".equals(dataObj.optString("Name"))){
                    if ("0".equals(dataObj.optString("Value"))){
                        task_history_going_txt.setTextColor(0xFF1EB4B4);
                        task_history_going_txt.setBackgroundResource(R.drawable.task_history_going_txt_green_border);
                        task_history_going_txt.setText("待成交");
                    }else if("1".equals(dataObj.optString("Value"))){
                        task_history_going_txt.setTextColor(0xFFE15F61);
                        task_history_going_txt.setBackgroundResource(R.drawable.task_history_going_txt_red_border);
                        task_history_going_txt.setText("已抢到");
                    }else if("2".equals(dataObj.optString("Value"))){
                        task_history_going_txt.setTextColor(0xFF666666);
                        task_history_going_txt.setBackgroundResource(R.drawable.task_history_going_txt_gray_border);
                        task_history_going_txt.setText("已被抢");
                    }else {
                        task_history_going_txt.setText("未知");
                    }
                }
            }


            // The row carries its order object so onClick can read it without a position.
            task_history_layout.setTag(carObj);
            task_history_layout.setOnClickListener(this);

            return view;
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.task_history_layout) {
                // Stores the tapped order in the shared field before branching, because task 1 and
                // its taskDone read it later. More than one address fetches the address list
                // first; otherwise the detail screen opens directly.
                addressCountObj = (JSONObject) v.getTag();
                if (addressCountObj.optInt("AddressCount")>1){
                    doTask(1);
                }else {
                    open(FreeOrderDT.class, 100,"QuoteT",addressCountObj);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page and session tracking, ended again in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
