/*
 * Lists the user's bound bank cards from getAccountBoundList plus a final "use a new card" row,
 * and returns the chosen card's ID and account number. The adapter checks the row whose ID matches
 * the ID passed in by the opener until the user taps a row; after that, check state comes from
 * bankMap, which the item click listener updates by position. Tapping the last row opens AddBankT
 * with request code 300, and whatever card that screen returns is passed straight back from
 * onActivityResult.
 */
package com.sp.here.t.wallt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.MyWallet;
import com.sp.here.t.BaseT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBankCard extends BaseT {
    @ViewInject(R.id.select_bank_card_pull_to_refresh_listview)
    private ListView mListView;
    private SelectBankCardAdapter sBCAdapter;
    /**
     * Account number of the last tapped row; while it is null, getView checks the row matching
     * bankId.
     */
    private String accountNoFlag;
    private String bankId;
    /**
     * Ensures the extra row is appended to only the first successful reply.
     */
    private boolean isFlag = true;
    /**
     * Position of the last tapped row, used as a bankMap key; it starts at -1, so the first tap's
     * unchecking step writes a key that no row reads.
     */
    private Integer accountNoInt = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_bank_card);
        bankId = getIntentString("BankWithdrawDepositT");
        mListView.setDivider(null);
        sBCAdapter = new SelectBankCardAdapter(this);
        mListView.setAdapter(sBCAdapter);
        executeWeb(0, null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items whose id is -1 are ignored.
                if (id == -1) {
                    return;
                }
                RadioButton radio = ViewHolder.get(view, R.id.select_bank_card_item_rb);
                TextView accountNo = ViewHolder.get(view, R.id.select_bank_card_item_bank_name_tv);
                String accountNoTxt = accountNo.getTag().toString();
                // The previous row is unchecked only when a different account is tapped; the new
                // position is then checked and the list redrawn.
                if (!accountNoTxt.equals(accountNoFlag)) {
                    sBCAdapter.getBankMap().put(accountNoInt, false);
                }

                accountNoFlag = accountNoTxt;
                // The id doubles as the map key, the same integers getView looks up by position.
                accountNoInt = (int) id;
                sBCAdapter.getBankMap().put(accountNoInt, true);
                sBCAdapter.notifyDataSetChanged();
                // the last row is the "use a new card" entry
                if (sBCAdapter.getLength() - 1 == id) {
                    open(AddBankT.class, 300, "MyWalletT", new MyWallet(4));
                    return;
                }
                // The radio's tag holds the card's ID and the name view's tag its full account
                // number, not the masked text shown on screen.
                MyWallet myWallet = new MyWallet(radio.getTag().toString(), accountNoTxt);
                back("SelectBankCard", myWallet);
            }
        });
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no data, for example when AddBankT closes without setting a result, this screen
        // stays open.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 300:
                MyWallet mw = (MyWallet) data.getSerializableExtra("AddBankT");
                back("SelectBankCard", mw);
                break;
        }
    }

    @Override
    public HttpResult doTask(int whichTask, Object... param) throws Exception {
        if (whichTask == 0) {
            return HttpService.getAccountBoundList();
        }
        return super.doTask(whichTask, param);
    }

    @Override
    public void taskDone(int whichTask, HttpResult result) {
        super.taskDone(whichTask, result);
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (whichTask == 0) {
                JSONArray arr = AppUtil.toJsonArray((String) result.payload);
                // append an empty entry for the "use a new card" row
                if (isFlag) {
                    // An empty object, so getItem at the last position still returns a JSONObject;
                    // getView labels that row by its position, not by its content.
                    arr.put(new JSONObject());
                    isFlag = false;
                }
                sBCAdapter.fillNewData(arr);
            }
        } else {
            toast(result.returnMsg);
        }
    }

    private class SelectBankCardAdapter extends JsonArrayAdapter {
        /**
         * Check state per row position. Each time a fresh row view is inflated, the map is rebuilt
         * with every position set to false.
         */
        private Map<Integer, Boolean> bankMap;

        public Map<Integer, Boolean> getBankMap() {
            return bankMap;
        }

        public SelectBankCardAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.select_bank_card_item, null);
                bankMap = new HashMap<Integer, Boolean>();
                if (getDatas() != null && getDatas().length() > 0) {
                    for (int i = 0; i < getDatas().length(); i++) {
                        bankMap.put(i, false);
                    }
                }
            }
            TextView bankName = ViewHolder.get(convertView, R.id.select_bank_card_item_bank_name_tv);
            RadioButton radio = ViewHolder.get(convertView, R.id.select_bank_card_item_rb);
            JSONObject jb = (JSONObject) getItem(position);
            if (getLength() - 1 == position) {
                bankName.setText("使用新卡提现");
            } else if (StringUtils.isNotBlank(jb.optString("AccountNo"))) {
                String accountNoTxt = jb.optString("AccountNo");
                // Only the last four characters are shown: "123456789" becomes "6789", displayed
                // as BankName(6789); four or fewer are shown whole.
                if (accountNoTxt.length() > 4) {
                    accountNoTxt = accountNoTxt.substring(accountNoTxt.length() - 4, accountNoTxt.length());
                    bankName.setText(String.format("%s(%s)", jb.optString("BankName"), accountNoTxt));
                } else {
                    bankName.setText(String.format("%s(%s)", jb.optString("BankName"), accountNoTxt));
                }
            } else {
                bankName.setText(jb.optString("BankName"));
            }
            // This pre-check applies only before the first tap; the empty last row has an empty
            // ID, so it matches only an empty bankId.
            if (bankId.equals(jb.optString("ID")) && accountNoFlag == null) {
                radio.setChecked(true);
            } else {
                radio.setChecked(bankMap.get(position));
            }
            bankName.setTag(jb.optString("AccountNo"));
            radio.setTag(jb.optString("ID"));
            return convertView;
        }
    }
}
