/*
 * Drives a "my" user-center fragment that shows the cached user profile, an honesty-deposit
 * (诚信保证金) status line with one action button, and a five-cell grid that opens wallet, profile,
 * settings, notifications and sharing screens. doTask maps numeric task ids to HttpService calls,
 * and taskDone reacts to results under the same ids, storing profile JSON through App.setUserInfo
 * and redrawing through initDatas. The deposit button chains tasks: 404 reads the deposit detail,
 * then BondStatus picks 400 (request a refund) or 401 (cancel a refund). The static msgFlag,
 * computed from App.gMsg, drives the unread badge on the notification cell, and a push Handler is
 * registered only between resume and pause.
 */
package com.sp.here.t;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.AppCc;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.core.JPushHandler;
import com.sp.here.http.HttpResult;
import com.sp.here.t.rn.ReactNativeActivity;
import com.sp.here.t.siji.SiJiAuthNewT;
import com.sp.here.t.user.BasicsT;
import com.sp.here.t.user.GasStationT;
import com.sp.here.t.user.LoginT;
import com.sp.here.t.user.LogisticsT;
import com.sp.here.t.user.MsgT;
import com.sp.here.t.user.RechargeHonestyMoney;
import com.sp.here.t.user.SettingT;
import com.sp.here.t.user.ShareT;
import com.sp.here.t.user.VehicleRepairT;
import com.sp.here.t.user.WeatherT;
import com.sp.here.t.wallt.MyWalletT;
import com.sp.here.util.BaseLazyFragment;
import com.sp.here.util.CustomDialog;
import com.sp.here.util.MyGridView;
import com.sp.here.util.MyRatingBar;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 类说明：我的
 */
public class UserT extends BaseLazyFragment implements View.OnClickListener {
    private ScrollView sv;
    private ImageView avatarImg;
    private TextView rechargeHonestyMoneyTv, honestyMoneyTv;
    /**
     * Last profile JSON. It stays null until initDatas finds cached info, and the click handlers
     * refuse to act while it is null.
     */
    private JSONObject datas;
    private com.sp.here.util.MyGridView gridview;
    private MyGridAdapter myGridAdapter;
    /**
     * Screen width in pixels, read once in onCreateViewLazy. Each grid cell is made width / 3
     * tall, so a 1080-pixel-wide screen gives 360-pixel cells.
     */
    private int width;
    /**
     * Request code for the system overlay-permission screen. onActivityResult checks it before the
     * other codes (300, 400, 500, 501) that open uses.
     */
    private final int OVERLAY_PERMISSION_REQ_CODE = 1;
    /**
     * Page name passed to both MobclickAgent.onPageStart and onPageEnd, so the start and end of a
     * visit are recorded under one name.
     */
    private final String TAG = "我的页面";
    /**
     * True when at least one entry in App.gMsg has IsRead false. It is static, so the value
     * outlives this fragment instance, and the grid adapter reads it to show the badge on the 通知
     * cell.
     */
    public static boolean msgFlag;
    /**
     * Read-only star display, filled from CommemtLevel in initDatas.
     */
    private MyRatingBar startTv;

