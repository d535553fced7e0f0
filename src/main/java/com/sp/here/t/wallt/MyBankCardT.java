/*
 * Shows the user's bound bank cards in a pull-to-refresh list and lets them enter an unbind mode,
 * pick one card with a radio button and unbind it after a withdrawal-password step. Task type 2
 * loads the list, 0 checks whether a withdrawal password exists and 1 unbinds the selected card,
 * with each outcome handled in taskDone by type. Screens opened for a result come back to
 * onActivityResult under request codes 100 (card added), 200 (password screen for unbinding) and
 * 300 (password newly set). The selection is shared between the click listener, the adapter's
 * bankMap and the accountNoFlag and accountNoInt fields, which must be reset together whenever the
 * list is reloaded or the mode is left.
 */
package com.sp.here.t.wallt;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.MyWallet;
import com.sp.here.t.BaseT;
import com.sp.here.util.CommonRefreshLayout;
import com.sp.here.util.CustomNotDismissDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的银行卡
 *
 */
public class MyBankCardT extends BaseT {
    private final String TAG="我的银行卡页面";
    @ViewInject(R.id.my_bank_refreshlayout)private CommonRefreshLayout refreshLayout;
    @ViewInject(R.id.my_bank_listview)private ListView mListView;
    @ViewInject(R.id.my_bank_card_title)private TextView bankCardTitle;
    /**
     * Parsed intent payload; in the shown code it only acts as a gate that lets onCreate continue.
     */
    private JSONObject data;
    /**
     * AccountNo of the selected card, taken from the radio button tag; null or blank means nothing
     * is selected and blocks deletion.
     */
    private String accountNoFlag;
    /**
     * List index of the selected card, used as the bankMap key; -1 means no selection.
     */
    private Integer accountNoInt=-1;
    private MyBankCardAdapter mBCAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bank_card_list);
        // Without a parseable payload under this key the method stops here, so the list, refresh
        // and click listeners are never set up.
        data=AppUtil.toJsonObject(this.getIntentString("MyWalletT"));
        if(data==null){
            return;
        }
        // Only pull-down refresh is offered; the whole list is fetched in one request, so there is
        // nothing to page.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                if(AndroidUtil.netOk(MyBankCardT.this)){
                    MyBankCardT.this.executeWeb(2, null);
                }else{
                    // When offline the spinner is stopped at once, since no request will reach
                    // taskDone to stop it.
                    refreshLayout.finishRefreshing();
                    ToastUtil.centerToast(MyBankCardT.this, AppT.NET_WORK_UNABLE);
                }
            }
        });
        mListView.setDivider(null);
        mBCAdapter= new MyBankCardAdapter(this);
        mListView.setAdapter(mBCAdapter);
        doTask(2);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps only change the selection in unbind mode (bankFlag true), so in normal mode
                // rows do nothing.
                if(id!=-1 && mBCAdapter.bankFlag){
                    RadioButton mRadioButton=ViewHolder.get(view, R.id.my_bank_card_bank_rb);
                    String numberString=mRadioButton.getTag().toString();
                    // Only one card may be checked: picking a different card clears the old index
                    // first. For example, with index 1 selected, tapping index 3 sets
                    // bankMap[1]=false and bankMap[3]=true. Re-tapping the same card keeps it
                    // checked. On the first pick accountNoInt is still -1, so the clear writes a
                    // -1 key that getView never reads.
                    if(!numberString.equals(accountNoFlag)){
                        mBCAdapter.getBankMap().put(accountNoInt,false);
                    }
                    accountNoFlag=numberString;
                    // The item id becomes the bankMap key, which getView looks up by position.
                    accountNoInt=(int)id;
                    mBCAdapter.getBankMap().put(accountNoInt,true);
                    mBCAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * 显示的是--添加银行卡
     */
    private void shouAddBandButton(){
        // Returns the header to normal mode: add-card row shown, bottom delete/cancel bar hidden,
        // radio buttons hidden via setFlag(false).
        bankCardTitle.setText("我的银行卡");
        mBCAdapter.setFlag(false);
        showViewById(R.id.my_bank_card_unbundling_bank);
        hideViewId(R.id.my_bank_bottom_layout, true);
        showViewById(R.id.my_bank_card_save_layout);
    }

    @Override
    @OnClick({R.id.my_bank_card_save_layout,R.id.back_img,R.id.my_bank_car_delete_btn,R.id.my_bank_car_cancel_btn,R.id.my_bank_card_unbundling_bank})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back_img:
                this.goBack();
                break;
            case R.id.my_bank_card_save_layout:
                //添加银行卡
                this.open(AddBankT.class, 100, "MyWalletT", new MyWallet(3));
                break;
            case R.id.my_bank_car_delete_btn:
                //我的银行卡删除
                if(StringUtils.isBlank(accountNoFlag)){
                    toast("请选择一张银行卡");
                    return;
                }
                // A value of 0 from App means the password state is unknown locally, so the server
                // is asked first (task 0). Otherwise the password screen opens directly with the
                // selected AccountNo.
                if(App.getCheckThePassWord()==0){
                    this.doTask(0);
                }else{
                    open(UpdateWithdrawalPasswordT.class,200,"WithdrawalPasswordManagementT_MyWallet",new MyWallet(2,accountNoFlag));
                }
                break;
            case R.id.my_bank_car_cancel_btn:
                //我的银行卡取消
                bankCardTitle.setText("我的银行卡");
                showViewById(R.id.my_bank_card_save_layout);
                showViewById(R.id.my_bank_card_unbundling_bank);
                hideViewId(R.id.my_bank_bottom_layout, true);
                mBCAdapter.bankFlag=false;
                // The checked flag is cleared before notifyDataSetChanged so the redraw shows no
                // selection when unbind mode is entered again.
                mBCAdapter.getBankMap().put(accountNoInt,false);
                mBCAdapter.notifyDataSetChanged();
                if(accountNoFlag!=null){
                    accountNoFlag=null;
                }
                break;
            case R.id.my_bank_card_unbundling_bank:
                //我的银行卡解绑银行卡
                bankCardTitle.setText("解绑银行卡");
                // Switches to unbind mode: hides the add row and unbind entry, shows the
                // delete/cancel bar and makes the radio buttons visible.
                hideViewId(R.id.my_bank_card_save_layout, true);
                showViewById(R.id.my_bank_bottom_layout);
                hideViewId(R.id.my_bank_card_unbundling_bank, true);
                mBCAdapter.setFlag(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result carries no intent, so nothing is refreshed in that case.
        if(data==null){
            return;
        }
        switch (requestCode){
            case 100 :
                MyWallet mWallet=(MyWallet)data.getSerializableExtra("AddBankT_Data");
                //添加银行卡成功
                hideViewId(R.id.my_bank_card_no_data_tv, true);
                showViewById(R.id.my_bank_card_unbundling_bank);
                this.doTask(2);//调用刷新
                break;
            case 200 :
                // After the password screen for unbinding returns, the old selection is cleared
                // and the screen goes back to normal mode before the list is reloaded, because the
                // reload rebuilds bankMap by index.
                mBCAdapter.getBankMap().put(accountNoInt,false);
                accountNoFlag=null;
                accountNoInt=-1;
                mBCAdapter.notifyDataSetChanged();
                //刷新
                shouAddBandButton();
                doTask(2);
                break;
            case 300 :
                // A password was just set from the dialog opened on task 0 failure, so unbinding
                // goes ahead directly with the still-selected accountNoFlag.
                this.doTask(1);
                break;
        }
    }

    @Override
    public HttpResult doTask(int taskType, Object... params) throws Exception {
        // Runs the request for each task type and returns its HttpResult. Unknown types fall
        // through to BaseT.
        if (taskType == 0) {
            return HttpService.getThePassWord();
        }
        if (taskType == 1) {
            //解绑银行卡
            return  HttpService.removeBoundByCUPNo(accountNoFlag);
        }
        if (taskType == 2) {
            //银行卡列表获取
            return  HttpService.getAccountBoundList();
        }
        return super.doTask(taskType, params);
    }


    @Override
    public void taskDone(int taskType, HttpResult result) {
        super.taskDone(taskType, result);
        if(result.isSuccess()){
            if(taskType==0){
                // 是否设置了提现密码
                open(UpdateWithdrawalPasswordT.class,200,"WithdrawalPasswordManagementT_MyWallet",new MyWallet(2,accountNoFlag));
            }else if(taskType==1){
                //解绑成功
                toast("银行卡解绑成功", 2500);
                // After a successful unbind, the screen returns to normal mode, the selection is
                // cleared and the list is fetched again.
                bankCardTitle.setText("我的银行卡");
                hideViewId(R.id.my_bank_bottom_layout,true);
                showViewById(R.id.my_bank_card_save_layout);
                mBCAdapter.setFlag(false);
                accountNoFlag=null;
                accountNoInt=-1;
                doTask(2);
            }else if(taskType==2){
                //更新数据
                JSONArray arr=AppUtil.toJsonArray((String) result.payload);
                mBCAdapter.fillNewDataRefresh(arr);
                // An empty list hides the unbind entry, since there is nothing to select, and
                // shows the no-data text instead.
                if(arr.length()<1){
                    hideViewId(R.id.my_bank_card_unbundling_bank, true);
                    showViewById(R.id.my_bank_card_no_data_tv);
                }else{
                    showViewById(R.id.my_bank_card_unbundling_bank);
                    hideViewId(R.id.my_bank_card_no_data_tv, true);
                }
                // Stops the pull spinner for both pull-triggered and programmatic loads.
                if(refreshLayout!=null){
                    refreshLayout.finishRefreshing();
                }
            }
        }else{
            // Return code 120 on the password check means no withdrawal password is set. The
            // dialog leads to the set-password screen under request code 300, which then triggers
            // the unbind.
            if(taskType==0 && result.returnCode==120){
                CustomNotDismissDialog.Builder notDismissBuilder = new CustomNotDismissDialog.Builder(this);
                notDismissBuilder.setTitle("温馨提示");
                notDismissBuilder.setMessage("您的密码还未设置,请您去设置");
                notDismissBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MyWallet mWallet=new MyWallet(1);
                        open(SetWithdrawalPasswordT.class,300,"setPasswordTag",mWallet);
                    }
                });
                notDismissBuilder.createTwoLinesContent().show();
            }else if(taskType==1 && result.returnCode==120){
                toast("银行卡解绑失败,请重新输入提现密码", 2500);
            }else{
                // Any other failure stops the spinner, in case it came from a list load, and shows
                // the server's message.
                if(refreshLayout!=null){
                    refreshLayout.finishRefreshing();
                }
                toast(result.returnMsg);
            }
        }
    }

    /**
     * Renders one row per card and holds the per-index checked state plus the unbind-mode flag
     * that controls radio visibility.
     */
    private class MyBankCardAdapter extends JsonArrayAdapter{
        /**
         * Index-to-checked map, rebuilt on every refill; null until the first load.
         */
        private Map<Integer,Boolean> bankMap;
        private boolean bankFlag=false;

        public MyBankCardAdapter(Activity context) {
            super(context);
        }

        public Map<Integer, Boolean> getBankMap() {
            return bankMap;
        }

        /**
         * Creates a fresh map with one false entry per index before filling data, so old
         * selections never carry over. A null or empty array leaves the map empty.
         */
        public void fillNewDataRefresh(JSONArray array){
            bankMap=new HashMap<Integer,Boolean>();
            if(array!=null && array.length()>0){
                for (int i = 0; i <array.length() ; i++) {
                    bankMap.put(i,false);
                }
            }
            this.fillNewData(array);
        }

        /**
         * Redraws all rows so the radio buttons appear or disappear at once.
         */
        private void setFlag(boolean flag){
            this.bankFlag=flag;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView=mInflater.inflate(R.layout.my_bank_card_item, null);
            }
            LinearLayout mLayout=ViewHolder.get(convertView, R.id.my_bank_card_item_layout);
            RadioButton mRadioButton=ViewHolder.get(convertView, R.id.my_bank_card_bank_rb);
            ImageView photoImg=ViewHolder.get(convertView,R.id.select_bank_photo_img);
            TextView nameTv=ViewHolder.get(convertView, R.id.my_bank_card_name_tv);
            TextView numberTv=ViewHolder.get(convertView, R.id.my_bank_card_number_tv);
            JSONObject obj=(JSONObject)this.getItem(position);
            // Radio buttons exist only in unbind mode; rows are recycled, so visibility is set on
            // every bind.
            if(bankFlag){
                mRadioButton.setVisibility(View.VISIBLE);
            }else{
                mRadioButton.setVisibility(View.GONE);
            }
            nameTv.setText(obj.optString("BankName"));
            String bankNumber=obj.optString("AccountNo");
            // Only the last four digits are shown. For example, "6222020200112233" (length 16)
            // gives substring(12, 16) = "2233". Four digits or fewer are shown whole.
            if(bankNumber.length()>4){
                numberTv.setText(bankNumber.substring(bankNumber.length()-4, bankNumber.length()));
            }else{
                numberTv.setText(bankNumber);
            }
            // The full AccountNo on the tag is what the click listener reads as the selected card.
            mRadioButton.setTag(obj.optString("AccountNo"));

            // The logo is picked by exact bank name, accepting both short and full forms for some
            // banks; any other name gets the default logo.
            if(obj.optString("BankName").equals("农业银行") || obj.optString("BankName").equals("中国农业银行")) {
                photoImg.setImageResource(R.drawable.nongye_ban);
            }else if(obj.optString("BankName").equals("工商银行")||obj.optString("BankName").equals("中国工商银行")){
                photoImg.setImageResource(R.drawable.gongshang_bank);
            }else if(obj.optString("BankName").equals("建设银行")||obj.optString("BankName").equals("中国建设银行")){
                photoImg.setImageResource(R.drawable.jianshe_bank);
            }else if(obj.optString("BankName").equals("中国邮政储蓄银行")||obj.optString("BankName").equals("邮政储蓄")||obj.optString("BankName").equals("邮政储蓄银行")){
                photoImg.setImageResource(R.drawable.youzheng_bank);
            }else if(obj.optString("BankName").equals("招商银行")){
                photoImg.setImageResource(R.drawable.zhaoshang_bank);
            }else if(obj.optString("BankName").equals("中国银行")){
                photoImg.setImageResource(R.drawable.zhongguo_bank);
            }else if(obj.optString("BankName").equals("平安银行")){
                photoImg.setImageResource(R.drawable.pingan_bank);
            }else if(obj.optString("BankName").equals("交通银行")){
                photoImg.setImageResource(R.drawable.jiaotong_bank);
            }else if(obj.optString("BankName").equals("中信银行")){
                photoImg.setImageResource(R.drawable.zhongxin_bank);
            }else if(obj.optString("BankName").equals("兴业银行")){
                photoImg.setImageResource(R.drawable.xingye_bank);
            }else if(obj.optString("BankName").equals("光大银行")){
                photoImg.setImageResource(R.drawable.guangda_bank);
            }else if(obj.optString("BankName").equals("民生银行")){
                photoImg.setImageResource(R.drawable.minsheng_bank);
            }else if(obj.optString("BankName").equals("北京银行")){
                photoImg.setImageResource(R.drawable.beijing_bank);
            }else if(obj.optString("BankName").equals("广发银行")){
                photoImg.setImageResource(R.drawable.guangfa_bank);
            }else if(obj.optString("BankName").equals("南京银行")){
                photoImg.setImageResource(R.drawable.nanjing_bank);
            }else if(obj.optString("BankName").equals("江苏银行")){
                photoImg.setImageResource(R.drawable.jiangsu_bank);
            }else if(obj.optString("BankName").equals("上海银行")){
                photoImg.setImageResource(R.drawable.shanghai_bank);
            }else if(obj.optString("BankName").equals("浦发银行")){
                photoImg.setImageResource(R.drawable.pufa_bank);
            }else{
                photoImg.setImageResource(R.drawable.bank_default);
            }
            mLayout.setTag(obj.optString("AccountNo"));
            // The checked state is only applied once a non-empty list has filled the map.
            if(bankMap!=null && bankMap.size()>0){
                mRadioButton.setChecked(bankMap.get(position));
            }
            return convertView;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired here and in onPause under the same TAG, so the page's time
        // is counted while it is in the foreground.
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
