/*
 * Exposes native app state and screen navigation to React Native JavaScript under the module name
 * commModule. Methods marked isBlockingSynchronousMethod hand their value straight back to the JS
 * call, mostly by reading static fields of App and AppCc, and many of them turn a blank string
 * (null, empty or whitespace only) into null. The other methods act on the activity currently in
 * front: they start screens by fully qualified class name, finish with or without a result, or
 * send the task to the background. Native screens fill the shared AppCc fields before opening the
 * RN screen; AlreadySentCarT, for one, sets page and orderId, and the RN page then reads them back
 * here.
 */
package com.sp.here.t.rn;

import android.app.Activity;
import android.content.Intent;

import com.android.AppCc;
import com.android.util.ActivityTaskManager;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.JPushHandler;
import com.sp.here.t.user.LoginT;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommModule extends ReactContextBaseJavaModule  {

    /**
     * Name under which JS finds this module, returned by getName.
     */
    public  final  static String MODULE_NAME ="commModule";
    /**
     * Static so native screens can emit events to JS (AlreadySentCarT does). Each host hands its
     * own context when it shows; it stays null until then, so callers check for null.
     */
    public static ReactContext mContext;
    public CommModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public   int getUserType(){
        return App.getUserType();
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return new HashMap<>();
    }

    /**
     * 当前页面
     * @return
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public  String page(){
        // StringUtils.isNotBlank treats null, empty and whitespace-only text alike, so any of them
        // falls back to the default page.
        String page = AppCc.page;
        if(StringUtils.isNotBlank(page)){return page;}
        else{return "OrderHall";}//默认是订单列表页面
    }

    /**
     * 获取车型数据源
     * @return
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public  String truckType(){
        // The Details array chosen by datas4AppDict is sent to JS as JSON text; no array, or blank
        // text, gives null.
        JSONArray truckTypeData = datas4AppDict("TruckType");
        String truckType = truckTypeData != null ? truckTypeData.toString() : null;
        if(StringUtils.isNotBlank(truckType)){return truckType;}
        else{return null;}
    }

    /**
     * 返回车型数据源
     * @return
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public  String truckTypeNew(String TruckLevelName ,  String TruckLevelValue){
        // App.gShipType is the array searched, and the two arguments are only compared with each
        // other: ("A","B") gives null, while ("A","A") gives the first entry's Details as JSON
        // text.
        JSONArray truckTypeNewData = datasAppDict(TruckLevelName,TruckLevelValue,App.gShipType);
        String truckTypeNew = truckTypeNewData != null ? truckTypeNewData.toString() : null;
        if(StringUtils.isNotBlank(truckTypeNew)){return truckTypeNew;}
        else{return null;}
    }

    /**
     * 获取token
     * @return
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public  String token(){
        String token = App.getToken();
        if(StringUtils.isNotBlank(token)){return token;}
        else{return null;}
    }

    /**
     *当前信息的orderId
     * @return
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public  String orderId(){
        String orderId = AppCc.orderId;
        if(StringUtils.isNotBlank(orderId)){return orderId;}
        else{return null;}
    }

    /**
     * 当前信息的subOrderid
     * @return
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public  String subOrderId(){
        String subOrderId = AppCc.subOrderId;
        if(StringUtils.isNotBlank(subOrderId)){return subOrderId;}
        else{return null;}
    }

    /**
     * 获取位置信息并上传位置
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void uploadLocation() {
        App ca = new App();
               ca.uploadLocation2Server();
    }

    /**
     * 获取当前页面page
     * @return
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public  String currentPage(){
        String  currentPage = AppCc.currentPage;
        if(StringUtils.isNotBlank(currentPage)){return currentPage;}
        else{return null;}
    }

    /**
     * 获取用户信息
     * @return
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public  String userInfo(){
        // The user info object crosses to JS as its string form.
        String userInfo = App.getUserInfo().toString();
        if(StringUtils.isNotBlank(userInfo)){return userInfo;}
        else{return null;}
    }

    /**
     * 设置用户信息
     * @param u
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public  void setUserInfo(String u){
        // Stores the string from JS through App.setUserInfo; userInfo later returns App's stored
        // object as text.
        App.setUserInfo(u);
    }


    /**
     * 获取userid
     * @return
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public  String userId(){
        String userId = App.getUserId_2();
        if(StringUtils.isNotBlank(userId)){return userId;}
        else{return null;}
    }


    /**
     * 判断当前是否为货源页面
     * @return
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isOrderHallLT() {
        return AppCc.isOrderHallLT;
    }

    @ReactMethod
    public void logout(){
        try {
            // App.logout runs before the login screen starts, and the current activity finishes
            // afterwards; any exception on the way is rethrown to JS with its message.
            Activity currentActivity = getCurrentActivity();
            App.logout();
            currentActivity.startActivity(new Intent(currentActivity, LoginT.class));
            currentActivity.finish();
        } catch(Exception ex) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + ex.getMessage());
        }
    }


    @ReactMethod(isBlockingSynchronousMethod = true)
    public String locationCity(){
        StringBuilder text = new StringBuilder();
        // Both city fields must differ from "": text "X" with id "12" gives "X-12", otherwise a
        // single space is returned, not an empty string; a null field is not equal to "" and so
        // passes this check.
        if(!"".equals(App.startCityText) && !"".equals(App.startCityId)){
            text.append(App.startCityText + "-" + App.startCityId);
        }else{
            text.append(" ");
        }
        return text.toString();
    }

    /**
     * 发车返回车辆列表
     * @param className
     */
    @ReactMethod
    public void startActivityFromAddCar(String className){
        // className must be fully qualified for Class.forName; a class that can't be loaded
        // throws, and the exception is rethrown as JSApplicationIllegalArgumentException, while a
        // missing current activity simply does nothing.
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Class toActivity = Class.forName(className);
                Intent intent = new Intent(currentActivity, toActivity);
                // Marks the launch with the extra back = MyCarT for the opened screen to read.
                intent.putExtra("back", "MyCarT");
                currentActivity.startActivity(intent);
            }
        } catch(Exception ex) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + ex.getMessage());
        }
    }

    /**
     * 返回原生页面
     */
    @ReactMethod
    public void nativeFinsh(int code){
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            // A non-zero code sets RESULT_OK, which is the result AlreadySentCarT waits for on
            // request 100 before it calls back and emits pageRefresh; code 0 leaves Android's
            // default RESULT_CANCELED.
            if(code != 0){
                 currentActivity.setResult(Activity.RESULT_OK);
            }
            currentActivity.finish();
            // The transition is overridden right after finish so the closing uses the slide
            // animations rather than the default one.
            currentActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);//关闭动画
        }
    }

    /**
     * 返回原生页面
     */
    // 不注册给 JS：React Native 不允许同名方法，JS 调用的是下面带参数的 nativeBackFinsh
    public void nativeBackFinsh(){
        Activity currentActivity = getCurrentActivity();
        currentActivity.finish();
    }

    /**
     * 返回原生页面 带参数返回
     */
    @ReactMethod
    public void nativeBackFinsh(String name, boolean flag){
        Activity currentActivity = getCurrentActivity();
        Intent intent=new Intent();
        // The name from JS becomes the key of a boolean extra returned with RESULT_OK to the
        // activity that started this one.
        intent.putExtra(name, flag);
        currentActivity.setResult(Activity.RESULT_OK, intent);
        currentActivity.finish();
    }

    /**
     * 订单删除车辆返回车辆列表页面
     * @param className
     * @param carDetail
     */
    @ReactMethod
    public void startActivityFromDelCar(String className,String carDetail){
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Class toActivity = Class.forName(className);
                Intent intent = new Intent(currentActivity, toActivity);
                // The car detail text from JS is passed through unchanged as the carDetail extra.
                intent.putExtra("carDetail", carDetail);
                currentActivity.startActivity(intent);
            }
        } catch(Exception ex) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + ex.getMessage());
        }
    }

    /**
     * 进入到首页
     * @param className
     */
    @ReactMethod
    public void startActivityMain(String className){
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Class toActivity = Class.forName(className);
                Intent intent = new Intent(currentActivity, toActivity);
                currentActivity.startActivity(intent);
                // The target starts before the current activity finishes; the zero animations make
                // the swap immediate, and then the entry named by AppCc.currentPage is removed
                // from ActivityTaskManager.
                currentActivity.finish();
                currentActivity.overridePendingTransition(0,0);//其中0，0 取消动画
                ActivityTaskManager.getInstance().removeActivity(AppCc.currentPage);
            }
        } catch(Exception ex) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + ex.getMessage());
        }
    }

    @ReactMethod
    public void startActivity(String className) {
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Class toActivity = Class.forName(className);
                Intent intent = new Intent(currentActivity, toActivity);
                currentActivity.startActivity(intent);
            }
        } catch(Exception ex) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + ex.getMessage());
        }
    }

    @ReactMethod
    public void startActivityPage(String name, String value, String className) {
        try {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                Class toActivity = Class.forName(className);
                Intent intent = new Intent(currentActivity, toActivity);
                // One string extra whose key and value both come from JS.
                intent.putExtra(name, value);
                currentActivity.startActivity(intent);
            }
        } catch(Exception ex) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + ex.getMessage());
        }
    }

    /**
     * 进入后台
     */
    @ReactMethod
    public void finishApp() {
        Activity Activity =   getCurrentActivity();
        if (Activity!=null){
            // moveTaskToBack(true) only sends the task to the background and keeps its activities
            // alive; with no activity in front, every activity tracked by ActivityTaskManager is
            // closed instead.
            Activity.moveTaskToBack(true);
        }else{
            ActivityTaskManager.getInstance().closeAllActivity();
        }
    }

    /**
     * 显示、隐藏导航页
     * @param flag
     */
    @ReactMethod
    public void showTabbar(boolean flag){
        // Each call starts a new thread that passes 30 and the flag to
        // JPushHandler.handleMessageTab, so this method returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JPushHandler.handleMessageTab(30,flag);
            }
        }).start();
    }

    /**
     * 动态获取订单id
     * @return
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String webOrderId(){
        String webOrderId = AppCc.webOrderId;
        // Read and clear: a stored "A1" is returned once, and a second call returns "" until
        // native code sets the field again.
        AppCc.webOrderId = "";
        return webOrderId;
    }

    /**
     * 获取当前点击极光推送消息的货物id
     * @return
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String jGOrderId(){
        // Unlike webOrderId, the value is left in place, so repeated calls return the same id.
        return AppCc.jGOrderId;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }


    public JSONArray datas4AppDict(String TruckTypeId) {
        // Only the first entry of App.gAppDict decides the result: for the argument "TruckType"
        // its Details array is returned, while any other argument, or a null or empty dictionary,
        // gives null.
        for(int i=0; App.gAppDict != null && i < App.gAppDict.length(); i++){
            JSONObject appDict =  App.gAppDict.optJSONObject(i);
            if(TruckTypeId.equals("TruckType")){
                JSONArray data = appDict.optJSONArray("Details");
                return data; //返回整个车型信息数组
                }
            }
        return null;
    }

    /**
     * 键与值相同时返回第一项的车型数组
     * @param truckLevelKey
     * @param truckLevelValue
     * @param data
     * @return
     */
    public JSONArray datasAppDict(String truckLevelKey,String truckLevelValue,JSONArray data){
        for(int i=0; data != null && i < data.length(); i++){
            JSONObject appDict =  data.optJSONObject(i);
            // The test depends only on the two arguments, so equal strings return at the first
            // element and unequal ones run through the whole array and end in null.
            if(truckLevelKey.equals(truckLevelValue)){
                JSONArray Details=  appDict.optJSONArray("Details");
                return  Details;//返回车型数组
                }
            }
        return null;
    }
}
