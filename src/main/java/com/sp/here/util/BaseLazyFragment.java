/*
 * Base class for lazily loaded fragments that supplies the web-task plumbing, view helpers and
 * activity launching used by subclasses. executeWeb checks the network and hands the task to
 * SimpleOperation with this fragment as the TaskDelegate. Subclasses therefore override doTask and
 * taskDone, whose defaults here return null and do nothing. Every open overload ends in
 * startActivity or startActivityForResult followed by the slide transition, and the map-based
 * overloads build their extras through openWithMap. The React Native jump helpers store the target
 * page and order ID in static AppCc fields before launching, and may first route through the
 * overlay-permission settings screen.
 */
package com.sp.here.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.AppCc;
import com.android.AppT;
import com.android.util.AndroidUtil;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.android.util.ToastUtil;
import com.shizhefei.fragment.LazyFragment;
import com.sp.here.R;
import com.sp.here.http.HttpResult;
import com.sp.here.t.rn.ReactNativeActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class BaseLazyFragment extends LazyFragment implements TaskDelegate {
    /**
     * 跳转到RN 页面所用到的常量
     */
    protected final int JUMP_RN_PAICAR = 0X01;//拍车查看页面
    protected final int JUMP_RN_WAYBILL_DETAILS = 2;//运单详情页
    protected final int JUMP_RN_LOADED = 3; //已装车页面
    protected final int JUMP_RN_SIGN = 4; //确认签到

    /**
     * When the network check fails the task is not run at all, and a centered toast reports it.
     */
    protected void executeWeb(int taskID, String promptText, Object... params) {
        if (AndroidUtil.netOk(getActivity())) {
            SimpleOperation.execute(this, getActivity(), taskID, promptText, params);
        }else {
            ToastUtil.centerToast(getActivity(), AppT.NET_WORK_UNABLE);
        }
    }

    @Override
    public HttpResult doTask(int taskID, Object... params) throws Exception {
        return null;
    }

    @Override
    public void taskDone(int taskID, HttpResult result) {

    }

    /**
     * 生成ViewPager中Fragment的tag
     */
    protected String getFragmentTag(int mViewPagerId, int i) {
        // Builds "android:switcher:<pagerId>:<index>"; for pager ID 7 and index 2 it returns
        // "android:switcher:7:2", the tag form FragmentPagerAdapter gives its page fragments, so a
        // subclass can look up an existing page.
        return "android:switcher:" + mViewPagerId + ":" + i;
    }

    /**
     * dip 转 px
     */
    protected int dipToPix(Context context, float pxValue) {
        // The value is treated as dp and scaled by screen density, then truncated by the int cast;
        // at density 2.0, 10 becomes 20 and 10.3 also becomes 20 (20.6 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 拼接地址
     *
     * @param address    地址数据
     * @param addrCity   城市字段
     * @param addrRegion 区县字段
     * @param addrVal    城市与区县相同时使用的字段
     */
    protected String formatShowAddress(JSONObject address, String addrCity, String addrRegion, String addrVal) {
        String city = address.optString(addrCity);
        String region = address.optString(addrRegion);
        // When city and region match, the addrVal field replaces the repeated region: city "X",
        // region "X" and addrVal "Y" give "XY". optString yields an empty string for absent keys,
        // so two missing fields also count as equal.
        if (StringUtils.equals(city, region)) {
            return String.format("%s%s", city, address.optString(addrVal));
        }
        return String.format("%s%s", city, region);
    }

    protected String formatShowAddress(JSONObject address, String city, String addrVal) {

        return String.format("%s%s", address.optString(city), address.optString(addrVal));
    }


    /**
     * Runs the task with the default prompt text and no parameters.
     */
    protected void doTask(int taskID) {
        executeWeb(taskID, AppT.DEFAULT_TASK_TEXT);
    }
    /**
     * 列表数据
     */
    protected void showListContent(View shadeView, boolean hasData) {
        // Only the no-data image is toggled; it is removed from the layout when the list has data.
        if (hasData) {
            hideViewId(R.id.no_data_hint_img, true);
        } else {
            showViewById(R.id.no_data_hint_img);
        }
    }

    protected void hideViewId(int viewId, boolean isGone) {
        // The ID must exist in the fragment's view, because the lookup result is used directly;
        // GONE frees the space, while INVISIBLE keeps it.
        final View view = findViewById(viewId);
        if (isGone) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
    protected void showViewById(int id) {
        findViewById(id).setVisibility(View.VISIBLE);
    }

    protected void open(Class<? extends Activity> cls, boolean isFinish) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        startActivity(intent);
        // The host activity is finished after the new one starts, and the transition is set last
        // so that it applies to this switch.
        if (isFinish)
            getActivity().finish();
        openTransition();
    }

    protected void open(Class<? extends Activity> cls, int requestCode, String key, Object val) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, val);
        open(cls, requestCode, map);
    }

    protected void open(Class<? extends Activity> cls, int requestCode, Map<String, Object> map) {
        Intent intent = openWithMap(cls, map);
        startActivityForResult(intent, requestCode);
        openTransition();
    }
    /**
     * Sets the slide-in-from-right and slide-out-to-left animation on the host activity; it must
     * follow the start or finish call it is meant to animate.
     */
    protected void openTransition() {
        getActivity().overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    /**
     * Copies each map entry into the Intent as the narrowest matching extra type; entries with
     * null values are skipped.
     */
    protected Intent openWithMap(Class<? extends Activity> cls, Map<String, Object> map) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        Iterator<Entry<String, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Object> entry = it.next();

            if (entry.getValue() == null)
                continue;

            // Order matters: Boolean, Integer, Long, String and Short are all Serializable, so
            // testing them first stores them as typed extras. A Bundle is merged in with
            // putExtras, so its key is ignored, and anything else, such as a JSONObject, is stored
            // as its string form.
            if (entry.getValue() instanceof Boolean)
                intent.putExtra(entry.getKey(), (boolean) entry.getValue());
            else if (entry.getValue() instanceof Integer)
                intent.putExtra(entry.getKey(), (int) entry.getValue());
            else if (entry.getValue() instanceof Long)
                intent.putExtra(entry.getKey(), (long) entry.getValue());
            else if (entry.getValue() instanceof String)
                intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
            else if (entry.getValue() instanceof Short)
                intent.putExtra(entry.getKey(), (short) entry.getValue());
            else if (entry.getValue() instanceof Serializable)
                intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
            else if (entry.getValue() instanceof Bundle)
                intent.putExtras((Bundle) entry.getValue());
            else
                intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));

        }
        return intent;
    }


    protected void toast(String msg) {
        ToastUtil.centerToast(getActivity(), msg);
    }

    public void addTextViewByIdAndStr(int id, String msg) {
        ((TextView) findViewById(id)).setText(msg);
    }
    public void open(Class<? extends Activity> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        startActivityForResult(intent, requestCode);
        openTransition();
    }
    public void open(Class<? extends Activity> cls) {
        open(cls, false);
    }
    public void open(Class<? extends Activity> cls, String key, Object val) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, val);
        open(cls, map);
    }

    public void open(Class<? extends Activity> cls, Map<String, Object> map) {
        Intent intent = openWithMap(cls, map);
        startActivity(intent);
        openTransition();
    }
    /**
     * 地图下单去派车//去查看
     * 在此统一传路由跳rn
     */
    private void jumpPaiCarPages(String pageTag,String orderId,int requestCode){
        // The page tag and order ID go into static AppCc fields before the launch so the React
        // Native screen can read them; the tag is also passed as the page extra, and the screen is
        // started for result with the given request code.
        AppCc.page = pageTag;
        AppCc.orderId = orderId;
        open(ReactNativeActivity.class,requestCode,"page",pageTag);
    }
    //跳rn
    public void jumpRn(String pageTag,String isPermssion,String orderId,int intoPageRequest,Context context,int PAGE_RESUME) {
        // From API 23 the overlay permission is checked. Without it, this package's system
        // settings screen is opened for result with intoPageRequest and no jump happens; with it,
        // the page opens with PAGE_RESUME as its request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent,intoPageRequest);
            } else {
                jumpPaiCarPages(pageTag,orderId,PAGE_RESUME);
            }
        } else {
            jumpPaiCarPages(pageTag,orderId,PAGE_RESUME);
        }
    }
    /**
     * 判断权限的版本
     */
    public void judgeVersion(String page,String orderId,Context context,int requestCode){
        //判断权限的版本,然后分别进入不同的rn界面
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            // Only API 23 to 25 require the overlay permission here; without it a toast asks for
            // it and nothing opens, while other versions jump straight in.
            if (!Settings.canDrawOverlays(context)){
                toast("请允许悬浮窗权限");
            }else{
                jumpPaiCarPages(page,orderId,requestCode);
            }
        }else{
            jumpPaiCarPages(page,orderId,requestCode);
        }
    }
}
