/*
 * Shows the system message list in a pull-to-refresh ListView, fetched ten rows to a page and
 * bound by an inner JSON adapter. Requests go out through doTask or executeWeb with an index, and
 * each index is answered by the branch with the same index in taskDone: 0 loads a page, 1 marks
 * one message read, 3 marks all read, 4 deletes, 5 fetches the user's full info and 6 a truck. The
 * loadMore flag, set before each list request, decides in taskDoneData whether the reply replaces
 * or extends the rows. haveMore is recomputed there from the row count and gates the next
 * load-more. The activity's "all read" button is enabled or disabled from the loaded rows, and
 * systemFlag keeps that state for when the fragment starts again.
 */
package com.sp.here.t.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.DateUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.siji.SiJiAuthNewT;
import com.sp.here.t.siji.SiJiCarDetailT;
import com.sp.here.t.user.ActivePushHtml;
import com.sp.here.t.user.BasicsT;
import com.sp.here.t.user.MsgT;
import com.sp.here.util.BaseLazyFragment;
import com.sp.here.util.CustomDialog;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgSystemFragment extends BaseLazyFragment {

    private MsgAdapter msgAdapter;
    private TwinklingRefreshLayout msgRefresh;

    private ListView msgListView;
    /**
     * True when the last list reply suggests another page exists; onLoadMore refuses to request
     * while it is false.
     */
    private boolean haveMore;
    /**
     * Must be set before every index-0 request: false makes the reply replace the rows and request
     * page 1, true appends and requests the next page.
     */
    private boolean loadMore;

    private int page;


    // 全部已读
    private TextView yiduMsg;
    @Override
    public void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.msg_system_fragment);
        // The "all read" button belongs to the host activity's layout, not this fragment's view,
        // so it is looked up through getActivity().
        yiduMsg = (TextView)getActivity().findViewById(R.id.msg_yidu);
        msgRefresh = (TwinklingRefreshLayout) findViewById(R.id.msg_system_fragment_refresh);
        msgListView = (ListView) findViewById(R.id.msg_system_fragment_listview);

        ProgressLayout headerView = new ProgressLayout(getActivity());
        LoadingView footerView = new LoadingView(getActivity());
        msgRefresh.setHeaderView(headerView);
        msgRefresh.setBottomView(footerView);
        msgRefresh.setOverScrollRefreshShow(false);
        // A pull-down always restarts from page 1; with no network, the spinner is stopped at once
        // so it does not hang.
        msgRefresh.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                if(AndroidUtil.netOk(getActivity())){
                    loadMore = false;
                    executeWeb(0, null);
                }else{
                    refreshLayout.finishRefreshing();
                    toast(AppT.NET_WORK_UNABLE);
                }
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // When there is no more data, load-more is switched off here; refreshSystem and
                // taskDoneData switch it back on.
                if(haveMore && AndroidUtil.netOk(getActivity()) ){
                    loadMore = true;
                    executeWeb(0, null);
                }else{
                    refreshLayout.finishLoadmore();
                    if(!AndroidUtil.netOk(getActivity())){
                        ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
                    }else if(!haveMore){
                        ToastUtil.centerToast(getActivity(), "没有更多的数据了");
                        refreshLayout.setEnableLoadmore(false);
                    }
                }
            }
        });

        msgAdapter = new MsgAdapter(getActivity());
        msgListView.setAdapter(msgAdapter);
        // Loads the first page as soon as the view exists; loadMore is still false, so page 1 is
        // requested.
        doTask(0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MsgT) context).setMsgNotificationRefreshListener(mnrListener);
    }

    /**
     * Called by the activity to force a reload from page 1, re-enabling load-more first in case it
     * was turned off after the last page.
     */
    private MsgT.MsgNotificationRefreshListener mnrListener = new MsgT.MsgNotificationRefreshListener(){
        @Override
        public void refreshSystem() {
            loadMore = false;
            if(!haveMore){
                haveMore = true;
                msgRefresh.setEnableLoadmore(true);
            }
            doTask(0);

        }
    };


    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        if(yiduMsg.isClickable() && !systemFlag){
            yiduMsg.setClickable(false);
            yiduMsg.setTextColor(0xff999999);

        }else if(!yiduMsg.isClickable() && systemFlag ) {
            yiduMsg.setClickable(true);
            yiduMsg.setTextColor(0xffffffff);
        }
    }

    @Override
    public HttpResult doTask(int index, Object... objects) throws Exception {
        // Index 0 computes the page from the rows already shown: with 20 rows, load-more asks for
        // page 1 + 20/10 = 3, while a refresh always asks for page 1.
        if(index == 0){
            page = 1;
            if(loadMore){
                page =1+ msgAdapter.getCount()/ 10;
            }
            return HttpService.message(page,1);
        }else if(1 == index){
            return HttpService.setRead(messageId);
        }else if(3== index){
            return HttpService.setallisread(1);
        }else if(4 == index){
            return HttpService.deleteMessageByid(delId);
        }else if(5 == index){
            return HttpService.getFullInfo();
        }else if(6 == index){
            return HttpService.getTruck(carId);
        }
        return null;
    }

    private String messageId;


    private class MsgAdapter extends JsonArrayAdapter{
        public MsgAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every branch below resets colors, backgrounds and listeners
            // rather than relying on the recycled view's old state.
            if(convertView ==null){
                convertView = mInflater.inflate(R.layout.msg_cell,null);
            }
            TextView titleTV = ViewHolder.get(convertView, R.id.msg_title);
            TextView contentTV = ViewHolder.get(convertView, R.id.msg_content);
            TextView timeTV = ViewHolder.get(convertView, R.id.msg_time);
            ImageView readTV = ViewHolder.get(convertView, R.id.msg_read);
            RelativeLayout allLayout = ViewHolder.get(convertView, R.id.msg_layout);
            final JSONObject each = (JSONObject) getItem(position);
            // Read rows get grey title and the read icon, unread rows a darker title and the
            // unread icon.
            final boolean isRead = each.optBoolean("IsRead");
            if (isRead) {
                titleTV.setTextColor(0xff999999);
                allLayout.setBackgroundResource(R.color.bg_color);
                readTV.setBackgroundResource(R.drawable.yidu);
            } else {
                titleTV.setTextColor(0xff333333);
                allLayout.setBackgroundResource(R.color.layout_bg);
                readTV.setBackgroundResource(R.drawable.weidu);
            }

            titleTV.setText(each.optString("Title"));
            contentTV.setText(each.optString("Content"));
            timeTV.setText(DateUtil.formatShowDate(each.optString("CreateTime")));
            // The tag carries ContentUrl to the click handler, which reads it back as the web page
            // address for type 102.
            allLayout.setTag(each.optString("ContentUrl"));
            allLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url= (String) v.getTag();
                    // Remembers whether the tapped message was already read, so onActivityResult
                    // reloads the list only after opening an unread one.
                    isSysReadPage = isRead;
                    // Marking read is sent alongside the navigation below; its reply in taskDone
                    // reloads page 1 so the row shows as read.
                    if(!isRead){
                        messageId =each.optString("ID");
                        executeWeb(1, null);
                    }
                    if("100".equals(each.optString("Type"))){//更新信息
                        doTask(5);
                    }else if("101".equals(each.optString("Type"))){//车辆信息
                        // For type 101 the ContentUrl field holds the truck id, not a URL.
                        carId = each.optString("ContentUrl");
                        doTask(6);
                    }else if("102".equals(each.optString("Type"))){//网页信息
                        open(ActivePushHtml.class, 100,"Url",url);
                    }
                }
            });

            allLayout.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    // The id is stored in a field because the dialog's confirm handler runs later
                    // and doTask(4) reads delId then.
                    delId = each.optString("ID");
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            getActivity());
                    builder.setMessage("你确定要删除本条信息吗？");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    loadMore = false;
                                    doTask(4);
                                }
                            });

                    builder.setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                    // Returning true consumes the long press, so the row's click handler does not
                    // also fire.
                    return true;
                }
            });
            return convertView;
        }
    }

    private String carId;
    private String delId;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pages opened from here use request codes 100 and 300; either way the list reloads only
        // if the opened message had been unread.
        if (!isSysReadPage) {
            loadMore = false;
            doTask(0);
        }

    }

    private boolean systemFlag = false;
    private boolean isSysReadPage = true;
    /**
     * The first unread entry enables the "all read" button and returns. If every entry is read,
     * the last pass leaves it disabled. A null array leaves the button as it was.
     */
    private void initAllRead(JSONArray jsonArray) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!Boolean.valueOf(jsonArray.optJSONObject(i).optBoolean("IsRead"))) {
                    yiduMsg.setClickable(true);
                    yiduMsg.setTextColor(0xffffffff);
                    systemFlag = true;
                    return;
                } else {
                    yiduMsg.setClickable(false);
                    yiduMsg.setTextColor(0xff999999);
                    systemFlag = false;

                }
            }
        }

    }

    @Override
    public void taskDone(int index, HttpResult r) {
        // A null result means the request itself failed, so both spinners are stopped before the
        // generic error toast.
        if(r == null){
            if(msgRefresh != null){
                msgRefresh.finishRefreshing();
                msgRefresh.finishLoadmore();
            }
            toast(AppT.DEFAULT_HTTP_ERROR);
            return;
        }
        if(r.isSuccess()){
            if(index == 0){
                // taskDoneData must run before the button check, since the check reads the
                // adapter's rows after they are replaced or extended.
                JSONArray jsonArray = AppUtil.toJsonArray(r.payload.toString());
                taskDoneData(jsonArray);
                // An empty list leaves nothing to mark as read, so the button is disabled here.
                if(msgAdapter.getCount()>0)
                    initAllRead(msgAdapter.getDatas());

                else{
                    yiduMsg.setClickable(false);
                    yiduMsg.setTextColor(0xff999999);
                }
                if(page == 1 ){
                    // Only the first page is kept in App.gMsg.
                    App.gMsg = AppUtil.toJsonArray(r.payload.toString());
                }
            }else if(1 == index){
                loadMore = false;
                executeWeb(0, null);
            }else if(3 == index){
                doTask(0);
            }else if(4 == index){
                toast("删除成功");
                doTask(0);
            }else if(5 == index){
                // The full info is saved as the current user and then picks the next page:
                // AuditStatus 0 or 2 opens SiJiAuthNewT, 1 or 3 opens BasicsT, any other value
                // shows an error toast.
                JSONObject json=  AppUtil.toJsonObject((String) r.payload);
                App.setUserInfo(json.toString());

                int AuditStatus= json.optInt("AuditStatus");
                if(AuditStatus==0){
                    open(SiJiAuthNewT.class, 300, "tag", json.toString());
                }else if(1==AuditStatus){
                    open(BasicsT.class, 300, "tag", json.toString());
                }else if(2==AuditStatus){
                    open(SiJiAuthNewT.class, 300, "tag", json.toString());
                }else if(3==AuditStatus){
                    open(BasicsT.class, 300, "tag", json.toString());
                }else{
                    toast("数据出问题了请联系相关人员");
                }
            }else if(6 == index){
                // A blank payload means the server found no truck for the id, so the user is told
                // to delete the message.
                String k = r.payload.toString();
                if(StringUtils.isNotBlank(k))
                    open(SiJiCarDetailT.class, 300, "carDetail", k);
                else
                    toast("此车辆不存在请删除该消息");

            }

        }else{
            // A failed reply stops both spinners so a pull-down or load-more does not spin
            // forever.
            if(msgRefresh != null){
                msgRefresh.finishRefreshing();
                msgRefresh.finishLoadmore();
            }

            toast(r.returnMsg);
        }
    }

    private void taskDoneData(JSONArray jsonArray){
        // On refresh the reply replaces all rows; on load-more each object is appended to the
        // adapter's own array, which is why notifyDataSetChanged is needed after.
        if(!loadMore){
            msgAdapter.fillNewData(jsonArray);
            msgRefresh.finishRefreshing();
        }else{
            JSONArray gData = msgAdapter.getDatas();
            for (int i = 0; i < jsonArray.length() ; i++) {
                gData.put(jsonArray.optJSONObject(i));
            }
            msgAdapter.notifyDataSetChanged();
            msgRefresh.finishLoadmore();
        }

        // Load-more is re-enabled before haveMore is recomputed, so the next pull-up can decide
        // again from the new count.
        if(!haveMore){
            msgRefresh.setEnableLoadmore(true);
        }

        int count = msgAdapter.getCount();
        // A count that is a multiple of 10 is taken to mean the server may have more, so 0, 10 and
        // 20 all count as having more, unless a load-more just returned nothing. A final page of
        // exactly 10 therefore costs one extra request that returns nothing.
        haveMore = (count % 10) == 0 && (!loadMore || jsonArray.length() > 0);
        // Passes whether any rows exist, so an empty reply shows the empty state instead of the
        // list.
        showListContent(msgListView, count > 0);

    }
}
