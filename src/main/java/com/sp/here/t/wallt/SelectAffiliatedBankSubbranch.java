/*
 * Lists the subbranches for the bank and city passed in as a BankMode, fetched 20 rows at a time,
 * and returns the chosen one to the caller. onCreate fills the header, wires the pull-to-refresh,
 * load-more and search-box listeners, then asks for the first page. Every path calls executeWeb
 * with task 0, which doTask answers with a getAccountBankCode call and whose reply taskDone routes
 * into the adapter. The fields loadMore and haveMore carry state between these calls: loadMore
 * must be set before each request because doTask reads it to pick the page, and haveMore is
 * refreshed from each reply. A name typed into the search box can also be returned directly.
 */
package com.sp.here.t.wallt;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.android.widget.ClearEditText;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.BankMode;
import com.sp.here.t.BaseT;
import com.sp.here.util.CommonRefreshLayout;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectAffiliatedBankSubbranch extends BaseT {

    /**
     * Bank name and city from the caller; every request reuses both, so they stay fixed for the
     * life of the screen.
     */
    private BankMode bm;
    @ViewInject(R.id.select_affiliaend_bank_subbranch_refreshlayout)
    private CommonRefreshLayout refreshLayout;
    @ViewInject(R.id.select_affiliaend_bank_subbranch_name_tv)
    private TextView bankNameTv;
    @ViewInject(R.id.select_affiliaend_bank_subbranch_city_tv)
    private TextView cityTv;
    @ViewInject(R.id.select_affiliaend_bank_subbranch_search_et)
    private ClearEditText searchEt;
    @ViewInject(R.id.select_affiliaend_bank_subbranch_listview)
    private ListView mListView;
    private SearchAdapter searchAdapter;
    /**
     * Set after each response: stays true only while the last page returned held a full page size
     * of 20 rows.
     */
    private boolean haveMore;// 是否有更多的数据
    /**
     * Set right before each request: true makes doTask ask for the next page and taskDoneData
     * append it, false restarts at page 1 and replaces the list.
     */
    private boolean loadMore;// 是否加载更多
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_affiliatend_bank_subbranch);
        bm = (BankMode) getIntent().getSerializableExtra("AddBankT");
        // Without the extra the screen stays blank: no listeners are attached and no request is
        // sent, since the request needs this object's name and city.
        if (bm == null) {
            return;
        }
        bankNameTv.setText(bm.getBankName());
        cityTv.setText(bm.getBankCity());

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {// 下拉刷新
                if (AndroidUtil.netOk(SelectAffiliatedBankSubbranch.this)) {
                    // Refresh always reloads from page 1 and replaces the list.
                    loadMore = false;
                    executeWeb(0, null);
                } else {
                    refreshLayout.finishRefreshing();
                    ToastUtil.centerToast(SelectAffiliatedBankSubbranch.this, AppT.NET_WORK_UNABLE);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) { // 底部加载更多
                // Asks for more only when the last page was full; otherwise the spinner is stopped
                // here, because no reply will arrive to stop it.
                if (haveMore && AndroidUtil.netOk(SelectAffiliatedBankSubbranch.this)) {
                    loadMore = true;
                    executeWeb(0, null);
                } else {
                    refreshLayout.finishLoadmore();
                    if (!AndroidUtil.netOk(SelectAffiliatedBankSubbranch.this)) {
                        ToastUtil.centerToast(SelectAffiliatedBankSubbranch.this, AppT.NET_WORK_UNABLE);
                    } else if (!haveMore) {
                        ToastUtil.centerToast(SelectAffiliatedBankSubbranch.this, "没有更多的数据了");
                        // Turned back on in taskDoneData by the next reply, for example after a
                        // refresh or a new search.
                        refreshLayout.setEnableLoadmore(false);
                    }
                }
            }
        });

        mListView.setDivider(null);
        searchAdapter = new SearchAdapter(this);
        mListView.setAdapter(searchAdapter);
        executeWeb(0, null);

        searchEt.addTextChangedListener(new TextChange());
    }

    /**
     * Every edit of the search box, including clearing it, refetches page 1 filtered by the
     * current text and replaces the list.
     */
    class TextChange implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            loadMore = false;
            executeWeb(0, null);
        }
    }

    @Override
    @OnClick({R.id.back_img, R.id.search_confirm_txt})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;

            case R.id.search_confirm_txt:
                // A blank box shows a prompt; otherwise the typed text itself is returned as the
                // subbranch name, with code "0" instead of a code from the server list.
                if (StringUtils.isBlank(clearEtTxt(searchEt))) {
                    toast("请输入支行");
                    return;
                }
                BankMode bankMode = new BankMode();
                bankMode.setBankName(clearEtTxt(searchEt));
                bankMode.setBankCode("0");
                back("SelectAffiliatedBankSubbranch", bankMode);
                break;
        }
    }

    @Override
    public HttpResult doTask(int whichTask, Object... param) throws Exception {
        if (whichTask == 0) {
            taskRunning = true;

            page = 1;
            if (loadMore) {
                // The next page is derived from the rows already shown: with 40 rows, 40 / 20 + 1
                // = 3. This holds only while every earlier page was a full 20, which onLoadMore
                // ensures by requesting only when haveMore is true.
                page = (searchAdapter.getCount() / 20) + 1;
            }

            // The search text is read here, so a reply reflects the box as it was when the request
            // started.
            return HttpService.getAccountBankCode(page, bm.getBankName(), bm.getBankCity(), clearEtTxt(searchEt));
        }

        return super.doTask(whichTask, param);
    }

    @Override
    public void taskDone(int whichTask, HttpResult result) {
        super.taskDone(whichTask, result);
        // No result at all: both spinners are stopped, since either kind of request may be
        // pending, and the generic error is shown.
        if (result == null) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
            toast(DEFAULT_HTTP_ERROR);
        } else {
            if (result.isSuccess()) {
                if (whichTask == 0) {
                    taskDoneData(AppUtil.toJsonArray((String) result.payload));
                }
            } else {
                // A failure with no message is treated as an empty result: the list is cleared and
                // showListContent gets false instead of a toast.
                if (StringUtils.isBlank(result.returnMsg)) {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    searchAdapter.fillNewData(new JSONArray());
                    showListContent(mListView, false);
                    return;
                }
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
                toast(result.returnMsg);
            }
        }
    }

    /**
     * Merges one page into the list: replaces it on a refresh or search, appends on load-more,
     * then stops the matching spinner.
     */
    private void taskDoneData(JSONArray datas) {
        if (!loadMore) {
            searchAdapter.fillNewData(datas);
            refreshLayout.finishRefreshing();
        } else {
            JSONArray arr = searchAdapter.getDatas();
            for (int i = 0; i < datas.length(); i++) {
                arr.put(datas.optJSONObject(i));
            }
            searchAdapter.notifyDataSetChanged();
            refreshLayout.finishLoadmore();
        }
        // Reads haveMore before it is updated below, so load-more that onLoadMore switched off
        // after a short page is switched back on by this reply.
        if (!haveMore) {
            refreshLayout.setEnableLoadmore(true);
        }
        int count = searchAdapter.getCount();
        // A full page of 20 rows gives true; a short or empty page gives false.
        haveMore = datas.length() == 20;
        // Uses the whole list's count, not just this page, so an empty load-more page still leaves
        // the list shown.
        showListContent(mListView, count > 0);
    }

    /**
     * Each row shows a subbranch's BankName, and the row's JSON object is kept as the text view's
     * tag so a tap can return both its name and its code.
     */
    private class SearchAdapter extends JsonArrayAdapter implements View.OnClickListener {

        public SearchAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.filtrate_pop_item, null);
            }
            TextView titleTv = ViewHolder.get(convertView, R.id.filtrate_pop_content_txt);
            JSONObject jb = (JSONObject) getItem(position);
            titleTv.setText(jb.optString("BankName"));
            titleTv.setTag(jb);
            titleTv.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filtrate_pop_content_txt:
                    JSONObject object = (JSONObject) v.getTag();
                    BankMode bankMode = new BankMode();
                    bankMode.setBankName(object.optString("BankName"));
                    bankMode.setBankCode(object.optString("BankCode"));
                    // Sends the tapped row's name and BankCode back through back() under this
                    // screen's key.
                    back("SelectAffiliatedBankSubbranch", bankMode);
                    break;
            }
        }
    }
}
