/*
 * An Android Application subclass that keeps process-wide state in statics: dictionary arrays
 * restored from preferences at startup, login and session values read and written through the
 * inherited getSp/setSp/removeSp, and the latest AMap location fix. startGaodeLocation builds a
 * client that reports every 20 s. Its listener stores each good fix in aLocation, posts to
 * addressHandler to resolve startCityId/startCityText from AppCc.addressList, and calls
 * uploadLocation2Server. That method serializes a one-point ContentType into a field and runs task
 * 200 through SimpleOperation, which comes back through doTask and taskDone. INSTANCE, set in
 * onCreate, must exist before any static helper that passes it as a Context.
 */
package com.sp.here;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.MapsInitializer;
import com.android.AppCc;
import com.android.util.ALog;
import com.android.util.AndroidUtil;
import com.android.util.AppUtil;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.google.gson.Gson;
import com.sp.here.core.HttpService;
import com.sp.here.core.JPushHandler;
import com.sp.here.http.HttpResult;
import com.sp.here.mode.Area;
import com.sp.here.mode.ContentType;
import com.sp.here.mode.UploadData;
import com.sp.here.util.NotificationBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App implements TaskDelegate, so it is passed as both context and delegate to
 * SimpleOperation.execute; doTask performs the request for a flag and taskDone receives its
 * HttpResult.
 */
public class App extends AppCc implements TaskDelegate {
    /**
     * Assigned in onCreate; startGaodeLocation, setJpushAlias, tryDoHttpTaskByFlag and logout all
     * pass it to SDK calls, so they depend on onCreate having run first.
     */
    public static App INSTANCE;
    public static final String APP_ID = "YOUR_APP_ID";

    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Restored from preferences in onCreate; gAppDict is also set to null by clearCache on low
     * memory and is not reloaded in this class, so readers must allow for null afterwards.
     */
    public static JSONArray gAppDict;
    public static JSONArray gEmissionStand;
    public static JSONArray gRoute;
    public static JSONArray gShipType;

    public static JSONArray gFcsb;
    public static JSONArray gTruckLength;
    public static JSONArray gAxleNumber;

    /**
     * Filled in taskDone from the payload of the version-check task (flag 202).
     */
    public static JSONObject gVersion;
    public static JSONArray gMsg;
    public static JSONArray cityArr;


    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    private NotificationManager notificationManager = null;

    public static List<LivenessTypeEnum> livenessList = new ArrayList<LivenessTypeEnum>();

    public static AMapLocationClient mlocationClient;// 定位必要类 初始化
	/**
	 * Latest successful fix, written by GaodeAMapLocationListener; read through getGdLocation,
	 * which substitutes a placeholder while it is null.
	 */
	public static AMapLocation aLocation;



