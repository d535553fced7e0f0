/*
 * Shows the bank names returned by betAccountBankName, each with a logo, and sends the tapped name
 * back as a plain string. The whole list comes in one request with no paging, so load-more is
 * switched off and pull-to-refresh simply repeats the request. Task 0 is the only task handled
 * here; taskDone replaces the adapter's rows on success and stops the refresh spinner on success,
 * failure and a missing result alike.
 */
package com.sp.here.t.wallt;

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
import com.android.util.JsonArrayAdapter;
import com.android.util.ToastUtil;
import com.android.util.ViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;
import com.sp.here.util.CommonRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBank extends BaseT {
    @ViewInject(R.id.select_bank_refreshlayout)
    private CommonRefreshLayout refreshLayout;
    @ViewInject(R.id.select_bank_listview)
    private ListView mListView;
    private SelectBankAdapter sBAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_bank);
        // The whole list arrives in one reply, so there is nothing to page.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {// 下拉刷新
                if (AndroidUtil.netOk(SelectBank.this)) {
                    // Refresh replays the same request; the reply replaces the list rather than
                    // adding to it.
                    executeWeb(0, null);
                } else {
                    refreshLayout.finishRefreshing();
                    ToastUtil.centerToast(SelectBank.this, AppT.NET_WORK_UNABLE);
                }
            }
        });

        mListView.setDivider(null);
        sBAdapter = new SelectBankAdapter(this);
        mListView.setAdapter(sBAdapter);
        // Initial load, the same request the refresh uses.
        executeWeb(0, null);

    }

    @Override
    @OnClick({R.id.back_img})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_img:
                goBack();
                break;
        }
    }

    @Override
    public HttpResult doTask(int whichTask, Object... param) throws Exception {
        if (whichTask == 0) {
            return HttpService.betAccountBankName();
        }

        return super.doTask(whichTask, param);
    }

    @Override
    public void taskDone(int whichTask, HttpResult result) {
        super.taskDone(whichTask, result);
        // No reply: the spinner stops and the generic error is shown, while the rows already on
        // screen are kept.
        if (result == null) {
            if (refreshLayout != null) {
                refreshLayout.finishRefreshing();
            }
            toast(DEFAULT_HTTP_ERROR);
        } else {
            if (result.isSuccess()) {
                if (whichTask == 0) {
                    JSONArray arr = AppUtil.toJsonArray((String) result.payload);

                    sBAdapter.fillNewData(arr);
                    // An empty reply leaves zero rows, so showListContent gets false.
                    int count = sBAdapter.getCount();
                    showListContent(mListView, count > 0 ? true : false);

                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                }
            } else {
                // A server failure keeps the current rows and shows the server's message.
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshing();
                }
                toast(result.returnMsg);
            }
        }
    }

    /**
     * Each row pairs a bank name with a logo and carries the name as the tag of its tappable
     * layout.
     */
    private class SelectBankAdapter extends JsonArrayAdapter implements View.OnClickListener {

        public SelectBankAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.select_bank_cell, null);
            }
            // Row views are recycled through convertView, so every branch below sets an image;
            // without the final else a row could keep the logo of a bank shown in it before.
            ImageView photoImg = ViewHolder.get(convertView, R.id.select_bank_photo_img);
            TextView nameTv = ViewHolder.get(convertView, R.id.select_bank_name_tv);
            LinearLayout layout = ViewHolder.get(convertView, R.id.select_bank_cell_layout);

            JSONObject jb = (JSONObject) getItem(position);

            nameTv.setText(jb.optString("BankName"));
            // The logo is picked by exact string match on BankName, and several spellings of one
            // bank, such as full and short forms, map to the same image. A name that matches none,
            // including the empty string optString gives for a missing key, falls through to the
            // default icon.
            if (jb.optString("BankName").equals("农业银行") || jb.optString("BankName").equals("中国农业银行")) {
                photoImg.setImageResource(R.drawable.nongye_ban);
            } else if (jb.optString("BankName").equals("工商银行") || jb.optString("BankName").equals("中国工商银行")) {
                photoImg.setImageResource(R.drawable.gongshang_bank);
            } else if (jb.optString("BankName").equals("建设银行") || jb.optString("BankName").equals("中国建设银行")) {
                photoImg.setImageResource(R.drawable.jianshe_bank);
            } else if (jb.optString("BankName").equals("中国邮政储蓄银行") || jb.optString("BankName").equals("邮政储蓄")
                    || jb.optString("BankName").equals("邮政储蓄银行")) {
                photoImg.setImageResource(R.drawable.youzheng_bank);
            } else if (jb.optString("BankName").equals("招商银行")) {
                photoImg.setImageResource(R.drawable.zhaoshang_bank);
            } else if (jb.optString("BankName").equals("中国银行")) {
                photoImg.setImageResource(R.drawable.zhongguo_bank);
            } else if (jb.optString("BankName").equals("平安银行")) {
                photoImg.setImageResource(R.drawable.pingan_bank);
            } else if (jb.optString("BankName").equals("交通银行")) {
                photoImg.setImageResource(R.drawable.jiaotong_bank);
            } else if (jb.optString("BankName").equals("中信银行")) {
                photoImg.setImageResource(R.drawable.zhongxin_bank);
            } else if (jb.optString("BankName").equals("兴业银行")) {
                photoImg.setImageResource(R.drawable.xingye_bank);
            } else if (jb.optString("BankName").equals("光大银行")) {
                photoImg.setImageResource(R.drawable.guangda_bank);
            } else if (jb.optString("BankName").equals("民生银行")) {
                photoImg.setImageResource(R.drawable.minsheng_bank);
            } else if (jb.optString("BankName").equals("北京银行")) {
                photoImg.setImageResource(R.drawable.beijing_bank);
            } else if (jb.optString("BankName").equals("广发银行")) {
                photoImg.setImageResource(R.drawable.guangfa_bank);
            } else if (jb.optString("BankName").equals("南京银行")) {
                photoImg.setImageResource(R.drawable.nanjing_bank);
            } else if (jb.optString("BankName").equals("江苏银行")) {
                photoImg.setImageResource(R.drawable.jiangsu_bank);
            } else if (jb.optString("BankName").equals("上海银行")) {
                photoImg.setImageResource(R.drawable.shanghai_bank);
            } else if (jb.optString("BankName").equals("浦发银行")) {
                photoImg.setImageResource(R.drawable.pufa_bank);
            } else {
                photoImg.setImageResource(R.drawable.bank_default);
            }
            // The tag holds the name string that onClick casts back and returns; the row layout,
            // not the image or the text, takes the tap.
            layout.setTag(jb.optString("BankName"));
            layout.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_bank_cell_layout:
                    String bankName = (String) v.getTag();
                    // The result is just the name, with no code, under this screen's key.
                    back("SelectBank", bankName);
                    break;
            }
        }
    }
}
