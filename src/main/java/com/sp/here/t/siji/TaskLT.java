/*
 * Hosts the order tabs: a scrolling indicator over a ViewPager with four list fragments, whose
 * titles carry counts fetched with task 5 through HttpService.getLogisticStat. Counts are
 * requested when the view is created, on every page change and whenever taskRefreshCount is
 * called. That call also stores an index, which taskDone reads after a successful count to set one
 * or more of the four boolean flags before clearing it to -1. The flags are exposed through
 * getters and setters, and no code in this class sets them back to false.
 */
package com.sp.here.t.siji;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.AppT;
import com.android.util.AppUtil;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.adapter.TaskPagerAdapter;
import com.sp.here.t.fragment.TaskAllWaybillFragment;
import com.sp.here.t.fragment.TaskSuccessFragment;
import com.sp.here.t.fragment.TaskWaitFragment;
import com.sp.here.t.fragment.TaskWayFragment;
import com.sp.here.t.fragment.listener.TaskRefreshCountListener;
import com.sp.here.t.user.LoginT;
import com.sp.here.util.BaseLazyFragment;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class TaskLT extends BaseLazyFragment implements TaskRefreshCountListener {

    private final String TAG = "运单页面";

    private ScrollIndicatorView scrollIndicatorView;
    private ViewPager viewPager;
    private IndicatorViewPager indicatorViewPager;
    private TaskPagerAdapter taskPagerAdapter;
    /**
     * Set by taskRefreshCount and cleared by taskDone after a successful count; while it is -1 a
     * count changes no flag.
     */
    private int fragmentIndex = -1;//-1-初始值
    private boolean taskAllWaybill;//全部运单Fragment
    private boolean taskWait;
    private boolean taskWay;//在途中Fragment
    private boolean taskSuccess;//已完成Fragment

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.task_list);

        scrollIndicatorView = (ScrollIndicatorView) findViewById(R.id.task_indicator);
        viewPager = (ViewPager) findViewById(R.id.task_viewPager);
        // The tab underline is a 2dp bar in layout_bg, and tab text colours shift between
        // layout_bg and line_color as pages change.
        scrollIndicatorView.setScrollBar(new ColorBar(TaskLT.this.getContext(), ContextCompat.getColor(getActivity(), R.color.layout_bg), TaskLT.this.dipToPix(TaskLT.this.getContext(), 2)));
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColorId(getActivity(), R.color.layout_bg, R.color.line_color));
        // A limit of 3 keeps all four pages alive, so switching tabs does not rebuild their
        // fragments.
        viewPager.setOffscreenPageLimit(3);

        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);

        Class[] fragmentName = {TaskAllWaybillFragment.class,
                TaskWaitFragment.class, TaskWayFragment.class,
                TaskSuccessFragment.class};
        // User type 4 labels the second tab 待派船 instead of 待派车; taskDone keeps this rule when it
        // adds counts.
        String[] pageName = {"全部运单", App.getUserType()==4?"待派船":"待派车", "在途中", "已完成"};
        taskPagerAdapter = new TaskPagerAdapter(getActivity().getSupportFragmentManager(),fragmentName, pageName);
        indicatorViewPager.setAdapter(taskPagerAdapter);

        // Count request on creation, made before the page-change listener is attached.
        doTask(5);

        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // -1 means no page is selected, so no count is fetched.
                if (currentItem == -1) {
                    return;
                }
                executeWeb(5,null);
            }
        });

    }

    public boolean isTaskAllWaybill() {
        return taskAllWaybill;
    }

    public void setTaskAllWaybill(boolean taskAllWaybill) {
        this.taskAllWaybill = taskAllWaybill;
    }

    public boolean isTaskWait() {
        return taskWait;
    }

    public void setTaskWait(boolean taskWait) {
        this.taskWait = taskWait;
    }

    public boolean isTaskWay() {
        return taskWay;
    }

    public void setTaskWay(boolean taskWay) {
        this.taskWay = taskWay;
    }

    public boolean isTaskSuccess() {
        return taskSuccess;
    }

    public void setTaskSuccess(boolean taskSuccess) {
        this.taskSuccess = taskSuccess;
    }


    //刷新运单数量
    @Override
    public HttpResult doTask(int taskId, Object... obj) throws Exception {
        // Task 5 is the only task handled here; all others fall through to the base class.
        if (5 == taskId) {
            return HttpService.getLogisticStat();
        }
        return super.doTask(taskId, obj);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        super.taskDone(taskId, result);
        if (result == null) {
            toast(AppT.DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (5 == taskId) {
                JSONObject obj = AppUtil.toJsonObject(result.payload.toString());
                String waitAssignCount;
                // Counts above 99 are capped in the label: 150 gives 待派车(99+) and 7 gives 待派车(7),
                // with 待派船 for user type 4.
                if (obj.optInt("WaitAssignCount") > 99){
                    waitAssignCount = App.getUserType()==4?"待派船(99+)":"待派车(99+)";
                } else {
                    waitAssignCount = String.format("待派车(%s)",obj.optString("WaitAssignCount"));
                    if(App.getUserType()==4){
                        waitAssignCount = String.format("待派船(%s)",obj.optString("WaitAssignCount"));
                    }
                }
                String deliveryingCount;
                if (obj.optInt("DeliveryingCount") > 99){
                    deliveryingCount = "在途中(99+)";
                } else {
                    deliveryingCount = String.format("在途中(%s)",obj.optString("DeliveryingCount"));
                }
                // The first and last tab titles stay fixed; only the middle two carry counts.
                String[] fragmentName = {"全部运单",waitAssignCount,deliveryingCount,"已完成"};
                taskPagerAdapter.setFragmentsName(fragmentName);
                // Each index sets a fixed group of flags: 0 all waybills; 1 wait and way; 2 way; 3
                // way and success; 4 all waybills and way; 5 all waybills and success. The index
                // is then cleared so later counts from page changes set nothing. A null or failed
                // result leaves it, so the next successful count applies it.
                if (fragmentIndex == 0) {
                    fragmentIndex = -1;
                    if (!isTaskAllWaybill()) {
                        setTaskAllWaybill(true);
                    }
                } else if (fragmentIndex == 1) {
                    fragmentIndex = -1;
                    if (!isTaskWait()) {
                        setTaskWait(true);
                    }
                    if (!isTaskWay()) {
                        setTaskWay(true);
                    }
                } else if (fragmentIndex == 2) {
                    fragmentIndex = -1;
                    if (!isTaskWay()) {
                        setTaskWay(true);
                    }
                } else if (fragmentIndex == 3) {
                    fragmentIndex = -1;
                    if (!isTaskWay()) {
                        setTaskWay(true);
                    }
                    if (!isTaskSuccess()) {
                        setTaskSuccess(true);
                    }
                } else if (fragmentIndex == 4) {
                    fragmentIndex = -1;
                    if (!isTaskAllWaybill()) {
                        setTaskAllWaybill(true);
                    }
                    if (!isTaskWay()) {
                        setTaskWay(true);
                    }
                } else if (fragmentIndex == 5) {
                    fragmentIndex = -1;
                    if (!isTaskAllWaybill()) {
                        setTaskAllWaybill(true);
                    }
                    if (!isTaskSuccess()) {
                        setTaskSuccess(true);
                    }
                }
            }
        } else {
            // The same two session messages as in QuoteT trigger logout and the login screen.
            if ("未授权的请求".equals(result.returnMsg)||"无效的授权".equals(result.returnMsg)){
                App.logout();
                open(LoginT.class,true);
            }else {
                toast(result.returnMsg);
            }
        }
    }

    //刷新运单数量
    @Override
    public void taskRefreshCount(int index) {
        // Stores the index before requesting, because taskDone reads it when the counts arrive.
        fragmentIndex = index;
        doTask(5);
    }

    @Override
    public void onResumeLazy() {
        // Umeng page and session tracking, ended again in onPauseLazy.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPauseLazy() {
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(getActivity());
    }


    public TaskLT getTaskLT() {
        return this;
    }
}