    public static App getInstance() {
        return INSTANCE;
    }

    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        // 初始化
        gAppDict = AppUtil.toJsonArray(getSp("SP_APP_DICT", ""));
        gEmissionStand = AppUtil.toJsonArray(getSp("SP_APP_DICT_EMISSIONSTAND", ""));
        gShipType = AppUtil.toJsonArray(getSp("SP_APP_DICT_SHIP_TYPE", ""));
        gRoute = AppUtil.toJsonArray(getSp("SP_APP_DICT_ROUTE", ""));
        gFcsb = AppUtil.toJsonArray(getSp("SP_APP_DICT_FCSB", ""));
        gTruckLength = AppUtil.toJsonArray(getSp("SP_APP_DICT_TRUCKLENGTH", ""));
        gAxleNumber = AppUtil.toJsonArray(getSp("SP_APP_DICT_AXLENUMBER", ""));
    }

    private void initJpush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(INSTANCE);
    }




    /***
     * 启动高德定位
     */
    public static void startGaodeLocation() {
        //高德隐私合规：声明已展示并同意隐私政策
        MapsInitializer.updatePrivacyShow(INSTANCE, true, true);
        MapsInitializer.updatePrivacyAgree(INSTANCE, true);
        try {
            mlocationClient = new AMapLocationClient(INSTANCE);
            //高德定位 启动 - 定位回调
            GaodeAMapLocationListener gaodeAMapLocationListener = new GaodeAMapLocationListener();
            mlocationClient.setLocationListener(gaodeAMapLocationListener);

            //高德定位 可选设置
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            // 20 * 1000 = 20000 ms between location callbacks.
            locationOption.setInterval(20 * 1000);
            //设置高德定位后并带有Address
            locationOption.setNeedAddress(true);
            // setLocationProtocol is static on the option class, so it applies to every client
            // rather than only to this option object.
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否优先返回GPS定位结果
            locationOption.setGpsFirst(true);
            mlocationClient.setLocationOption(locationOption);
            //启动定位
            mlocationClient.startLocation();
            //确保定位对象不为空
            getGdLocation();
        } catch (Exception e) {
            // A failure at any step is only printed: fields already assigned keep their values and
            // the remaining setup and startLocation are skipped.
            e.printStackTrace();
        }
    }

    //构建自定义布局的通知
    private Notification buildNotification() {

        // The package name serves as channel id; creating a channel again with the same id does
        // not add a second one, so rebuilding the notification is repeatable.
        String channelId = getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android 8.0 及以上需要通知渠道
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            }
            NotificationChannel notificationChannel = new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);//如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            notificationBuilder = new Notification.Builder(getApplicationContext());
        }

        //获取RemoteViews
        Intent clickIntent = new Intent(this, NotificationBroadcastReceiver.class);
        clickIntent.setAction("com.notification.click");
        // FLAG_CANCEL_CURRENT replaces any earlier broadcast PendingIntent with request code 0 and
        // the same intent, so only the newest one fires.
        PendingIntent clickPI = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.my_service_notification);
        // Tapping the notification_del view broadcasts "com.notification.click" to
        // NotificationBroadcastReceiver.
        remoteViews.setOnClickPendingIntent(R.id.notification_del, clickPI);

        Intent cancelIntent = new Intent(this, NotificationBroadcastReceiver.class);
        cancelIntent.setAction("com.notification.cancel");
        PendingIntent.getBroadcast(this, 2, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        //notification左侧的小图标
        notificationBuilder.setSmallIcon(R.drawable.newicon)
                .setCustomContentView(remoteViews);//设置通知栏的自定义布局

        // Before API 16 the builder only offers getNotification, so the call is chosen by SDK
        // level.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN) {
            return  notificationBuilder.build();
        }else {
            return  notificationBuilder.getNotification();
        }
    }

    /***
     * 高德定位
     */

    public static void startLocation(){
        mlocationClient.startLocation();
    }

    /***
     * 获取最近一次高德定位结果
     */
    public static AMapLocation getGdLocation() {
        // Lazily creates a placeholder fix with provider "App"; its coordinates stay 0 until a
        // real fix replaces it.
        if (aLocation == null) {
            aLocation = new AMapLocation("App");
        }
        return aLocation;
    }

	/*
	 *是否检测密码
	 * */

    public static void setCheckThePassWord(int msg) {
        // Stored as an int; getCheckThePassWord returns 0 when nothing was stored.
        setSp("SP_CHECK_THE_PASSWORD", msg);
    }

    public static int getCheckThePassWord() {
        return getSp("SP_CHECK_THE_PASSWORD", 0);
    }

    public static void setCheckTheBankCard(String msg) {
        setSp("SP_CHECK_THE_BANK_CARD", msg);
    }

    public static String getCheckTheBankCard() {
        return getSp("SP_CHECK_THE_BANK_CARD", "");
    }

	/*
	 *银行卡信息
	 * */

    public static void setCheckTheBankCardContent(String msg) {
        // Setter and getter must use the identical key string, including its inner space, or the
        // stored value is not found.
        setSp("SP_CHECK_THE_ BANK_CARD_CONTENT", msg);
    }

    public static String getCheckTheBankCardContent() {
        return getSp("SP_CHECK_THE_ BANK_CARD_CONTENT", "");
    }

    /*
    *常用城市
    * */

    public static void setOftenCity(String msg) {
        setSp("SP_OFTEN_CITY", msg);
    }

    public static String getOftenCity() {
        return getSp("SP_OFTEN_CITY", "");
    }

    /*
    *用户ID
    * */

    public static void setUserId(String msg) {
        setSp("SP_LAST_LOGIN_USER_USERID", msg);
    }

    /**
     * Returns "" when no user id is stored, for example after logout removed the key.
     */
    public static String getUserId_2() {
        return getSp("SP_LAST_LOGIN_USER_USERID", "");
    }

    /*
    *用户信息
    * */

    public static void setUserInfo(String msg) {
        setSp("SP_LAST_LOGIN_USER_INFO", msg);
    }

    public static JSONObject getUserInfo() {
        return getJsonObjectSp("SP_LAST_LOGIN_USER_INFO");
    }

    /*
    * 用户类型
    * */
    public static void  setUserType(int type){
        setSp("SP_LAST_LOGIN_USER_TYPE",type);
    }
    public static int  getUserType(){
    return  getSp("SP_LAST_LOGIN_USER_TYPE",0);
    }


    /*
    *订单信息
    * */

    public static void setOrderInfo(String msg) {
        setSp("SP_LAST_LOGIN_ORDER_INFO", msg);
    }

    public static JSONArray getOrderInfo() {
        return getJsonArraySp("SP_LAST_LOGIN_ORDER_INFO");
    }

    public static boolean isLogin() {
        // Login state comes only from a non-blank token; logout removes the token key, so this
        // turns false afterwards.
        return StringUtils.isNotBlank(getToken());
    }

    public static String getToken() {
        return getSp("SP_LAST_LOGIN_USER_TOKEN", "");
    }

    public static String getUserMobile(){
        return getSp("SP_LAST_LOGIN_USER_MOBILE","");
    }

	/* 极光推送 - 绑定Alias，纯数字时以其数值为序号，否则序号为0 */

    public static void setJpushAlias(String userId) {
        // Example: "12345" binds alias "12345" with sequence 12345, while "u12" takes the else
        // branch with sequence 0.
        if (StringUtils.isNumeric(userId)) {
            // isNumeric accepts digit strings of any length, so a value above 2147483647 makes
            // parseInt throw NumberFormatException. In commons-lang 2 it also returns true for "",
            // which parseInt rejects. In those cases the sequence stays 0.
            int sequence = 0;
            try {
                sequence = Integer.parseInt(userId);
            } catch (NumberFormatException e) {
                sequence = 0;
            }
            JPushInterface.setAlias(INSTANCE, sequence, userId);
        } else {
            JPushInterface.setAlias(INSTANCE, 0, userId);
        }
    }



    /**
     * 停止高德地图定位
     */
    public static void resetGaodeLocation() {
        // Null when startGaodeLocation never ran or failed before the client was created.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();//停止定位
            Log.d("高德地图", "停止定位了<<<<<<");
        }
    }

    public void setNetworkCargo() {
    }

    /***
     * 最后一次上传的时间戳
     */
    private long lastUploadLocationTs;
    /**
     * 上传位置的时间间隔(毫秒)
     */
    private static final int UPLOAD_LOCATION_2_SERVER_TIME = 10 * 60 * 1000;

    private boolean uploadLocationTaskRunning;

    public void uploadLocation2Server() {
        // Elapsed time since the last successful upload; while lastUploadLocationTs is still 0 it
        // equals the current epoch milliseconds. It is only logged.
        long mTs = System.currentTimeMillis() - lastUploadLocationTs;
        ALog.d("lastUploadLocationTs:" + lastUploadLocationTs);
        ALog.d("mTs:" + mTs);
        List<UploadData> list = new ArrayList<>();
        // userId and contentType are kept in fields because doTask reads contentType later without
        // arguments; a second call before the task runs overwrites it.
        userId = getUserId_2();
        Date d = new Date();
        // Formats in the device's default time zone as "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = s.format(d);
        // Exactly one point per upload, taken from the latest fix or from the placeholder when
        // none has arrived.
        list.add(new UploadData(getGdLocation().getLongitude(), getGdLocation().getLatitude(), getGdLocation().getAddress(), format));
        // 上传
        contentType = new Gson().toJson(new ContentType(userId, list));
        // Flag 200 is mapped to HttpService.uploadLocation in doTask.
        tryDoHttpTaskByFlag(200);
    }

    /***
     * 数据提交临时变量
     */
    private String userId;
    private String contentType;

    /**
     * 尝试执行一个网络任务
     *
     * @param taskFlag 网络任务标识
     */
    public void tryDoHttpTaskByFlag(int taskFlag) {
        // Without network the task is dropped silently; for uploads lastUploadLocationTs then
        // stays unchanged.
        if (!AndroidUtil.netOk(INSTANCE)) {
            return;
        }
        SimpleOperation.execute(this, this, taskFlag, null, null);
    }

    @Override
    public HttpResult doTask(int taskFlag, Object... args) throws Exception {
        // Flags: 200 uploads the location, 202 checks the version; any other flag returns null,
        // which taskDone ignores through its null check.
        if (200 == taskFlag) {
            uploadLocationTaskRunning = true;
            return HttpService.uploadLocation(contentType);

        }
        if (202 == taskFlag) {
            return HttpService.checkVersion();
        }
        return null;
    }

    @Override
    public void taskDone(int taskFlag, HttpResult httpResult) {
        // A null or unsuccessful result leaves uploadLocationTaskRunning true and the upload
        // timestamp unchanged.
        if (httpResult != null && httpResult.isSuccess()) {
            if (200 == taskFlag) {
                uploadLocationTaskRunning = false;
                lastUploadLocationTs = System.currentTimeMillis();
            } else if (202 == taskFlag) {
                // The payload is read as a String, stored as gVersion and also passed to
                // JPushHandler under code 22.
                gVersion = AppUtil.toJsonObject((String) httpResult.payload);
                JPushHandler.handleMessage(22, (String) httpResult.payload);
            }

        }
    }

    /*************************************** 高德定位回调 ***************************************/
    public static class GaodeAMapLocationListener  implements AMapLocationListener {

        public void onLocationChanged(AMapLocation aLocation) {
            // Error code 0 marks a successful fix; anything else only logs and leaves aLocation as
            // it was.
            if (aLocation != null && aLocation.getErrorCode() == 0) {
                App.aLocation=aLocation;
                // Empty startCityText means no city has been resolved yet; otherwise "杭州" + "市"
                // equals a reported "杭州市" and no lookup is posted.
                if (startCityText !=null&&!startCityText.isEmpty()) {
                    if (!(startCityText+"市").equals(aLocation.getCity())) {
                        // The thread only posts a message; the lookup itself runs in
                        // addressHandler on its own looper.
                        new Thread(new Runnable() {
                            public void run() {
                                addressHandler.sendEmptyMessage(1);
                            }
                        }).start();
                    }
                }else{
                    new Thread(new Runnable() {
                        public void run() {
                            addressHandler.sendEmptyMessage(1);
                        }
                    }).start();
                }
                ALog.d("location:lat"+getGdLocation().getLatitude()+" lng:"+getGdLocation().getLongitude()+" Address"+getGdLocation().getAddress());
                // Every successful fix starts an upload, so with the 20 s interval uploads can be
                // about 20 s apart.
                App.getInstance().uploadLocation2Server();
            } else {
                //定位失败
                Log.e("AmapError", "location Error, location is null or has an error code");
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        clearCache();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Only these three caches are released; the other dictionary arrays and gVersion stay in
     * memory.
     */
    private static void clearCache() {
        gAppDict = null;
        gMsg = null;
        cityArr = null;
    }

    /**
     * Removes info, token, orders and user id; other keys such as user type and mobile remain
     * stored.
     */
    public static void logout() {
        removeSp("SP_LAST_LOGIN_USER_INFO");
        removeSp("SP_LAST_LOGIN_USER_TOKEN");
        removeSp("SP_LAST_LOGIN_ORDER_INFO");
        removeSp("SP_LAST_LOGIN_USER_USERID");
        // 极光推送未停止时停止推送
        if (!JPushInterface.isPushStopped(INSTANCE)) {
            JPushInterface.stopPush(INSTANCE);
        }
        resetGaodeLocation();

    }
    /**
     * Strips the administrative suffix and matches the first "-" part of Area names. Example:
     * province "浙江省" becomes "浙江", city "杭州市" becomes "杭州"; a municipality like province "北京市"
     * becomes "北京". The break leaves only the inner loop, so later provinces are still scanned.
     * Without a match startCityId and startCityText stay unchanged, and while startCityText is
     * empty the next fix posts again.
     */
    public static Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    final List<Area> addressList = AppCc.addressList;
                    String pcity = "";
                    String pprovince = "";
                    String city = App.getGdLocation().getCity();
                    String province = App.getGdLocation().getProvince();
                    // With neither "省" nor "市" in the province, pprovince stays "" and normally no
                    // province entry matches.
                    if (province.contains("省")) {
                        int i = province.indexOf("省");
                        pprovince = province.substring(0, i);
                    } else if (province.contains("市")) {
                        int i = province.indexOf("市");
                        pprovince = province.substring(0, i);
                    }
                    if (city.contains("市")) {
                        int i = city.indexOf("市");
                        pcity = city.substring(0, i);
                    }
                    for (Area a : addressList
                            ) {
                        String[] spliter = a.getName().split("-");
                        if (spliter[0].equals(pprovince)) {
                            List<Area> suba = a.getSub();
                            for (Area b : suba
                                    ) {
                                String[] splitCity = b.getName().split("-");
                                if (splitCity[0].equals(pcity)) {
                                    startCityId = b.getId();
                                    startCityText=splitCity[0];
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Both stay "" until addressHandler finds a match; the listener reads startCityText to decide
     * whether a new lookup is needed.
     */
    public static String startCityId = "";
    public static String startCityText = "";

}