    /**
     * Binds views and click listeners, builds the grid, then draws whatever profile JSON is
     * already cached. Task 303 is requested later, in onFragmentStartLazy.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.user_center);
        sv = (ScrollView) findViewById(R.id.user_center_sv);
        avatarImg = (ImageView) findViewById(R.id.user_avatar_img);
        startTv = (MyRatingBar) findViewById(R.id.user_start_tv);
        rechargeHonestyMoneyTv = (TextView) findViewById(R.id.user_recharge_honesty_money_tv);
        honestyMoneyTv = (TextView) findViewById(R.id.user_honesty_money_tv);
        findViewById(R.id.user_avatar_img).setOnClickListener(this);
        findViewById(R.id.user_recharge_honesty_money_tv).setOnClickListener(this);
        // Starts the scroll view at its top.
        sv.smoothScrollTo(0, 0);

        gridview = (com.sp.here.util.MyGridView) findViewById(R.id.myGridview);
        myGridAdapter = new MyGridAdapter(getContext());
        gridview.setAdapter(myGridAdapter);
        // The width is stored before the grid lays out any cell, because getView sizes each cell
        // from it.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        // Fixes the grid at 400 pixels tall and full parent width, however many rows the five
        // cells take.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 400); //（width,height）创建一个线性布局的参数对象，这里的设置相当于在xml文件里给控件设置的宽高
        gridview.setLayoutParams(linearParams);
        // Draws from App.getUserInfo, so a previously stored profile shows without waiting for the
        // network.
        initDatas();
    }


    /**
     * Runs the network call for a task id and returns its HttpResult. Ids 303 and 304 both fetch
     * full user info and differ only in how taskDone uses the result; 403 and 404 both fetch the
     * deposit detail in the same way. Unknown ids go to the base class.
     */
    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        if (taskId == 303) {
            return HttpService.getFullInfo();
        } else if (taskId == 304) {
            return HttpService.getFullInfo();
        } else if (taskId == 306) {
            return HttpService.getUserLineList();
        } else if (taskId == 307) {
            return HttpService.message(1, 0);
        } else if (taskId == 400) {
            return HttpService.boundOut();
        } else if (taskId == 401) {//取消退还诚信保证金
            return HttpService.boundOutCancel();
        } else if (taskId == 402) {//充值诚信保证金
            return HttpService.getBondAmount();
        }else if (taskId == 403){//查询诚信保证金
            return HttpService.detail();
        }else if (taskId == 404){ //查询诚信保证金后提交或取消退还
            return HttpService.detail();
        }
        return super.doTask(taskId, params);
    }

    /**
     * Handles a finished task. On success it updates state per id. On failure, an unauthorized
     * reply (未授权的请求 or 无效的授权) logs out and opens the login screen, 400 and 401 failures toast the
     * message, 307 failures are only logged, and all others toast. Every path, null included, ends
     * in super.taskDone.
     */
    @Override
    public void taskDone(int taskId, HttpResult result) {
        if (result != null && result.isSuccess()) {
            if (taskId == 303) {
                // Profile refresh: the JSON is stored globally first, because initDatas reads it
                // back from App.getUserInfo rather than from this local object.
                JSONObject obj = AppUtil.toJsonObject((String) result.payload);
                App.setUserInfo(obj.toString());
                datas = obj;
                initDatas();
            } else if (taskId == 304) {
                JSONObject obj = AppUtil.toJsonObject((String) result.payload);
                App.setUserInfo(obj.toString());
                // Chooses the profile screen from AuditStatus: 0 and 2 open SiJiAuthNewT, 1 and 3
                // open BasicsT, and any other value only toasts. Request code 300 brings the
                // result back to onActivityResult, which redraws.
                int auditStatus = obj.optInt("AuditStatus");
                if (auditStatus == 0) {
                    open(SiJiAuthNewT.class, 300, "tag", obj.toString());//新平台
                } else {
                    if (1 == auditStatus) {
                        open(BasicsT.class, 300, "tag", obj.toString());
                    } else if (2 == auditStatus) {
                        open(SiJiAuthNewT.class, 300, "tag", obj.toString());//新平台
                    } else if (3 == auditStatus) {
                        open(BasicsT.class, 300, "tag", obj.toString());
                    } else {
                        toast("后台出问题了请联系相关人员");
                    }
                }
            } else if (taskId == 306) {
                App.cityArr = AppUtil.toJsonArray((String) result.payload);
            } else if (taskId == 307) {
                App.gMsg = AppUtil.toJsonArray(result.payload.toString());
                // Scans messages in order: each read one sets msgFlag false, and the first unread
                // one sets it true and stops. An empty array leaves msgFlag as it was. For
                // example, read, unread, read gives true.
                for (int i = 0; i < App.gMsg.length(); i++) {
                    Boolean isRead = Boolean.valueOf(App.gMsg.optJSONObject(i).optBoolean("IsRead"));
                    if (!isRead) {
                        msgFlag = true;
                        break;
                    } else {
                        msgFlag = false;
                    }
                }
                // Redraws the grid so the 通知 badge follows the new msgFlag.
                myGridAdapter.notifyDataSetChanged();
            } else if (400 == taskId) {
                doTask(303);
            } else if (401 == taskId){
                doTask(303);
            } else if (402 == taskId) {//充值诚信保证金
                // Request code 500 makes onActivityResult call task 303 when the recharge screen
                // returns with data.
                open(RechargeHonestyMoney.class, 500, "UserT", result.returnMsg);
            }else if (403 == taskId){  //查询结果
                JSONObject detail = AppUtil.toJsonObject((String) result.payload);
                // Shows the paid deposit amount; optString yields an empty string when Bond is
                // missing.
                honestyMoneyTv.setText(String.format("已付诚信保证金￥%s", detail.optString("Bond")));
            }else if (404 == taskId){     //提交退还诚信保证金和取消退还诚信保证金
                Double amount=AppUtil.toJsonObject((String) result.payload).optDouble("Bond");
                // The choice uses BondStatus from the cached profile, not from the detail just
                // fetched. Status 1 requests a refund (400), 2 cancels a pending refund (401), and
                // any other value falls back to 303.
                int bondStatus = datas.optInt("BondStatus");
                if (bondStatus == 1) {
                    doTask(400);
                }else if (bondStatus == 2){
                    doTask(401);
                }else {
                    doTask(303);
                }
            }
        } else if (result == null) {
            // No result to show; the base class still receives it below.
        } else if ("未授权的请求".equals(result.returnMsg) || "无效的授权".equals(result.returnMsg)) {
            App.logout();
            open(LoginT.class, true);
        } else if (400 == taskId || 401 == taskId) {
            toast(result.returnMsg);
            doTask(303);
        } else if (307 == taskId) {
            ALog.e("Message/GetMsgInfos:" + result.returnMsg);
        } else {
            toast(result.returnMsg);
        }
        super.taskDone(taskId, result);
    }

    /**
     * Draws the profile from App.getUserInfo and returns without touching views when nothing is
     * cached. AuditStatus is read as a string here, unlike the integer read in taskDone.
     */
    private void initDatas() {
        datas = App.getUserInfo();
        if (datas == null) {
            return;
        }
        // Skips loading when the avatar is blank or is the server's default image path, which
        // leaves the layout's own image in place.
        if (StringUtils.isNotBlank(datas.optString("Avatar")) && !(datas.optString("Avatar").equals("/Contents/Images/none.png"))) {
            Glide.with(getApplicationContext()).load(datas.optString("Avatar")).into(avatarImg);
        }

        String auditStatus = (String) datas.opt("AuditStatus");
        // Only AuditStatus "0" shows the not-registered prompt in place of the profile block.
        // Every other value shows name, phone and rating.
        if ("0".equals(auditStatus)) {
            showViewById(R.id.noReg_layout);//显示认证提示信息，未认证到1-2个工作日完成认证，认证不成功，重新提交认证信息
            hideViewId(R.id.user_essential_information_layout, true);
        } else {
            hideViewId(R.id.noReg_layout, true);
            showViewById(R.id.user_essential_information_layout);
            addTextViewByIdAndStr(R.id.user_name_text, datas.optString("Name"));
            addTextViewByIdAndStr(R.id.user_phone_tv, String.format("电话:%s", App.getUserMobile()));
            addTextViewByIdAndStr(R.id.user_star_tv, datas.optString("CommemtLevel") + "星");
            startTv.setIsIndicator(true);
            startTv.setStarRating((float) datas.optDouble("CommemtLevel"));

            // Bond status sets the button label: 0 offers a recharge, 1 offers a refund, and 2
            // offers to cancel a pending refund. Statuses 1 and 2 also request task 403 to fill in
            // the paid amount. Other values leave both texts as they were.
            int bondStatus = datas.optInt("BondStatus");
            if (bondStatus == 0) {
                honestyMoneyTv.setText("您尚未充值诚信保证金");
                rechargeHonestyMoneyTv.setText("充值诚信保证金");
            } else if (bondStatus == 1) {
                executeWeb(403, null);
                rechargeHonestyMoneyTv.setText("退还诚信保证金");
            } else if (bondStatus == 2){
                executeWeb(403, null);
                rechargeHonestyMoneyTv.setText("取消退款");
            }
        }

        //已认证时显示认证标识
        if ("1".equals(auditStatus)) {
            showViewById(R.id.user_rezheng_img);
        } else {
            hideViewId(R.id.user_rezheng_img, true);
        }
        // Recomputes msgFlag from the cached list with the same rule taskDone uses for 307, but
        // only when the list is non-empty.
        if (App.gMsg != null && App.gMsg.length() > 0) {
            for (int i = 0; i < App.gMsg.length(); i++) {
                Boolean isRead = Boolean.valueOf(App.gMsg.optJSONObject(i).optBoolean("IsRead"));
                if (!isRead) {
                    msgFlag = true;
                    break;
                } else {
                    msgFlag = false;
                }
            }
        }
    }

    /**
     * Both handled buttons need cached profile data. The avatar runs task 304. The deposit button
     * acts on BondStatus: 0 runs 402 to get the recharge amount, while 1 and 2 ask for
     * confirmation and then run 404, whose result handler decides between refund and cancel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_avatar_img://头像
                if (datas == null) {
                    toast("网速不好请稍等");
                    return;
                }
                doTask(304);
                break;
            case R.id.user_recharge_honesty_money_tv://充值诚信保证金 && 退还诚信保证金
                if (datas == null) {
                    toast("网速不好请稍等");
                    return;
                }
                int bondStatus = datas.optInt("BondStatus");
                if (bondStatus == 0) {
                    doTask(402);
                } else if(bondStatus == 1){
                    // Confirming here requests a deposit refund; the message warns that
                    // fixed-price loads can no longer be grabbed afterwards.
                    CustomDialog.Builder builder1 = new CustomDialog.Builder(getContext());
                    builder1.setMessage("提交退还诚信保证金后，1-3个工作日即可到账，一口价货源将不可抢,是否确认?");
                    builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    doTask(404);
                                }
                            });

                    builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder1.create().show();
                } else if (bondStatus == 2){
                    // Confirming here cancels the pending refund, so fixed-price loads can be
                    // grabbed again.
                    CustomDialog.Builder builder1 = new CustomDialog.Builder(getContext());
                    builder1.setMessage("退款正在处理中，取消退款即可抢一口价货源,是否确认?");
                            builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    doTask(404);
                                }
                            });

                            builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder1.create().show();
                }
                break;
        }
    }

    /**
     * Handles returns from screens this fragment opened. The overlay code is checked first and
     * needs no result data. Every other code returns early when data is null, so a screen closed
     * without an Intent triggers no refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // On Android 6.0 through 7.1 the permission is checked again before the refuel page
            // opens. From 8.0 the page opens without a check, and below 6.0 nothing happens here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (!Settings.canDrawOverlays(getActivity())) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    toast("请允许悬浮窗权限");
                } else {
                    jumpPaiCarPages();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                jumpPaiCarPages();
            }
        } else {
            if (data == null) {
                return;
            }
            // Codes 300 and 501 redraw from cached info, 400 (notifications) requests the unread
            // state again through task 307, and 500 (recharge) calls task 303.
            switch (requestCode) {
                case 300: // 来自认证单位完成返回
                    initDatas();
                    break;
                case 400:
                    executeWeb(307, null);//消息是否有未读
                    break;
                case 500:
                    doTask(303);
                    break;
                case 501:
                    initDatas();
                    break;
            }
        }
    }

    /**
     * Sets the global AppCc.page and passes the same "Refuel" value as the page extra to
     * ReactNativeActivity.
     */
    private void jumpPaiCarPages() {
        AppCc.page = "Refuel";
        open(ReactNativeActivity.class, "page", "Refuel");
    }

    /**
     * Starts page analytics and registers pushHandlerUser as JPushHandler's other handler, so
     * pushes refresh the unread badge while this page is resumed. onPauseLazy undoes both.
     */
    @Override
    public void onResumeLazy() {
        MobclickAgent.onPageStart(TAG);  //统计页面
        MobclickAgent.onResume(getContext());          //统计时长
        //设置回调
        JPushHandler.handlerOther = pushHandlerUser;
    }

    /**
     * Grid of entry cells built from two parallel arrays: img_text[i] labels a cell and imgs[i] is
     * its icon, so both arrays must keep the same order. The label also serves as the view tag
     * that onClick dispatches on.
     */
    private class MyGridAdapter extends BaseAdapter implements View.OnClickListener {
        private Context mContext;
        public String[] img_text = { "钱包", "个人资料", "设置", "通知", "分享"};
        public int[] imgs = {R.drawable.wallet, R.drawable.geren, R.drawable.shezhi,R.drawable.ic_msg, R.drawable.fenxiang};

        public MyGridAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // The cell count comes from the label array only, so imgs needs at least as many
            // entries or getView throws an index error.
            return img_text.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a cell only when no recycled view is given, sizing it to full column width and
         * one third of the screen width in height. Child views come through ViewHolder.get. Each
         * call resets the icon, text, tag and click listener for the position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.user_center_grid_item, null);
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(-1, width / 3);
                convertView.setLayoutParams(param);
            }
            RelativeLayout centerItem = ViewHolder.get(convertView, com.sp.here.R.id.center_grid_item);
            TextView tv = ViewHolder.get(convertView, com.sp.here.R.id.tv_item);
            ImageView iv = ViewHolder.get(convertView, com.sp.here.R.id.iv_item);
            TextView tv_round_trackpoint_txt = ViewHolder.get(convertView, com.sp.here.R.id.tv_round_trackpoint_txt);

            iv.setImageResource(imgs[position]);
            tv.setText(img_text[position]);

            centerItem.setTag(img_text[position]);
            centerItem.setOnClickListener(this);

            // Only the 通知 cell shows or hides the round badge, following msgFlag.
            if (tv.getText().toString().equals("通知")) {
                if (msgFlag) {
                    tv_round_trackpoint_txt.setVisibility(View.VISIBLE);
                } else {
                    tv_round_trackpoint_txt.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Dispatches on the label stored as the tag. Profile needs cached data and runs task 304.
         * Wallet (501) and notifications (400) open with request codes so onActivityResult can
         * refresh; settings and share open without one.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == com.sp.here.R.id.center_grid_item) {
                String tag = (String) v.getTag();
                if ("钱包".equals(tag)) {
                    open(MyWalletT.class, 501);
                } else if ("个人资料".equals(tag)) {
                    if (datas == null) {
                        toast("网速不好请稍等");
                        return;
                    }
                    doTask(304);
                } else if ("通知".equals(tag)) {
                    open(MsgT.class, 400);
                } else if ("设置".equals(tag)) {
                    open(SettingT.class);
                } else if ("加油站".equals(tag)) {
                    open(GasStationT.class);
                } else if ("物流园".equals(tag)) {
                    open(LogisticsT.class);
                } else if ("汽修厂".equals(tag)) {
                    open(VehicleRepairT.class);
                } else if ("天气".equals(tag)) {
                    open(WeatherT.class);
                } else if ("分享".equals(tag)) {
                    open(ShareT.class);
                } else if ("畅行加油".equals(tag)) {
                    // 6.0 以上需要悬浮窗权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Without overlay permission, the system settings screen for this package
                        // opens with OVERLAY_PERMISSION_REQ_CODE, and onActivityResult decides
                        // whether to go on to the refuel page.
                        if (!Settings.canDrawOverlays(getActivity())) {
                            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                            startActivityForResult(i, OVERLAY_PERMISSION_REQ_CODE);
                        } else {
                            jumpPaiCarPages();
                        }
                    } else {//6.0 以下
                        jumpPaiCarPages();
                    }
                }
            }
        }
    }

    /**
     * Requests full user info (task 303) each time the fragment starts, so taskDone can replace
     * the cached profile.
     */
    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        executeWeb(303, null);
    }

    /**
     * Ends the analytics page and clears the push handler, so JPushHandler no longer holds this
     * fragment's handler while it is paused.
     */
    @Override
    public void onPauseLazy() {
        MobclickAgent.onPageEnd(TAG); // 统计页面
        MobclickAgent.onPause(getContext());
        JPushHandler.handlerOther = null;
    }

    /**
     * Push code 24 marks a new message. The handler fetches the message list again (task 307), and
     * its result updates msgFlag and redraws the grid.
     */
    private Handler pushHandlerUser = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 24) {//收到推送消息，刷新未读状态
                executeWeb(307, null);
            }
        }
    };
}
