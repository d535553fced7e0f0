/*
 * Base activity for the app's screens, built on AppT. It handles runtime permission requests for
 * location, phone, contacts, storage and package installs, and routes their answers by request
 * code through onRequestPermissionsResult and onActivityResult. Push messages arrive on
 * pushHandler, which onResume sets as the global JPushHandler target and onDestroy clears. These
 * messages either show an alert, open a target screen or start the in-app update check. The update
 * flow runs updateApp, then showNoticeDialog, then the storage and install permission checks, then
 * showDownloadDialog. APKUtil reports progress back through nHandler, and the fields objData,
 * apkUtil and the progress views carry state between these steps. The class also has shared
 * dialog, address-formatting and dictionary-lookup helpers.
 */
package com.sp.here.t;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.AppT;
import com.android.util.ALog;
import com.android.util.APKUtil;
import com.android.util.AppUtil;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.core.JPushHandler;
import com.sp.here.http.HttpResult;
import com.sp.here.t.siji.FreeOrderDT;
import com.sp.here.t.siji.SiJiAuthNewT;
import com.sp.here.t.siji.SiJiCarAddT;
import com.sp.here.t.siji.TaskOrderLT;
import com.sp.here.t.user.ActivePushHtml;
import com.sp.here.t.user.AddShip;
import com.sp.here.t.user.MsgT;
import com.sp.here.t.wallt.MyWalletT;
import com.sp.here.util.CustomDialog;
import com.sp.here.util.CustomNotDismissDialog;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity 基类
 */
public class BaseT extends AppT {
    /**
     * Holds whichever update prompt is showing, either "download" or "already downloaded,
     * install?", so that nHandler can dismiss it when a download finishes.
     */
    private Dialog noticeDialog;// 提示更新的对话框
    /**
     * Set in showDownloadDialog and dismissed by nHandler on message 2.
     */
    private Dialog downloadDialog;//进度的对话框
    /**
     * Used by LocationPermissions only when the device runs API 29 exactly, where background
     * location is requested together with the two foreground permissions.
     */
    protected String[] needLocationPermissionsNew = {   //需要用到的位置权限（新的方式）
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };
    /**
     * 进度条
     */
    private ProgressBar mProgress;
    /**
     * mProgress and this text view are bound from the inflated progress layout in
     * showDownloadDialog. They stay null until that dialog has been built, so nHandler message 1
     * must not arrive before it.
     */
    private TextView percentTxt;

    //需要用到的位置权限
    protected String[] needLocationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Created in updateApp only when a newer version is found. nHandler, the install button and
     * showDownloadDialog all dereference it, so they depend on updateApp having run first.
     */
    private APKUtil apkUtil;
    /**
     * Download address from the server response, completed by getImageUrl before use.
     */
    private String apkUrl;
    /**
     * Server version string, shown in the update dialogs.
     */
    private String version;
    private int versionCode;
    /**
     * Update response saved when the user taps download, so the storage and install-permission
     * round trips (codes 14, 15 and 10012) can resume showDownloadDialog with it.
     */
    private JSONObject objData;
    public boolean taskRunning;

    /**
     * Receives push events from JPushHandler while this activity is the registered target. Message
     * 22 carries an update payload, 20 asks for an in-page alert and 21 asks to jump straight to
     * the target screen.
     */
    protected Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Passes prompt=false, so a push-triggered check stays silent when the app is already
            // up to date.
            if (msg.what == 22) {
                String content = msg.getData().getString("content");
                updateApp(content, false);
                return;
            }
            // For the other message types the parsed payload is kept in pushData, which
            // alertPushMsg reads now and again after task 203 succeeds.
            pushData = AppUtil.toJsonObject(msg.getData().getString("content"));
            if (msg.what == 20) {
                // 在当前页面出现推送提醒弹窗
                String notificationType = pushData.optString("notification_type");
                // Shows a dialog over the current screen instead of navigating.
                alertPushMsg();
            } else if (msg.what == 21) {
                // 跳转通知
                String notificationType = (pushData == null) ? "" : pushData.optString("notification_type");
                // Navigates immediately, with no dialog.
                openPushTargetAitivity(false, pushData);
            }
        }
    };

    /**
     * Receives APKUtil download callbacks: message 1 reports progress and message 2 reports
     * completion.
     */
    private Handler nHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // Copies APKUtil's progress value to the bar and its percentage to the label,
                    // for example "42%".
                    mProgress.setProgress(apkUtil.getProgress());
                    percentTxt.setText(apkUtil.getPercent() + "%");
                    break;
                // On completion, both dialogs are dismissed before installing so that neither is
                // left over the installer. The null checks cover a download that was started
                // without one of them being shown.
                case 2:
                    if (noticeDialog != null) {
                        noticeDialog.dismiss();
                    }
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    apkUtil.installApk(INSTANCE);
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * phone, msg and confirm are remembered so that onRequestPermissionsResult (code 13) can
     * finish the call once the user grants permission.
     */
    private String phone;
    private String msg;
    private String confirm;

    /**
     * 使用电话的运行时权限
     *
     * @param phone
     * @param msg
     * @param confirm
     */
    protected void callPhonePermissions(String phone, String msg, String confirm) {
        this.phone = phone;
        this.msg = msg;
        this.confirm = confirm;
        // Below API 23 permissions are granted at install time, so tel runs directly. On 23 and
        // later, a missing CALL_PHONE permission is requested with code 13, and tel runs later
        // from the result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(INSTANCE, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(INSTANCE, new String[]{Manifest.permission.CALL_PHONE}, 13);
            } else {
                tel(phone, msg, confirm);
            }
        } else {
            tel(phone, msg, confirm);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Dispatches by request code: 10 is location, 13 is phone, 14 is storage and 15 is install
        // packages. Every other code, including 12 from telephoneBookPermissions, goes to super.
        switch (requestCode) {
            case 10:  //位置
                // Stops at the first denied permission, shows one dialog and returns. When
                // rationale is allowed, the dialog only explains (tag 0). After "don't ask again"
                // the rationale check is false, so the dialog offers the settings page (tag 1).
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(BaseT.this, permissions[i])) {
                            //ActivityCompat.shouldShowRequestPermissionRationale(): 是否能到要权限的提示框
                            PermissionsDialog("示例物流运单提货,送达,车辆位置需要获取您的位置信息权限,用于货主查看位置信息，请允许。", "确定", 0);
                        } else {//点击了不再提示
                            PermissionsDialog("未取得您的位置信息权限,示例运单提货,送达,车辆位置需要获取您的位置信息权限,用于货主查看位置信息。请前往应用权限设置打开权限。", "去打开", 1);
                        }
                        return;
                    }
                }
                break;
            case 13://使用电话的运行时权限
                // An empty result array means the request was interrupted without an answer, so
                // nothing is done.
                if (grantResults.length == 0) {
                    break;
                }
                // Uses the values stored by callPhonePermissions, because the callback does not
                // carry them.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tel(phone, msg, confirm);
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE) ) {
                        PermissionsDialog("为保证您正常使用拨打电话，需要获取您的电话使用权限，请允许。", "确定", 0);
                    } else {
                        PermissionsDialog("未取得您的电话使用权限，电话将不能拨打，请前往应用权限设置打开权限。", "去打开", 1);
                    }
                }
                break;
            case 14://应用内升级-》下载-》点击安装。没有这个运行时动态权限下载不了
                if (grantResults.length == 0) {
                    break;
                }
                // A denial shows an explanation or settings dialog and returns. A grant resumes
                // the download only if an update payload was saved earlier.
                if (grantResults[0] !=PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PermissionsDialog("为保证您正常下载app，需要获取您的存储空间权限，请允许。", "确定", 0);
                        return;
                    } else {
                        PermissionsDialog("未取得您的存储空间权限，将不能下载app，请前往应用权限设置打开权限。", "去打开", 1);
                        return;
                    }
                } else {
                    if (objData != null) {
                        showDownloadDialog(objData);
                    }
                }
                break;
            case 15://Android 8.0以上，未知安装来源处理
                // If install permission is denied, the unknown-sources settings screen opens with
                // request code 10012. When the user comes back, onActivityResult re-runs
                // imagePermissions to check again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 有权限，跳去调用进度框下载应用升级包
                    showDownloadDialog(objData);
                } else { // 无权限，跳转到设置界面去设置
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 10012);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Return from the unknown-sources settings screen; the permission checks start over
            // with the saved update payload.
            case 10012:
                imagePermissions(objData);
                break;
        }
    }

    /**
     * 运行时权限弹出框
     *
     * @param msg
     */
    protected void PermissionsDialog(String msg, String btconfrim, final int tag) {
        // Tag 1 turns the positive button into a shortcut to this app's system settings page; any
        // other tag only dismisses. The dialog type is the non-dismissing variant, so the user
        // must press the button.
        CustomNotDismissDialog.Builder builder = new CustomNotDismissDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("温馨提示");
        builder.setPositiveButton(btconfrim, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (tag == 1) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // On API 9 and later, the standard application-details action is used with a
                    // "package:" URI. The older branch targets the legacy InstalledAppDetails
                    // screen by class name instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                    }
                    startActivity(intent);
                }
            }
        });
        builder.createTwoLinesContent().show();
    }

    /**
     * 使用电话薄的运行是权限
     */
    protected void telephoneBookPermissions() {
        // Only READ_CONTACTS is checked, but read and write are both requested under code 12. The
        // answer for code 12 reaches the default branch of onRequestPermissionsResult, so the
        // contact picker is not opened from this class after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 12);
            } else {
                callPhoneContacts();
            }
        } else {
            callPhoneContacts();
        }
    }

    /**
     * 调用电话薄
     */
    private void callPhoneContacts() {
        // The picked contact comes back to onActivityResult with request code 10. The override
        // here only handles 10012, after calling super.
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(i, 10);
    }

    /**
     * 判断是否获取了运行权限
     *
     * @param permissions
     * @return
     */
    private boolean verifyPermissions(String[] permissions) {
        // Returns false at the first permission that is not granted. An empty array yields true.
        for (int i = 0; i < permissions.length; i++) {
            //检查当前权限有没有被授予
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 定位权限
     */
    protected void LocationPermissions() {
        // API 29 uses the set with background location. Every other version from 23 up, including
        // 30 and later, uses the two foreground permissions. Below 23 nothing is requested.
        // Results arrive under code 10.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (!verifyPermissions(needLocationPermissionsNew)) {
                ActivityCompat.requestPermissions(this, needLocationPermissionsNew, 10);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!verifyPermissions(needLocationPermissions)) {
                ActivityCompat.requestPermissions(this, needLocationPermissions, 10);
            }
        }
    }

    /**
     * dp 转换为像素
     * 此目的是为了程序可以根据不同像素密度的屏幕, 自动缩放，所以用的比较多
     *
     * @param context 配置环境
     * @param dp      要进行转换的大小, 单位是dp
     * @return
     */
    public int dipToPix(Context context, float dp) {
        //getDisplayMetrics()取得屏幕的象素密度
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // applyDimension multiplies dp by the screen density, and the cast truncates toward zero.
        // For example, 10 dp at density 1.5 gives 15, and 3 dp at 1.5 gives 4.5, which becomes 4.
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return pixels;
    }

    public boolean isLogin() {
        // Delegates to the process-wide login state held by App.
        return App.isLogin();
    }

    public void addKeyValue2JsonObject(JSONObject jsonObject, String key, Object value) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        // JSONObject.put throws for non-finite numbers such as NaN; the exception is logged rather
        // than rethrown.
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            ALog.e(e);
        }
    }

    /**
     * 补全图片/文件地址
     *
     * @param url 相对或完整地址
     * @return
     */
    public String getImageUrl(String url) {
        if (!StringUtils.isBlank(url) && !StringUtils.contains(url, "http://api.example/app/")) {
            if (StringUtils.contains(url, "http://")) {
                return url;
            }
            if (!StringUtils.contains(url, "upload")) {
                return String.format("%s/upload/temp/%s", "http://api.example/app/", url);
            }
            url = String.format("%s%s", "http://api.example/app/", url);
        }
        return url;
    }

    /**
     * 获得字典表中的集合
     *
     * @param type 如:TruckType
     * @return
     */
    public JSONArray datas4AppDict(String type) {
        // Linear search of the global App.gAppDict for the first entry whose "Code" equals type,
        // returning its "Details" array. The result is null when the dictionary is null or nothing
        // matches. A null type throws.
        int i = 0;
        while (App.gAppDict != null && i < App.gAppDict.length()) {
            JSONObject json = App.gAppDict.optJSONObject(i++);
            if (type.equals(json.optString("Code"))) {
                return json.optJSONArray("Details");
            }
        }
        return null;
    }


    /**
     * app字典表的集合
     *
     * @param dictType    键
     * @param targetVlaue 值
     * @param array
     * @return
     */
    public JSONArray datasAppDict(String dictType, String targetVlaue, JSONArray array) {
        // The comparison uses only the two string arguments. If they are equal and the array is
        // non-empty, the first element's "Details" is returned; otherwise the result is null.
        int i = 0;
        while (array != null && i < array.length()) {
            JSONObject json = array.optJSONObject(i++);
            if (dictType.equals(targetVlaue)) {
                return json.optJSONArray("Details");
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the global push target. The most recently resumed activity wins, so
        // pushes go to the screen in the foreground.
        JPushHandler.handler = pushHandler;
    }

    @Override
    protected void onDestroy() {
        // Clears the global target only if it is still this activity's handler, so destroying an
        // older screen does not remove the handler of a newer resumed one.
        if (JPushHandler.handler == pushHandler) {
            JPushHandler.handler = null;
        }
        super.onDestroy();
    }


    /**
     * Last push payload, written by pushHandler and read by alertPushMsg and the "查看" button.
     */
    public JSONObject pushData;

    /**
     * 弹出获取到的推送提醒
     */
    public void alertPushMsg() {
        // Nothing is shown when there is no payload or its "alert" text is blank.
        if (AppUtil.isNull(pushData)) {
            return;
        }
        String msg = pushData.optString("alert");
        if (!StringUtils.isNotBlank(msg)) {
            // 没有内容就不必提示了
            return;
        }
        JSONObject payload = pushData;
        // A non-blank notification_type means the push has a destination, so the dialog gets a
        // "查看" button that calls openPushTargetAitivity. Otherwise only a close button is offered.
        boolean notEmpty = !StringUtils.isBlank(payload == null ? "" : payload.optString("notification_type"));
        // 如果存在跳转过程就出现可选跳转的弹窗
        if (notEmpty) {
            // Skips the dialog when the activity is finishing. BadTokenException is still caught,
            // because showing a window from an activity without a valid window token throws it. It
            // is only logged.
            if (!isFinishing()) {
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
                customBuilder.setMessage(msg);
                customBuilder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openPushTargetAitivity(false, pushData);
                    }
                });
                customBuilder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                try {
                    customBuilder.create().show();
                } catch (WindowManager.BadTokenException e) {
                    Log.d("CustomDialog", e.toString());
                }
            }

        } else {
            if (!isFinishing()) {
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
                customBuilder.setMessage(msg);
                customBuilder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                try {
                    customBuilder.create().show();
                } catch (WindowManager.BadTokenException e) {
                    Log.d("CustomDialog", e.toString());
                }
            }

        }
    }

    public void alerIsReg(int userType, String IsRegAuthentication) {
        String meg1 = "您的资料未审核通过,请前往个人资料修改后重新提交";
        String meg2 = "您的资料正在审核,请等待审核通过后再报价";
        String meg3 = "您还没有填写资料";
        // Status "0", and any value not listed including null, opens the fill-in prompt and passes
        // the status along. "2" (rejected) and "3" (under review) show a message with only a close
        // button.
        if ("0".equals(IsRegAuthentication)) {
            confirmDialog(meg3, IsRegAuthentication);
        } else if ("2".equals(IsRegAuthentication)) {
            onlyCancelDialog(meg1);
        } else if ("3".equals(IsRegAuthentication)) {
            onlyCancelDialog(meg2);
        } else {
            confirmDialog(meg3, IsRegAuthentication);
        }
    }

    /**
     * 缴纳保证金提示
     *
     * @param status    校验状态
     */
    public void alertBond(int status){
        // Status 2 means a refund is in progress; every other value gets the "not yet paid"
        // message.
        if (2==status){
            onlyCancelDialog("您的退款正在处理中，需取消退款即可抢一口价货源");
        }else {
            onlyCancelDialog("您尚未充值诚信金");
        }
    }

    private void confirmDialog(String meg, String tag) {
        CustomNotDismissDialog.Builder customBuilder = new CustomNotDismissDialog.Builder(this);
        customBuilder.setTitle("温馨提示");
        customBuilder.setMessage(meg);
        customBuilder.setPositiveButton("前往填写", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the authentication screen with 401 and the status under the extra key
                // "tag".
                open(SiJiAuthNewT.class, 401, "tag", tag);
            }
        });
        customBuilder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.createTitle().show();
    }

    private void onlyCancelDialog(String meg) {
        CustomNotDismissDialog.Builder customBuilder = new CustomNotDismissDialog.Builder(this);
        customBuilder.setTitle("温馨提示");
        customBuilder.setMessage(meg);
        customBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.createTitleAndContent().show();
    }

    public void alerIsReg(String isReg) {
        String meg1 = "您的个人资料没有通过审核,请修改后重新提交";
        String meg2 = "您的个人资料正在审核中，请耐心等待";
        String meg3 = "您还没有填写个人资料，请完善您的资料";
        String msg = "";
        // A value other than "0", "2" or "3" leaves msg empty, and the dialog is still shown with
        // no message text.
        if ("0".equals(isReg)) {
            msg = meg3;
        } else if ("2".equals(isReg)) {
            msg = meg1;
        } else if ("3".equals(isReg)) {
            msg = meg2;
        }
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setMessage(msg);
        customBuilder.setTitle("温馨提示");
        customBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.createTitleAndContent().show();
    }

    /**
     * 没有车，填写车辆提示
     */
    public void alertNoCar() {
        CustomNotDismissDialog.Builder customBuilder = new CustomNotDismissDialog.Builder(this);
        String meg = "您还没有车辆";
        // User type 4 switches both the wording and the destination to ships. The type is read
        // again when the button is clicked, so the check uses the value at that moment.
        if (App.getUserType() == 4) {
            meg = "您还没有船只";
        }
        customBuilder.setTitle("温馨提示");
        customBuilder.setMessage(meg);
        customBuilder.setPositiveButton("前往添加", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (App.getUserType() == 4) {
                    open(AddShip.class, "back", "addback");
                } else {
                    open(SiJiCarAddT.class, "back", "addback");
                }
            }
        });
        customBuilder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.createTitle().show();
    }

    @Override
    public HttpResult doTask(int id, Object... args) throws Exception {
        // Task 203 fetches the full user info and 204 fetches messages with arguments 1 and 0;
        // other ids go to AppT.
        if (id == 203) {
            return HttpService.getFullInfo();
        } else if (id == 204) {
            return HttpService.message(1, 0);
        }
        return super.doTask(id, args);
    }

    @Override
    public void taskDone(int id, HttpResult ret) {
        // A null result shows the default network-error toast and returns without calling
        // super.taskDone. Non-null results, successful or not, always reach super.
        if (ret == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (ret.isSuccess()) {
            if (id == 203) {
                // payload must be a String for task 203. The user info is stored first, then any
                // pending push alert is shown again.
                App.setUserInfo(AppUtil.toJsonObject((String) ret.payload).toString());
                alertPushMsg();
            } else if (id == 204) {
                // Stores the message list globally in App.gMsg.
                App.gMsg = AppUtil.toJsonArray(ret.payload.toString());
            }
        }
        super.taskDone(id, ret);
    }

    /**
     * 打开推送对应的页面
     *
     * @param data     推送数据
     */
    public void openPushTargetAitivity(boolean isFriend, JSONObject data) {
        // A null payload becomes type "", which matches no branch, so nothing opens. Unknown types
        // are ignored in the same way.
        String notificationType = (data == null) ? "" : data.optString("notification_type");
        if (StringUtils.equals(notificationType, "orders")) { // 主题=>货源
            open(FreeOrderDT.class, "msgOrderId", data.optString("orderid"));
        } else if (StringUtils.equals(notificationType, "deal")) { // 主题=>任务单
            open(TaskOrderLT.class,"taskData", data.optString("orderid"));
        } else if (StringUtils.equals(notificationType, "activity")) { // 主题=>活动

            open(ActivePushHtml.class,"Url", data.optString("url"));
        } else if (StringUtils.equals(notificationType, "driver_audit")
                || StringUtils.equals(notificationType, "truck_audit")) { // 车辆&&个人审核需进入消息列表,模拟参数
            // Audit notifications have no specific record, so the message list opens with "system"
            // set to true.
            open(MsgT.class,"system",true);
        }else if (StringUtils.equals(notificationType, "appwallet")) { // 主题=>钱包

            open(MyWalletT.class);
        }
    }

    /**
     * 关闭所有页面
     */
    @Override
    protected void closeAllActivity() {
        super.closeAllActivity();
    }

    /**
     * 关闭所有页面,除某个页面外
     *
     * @param name 不被关闭的页面名称
     */
    @Override
    protected void closeAllActivityExceptOne(String name) {
        super.closeAllActivityExceptOne(name);
    }

    /**
     * 根据省 市 街道拼接地址
     *
     * @param json
     * @return
     */
    public String formatShowAddress(JSONObject json) {
        StringBuilder sb = new StringBuilder();
        // Start part (S keys) followed by destination part (D keys). For example, start A/B and
        // destination C/D give "ABCD".
        sb.append(formatShowAddress(json, "SProvince", "SCity", "SCaton"));
        sb.append(formatShowAddress(json, "DProvince", "DCity", "DCaton"));
        return sb.toString();
    }

    /**
     * 地址拼接(省市相同时为：SProvince + SCaton，否则为：SProvince + SCity)
     *
     * @param json
     * @param SProvince
     * @param SCity
     * @param SCaton
     * @return
     */
    public String formatShowAddress(JSONObject json, String SProvince, String SCity, String SCaton) {
        String province = json.optString(SProvince);
        String city = json.optString(SCity);
        // Equal province and city means the two values repeat, so the third field replaces the
        // city. For example, province and city "X" with caton "Y" give "XY", while province "X"
        // and city "Z" give "XZ". Missing keys read as "", so two missing keys count as equal.
        boolean isSame = StringUtils.equals(province, city);
        if (isSame) {
            return String.format("%s%s", province, json.optString(SCaton));
        }
        return String.format("%s%s", province, city);
    }

    /**
     * 地址拼接(拼接形式为：SProvince + SCity)
     *
     * @param json
     * @param SProvince
     * @param SCity
     * @return
     */
    public String formatShowAddress(JSONObject json, String SProvince, String SCity) {
        // Joins province and city directly, without the equality check.
        return String.format("%s%s", json.optString(SProvince), json.optString(SCity));
    }

    /**
     * 地址拼接(省市相同时为：SProvince + SDistrict + SCaton，否则为：SProvince + SCity + SDistrict)
     *
     * @param json
     * @param SProvince
     * @param SCity
     * @param SDistrict
     * @param SCaton
     * @return
     */
    public String formatShowAddress(JSONObject json, String SProvince, String SCity, String SDistrict, String SCaton) {
        String province = json.optString(SProvince);
        String city = json.optString(SCity);
        boolean isSame = StringUtils.equals(province,city);
        // When they are equal, the output is province, district and caton; otherwise it is
        // province, city and district, leaving the caton out.
        if (isSame) {
            return String.format("%s%s%s", province, json.optString(SDistrict), json.optString(SCaton));
        }
        return String.format("%s%s%s", province, city, json.optString(SDistrict));
    }

    public String formatShowAddress1(JSONObject json, String SProvince, String SCity, String SDistrict, String SCaton){
        String province = json.optString(SProvince);
        String city = json.optString(SCity);
        boolean isSame = StringUtils.equals(province,city);
        // Space-separated, with the literal "****" in place of the detailed part. For example,
        // province and city "X" with district "D" give "X D****"; when they differ the result is
        // "P C D****".
        if (isSame) {
            return String.format("%s %s%s", city, json.optString(SDistrict), "****");
        }
        return String.format("%s %s %s%s", province, city, json.optString(SDistrict),"****");

    }
    /**
     * 地址拼接(带详细地址)
     *
     * @param json
     * @param SProvince
     * @param SCity
     * @param SDistrict
     * @param SCaton
     * @param detail
     * @return
     */
    public String formatShowAddress(JSONObject json, String SProvince, String SCity, String SDistrict, String SCaton, boolean detail) {
        String province = json.optString(SProvince);
        String city = json.optString(SCity);
        boolean isSame = StringUtils.equals(province,city);
        // Unlike the five-argument version, the caton is kept in both branches, so the unequal
        // case has four parts.
        if (isSame) {
            return String.format("%s%s%s", province, json.optString(SDistrict), json.optString(SCaton));
        }
        return String.format("%s%s%s%s", province, city, json.optString(SDistrict), json.optString(SCaton));
    }
    public String formatShowAddress1(JSONObject json, String SProvince, String SCity, String SDistrict, String SCaton,boolean detail){
        String province = json.optString(SProvince);
        String city = json.optString(SCity);
        boolean isSame = StringUtils.equals(province,city);
        if (isSame) {
            // Same choice of parts as the previous overload, but separated by single spaces.
            return String.format("%s %s %s", province, json.optString(SDistrict), json.optString(SCaton));
        }
        return String.format("%s %s %s %s", province, city, json.optString(SDistrict), json.optString(SCaton));

    }

    public String formatNaviAddress(JSONObject json, String SProvince, String SCity, String SDistrict, String SCaton) {
        String province = json.optString(SProvince);
        String city = json.optString(SCity);
        boolean isSame = StringUtils.equals(province,city);
        // Same as the detailed formatter, except the equal case starts with the city value
        // (identical text to the province), giving a continuous string for navigation.
        if (isSame) {
            return String.format("%s%s%s", city, json.optString(SDistrict), json.optString(SCaton));
        }
        return String.format("%s%s%s%s", province, city, json.optString(SDistrict), json.optString(SCaton));
    }

    public void showListContent(View view, boolean show) {
        // true hides the no-data image and false shows it; this assumes the current layout has
        // R.id.no_data_hint_img.
        if (show) {
            hideViewId(R.id.no_data_hint_img, true);
        } else {
            showViewById(R.id.no_data_hint_img);
        }
    }

    public void showImg(boolean show) {
        if (show) {
            hideViewId(R.id.no_data_hint_img, true);
        } else {
            showViewById(R.id.no_data_hint_img);
        }
    }

    protected void updateApp(String content, boolean prompt) {
        // 获取当前应用版本信息
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The installed versionName must have at least three dot-separated numeric parts, for
        // example "1.2.9". Otherwise the split or parse throws.
        String currentVersionName = info.versionName;
        String[] verCurrent = currentVersionName.split("\\.");// 区分版本
        Integer versionCurrent0 = Integer.parseInt(verCurrent[0]);
        Integer versionCurrent1 = Integer.parseInt(verCurrent[1]);
        Integer versionCurrent2 = Integer.parseInt(verCurrent[2]);
        // 获取服务器端版本信息
        JSONObject responseVersion = AppUtil.toJsonObject(content);
        version = responseVersion.optString("Version");
        // A blank server version ends the check silently. Otherwise it must also have three
        // numeric parts.
        if (StringUtils.isBlank(version)) {
            return;
        }
        String[] verNew = version.split("\\.");// 区分版本
        Integer versionNew0 = Integer.parseInt(verNew[0]);
        Integer versionNew1 = Integer.parseInt(verNew[1]);
        Integer versionNew2 = Integer.parseInt(verNew[2]);
        apkUrl = this.getImageUrl(responseVersion.optString("DownLoadUrl"));
        ALog.e("当前版本：" + currentVersionName);
        // Compares major, then minor, then patch as numbers. For example, 1.2.9 against 1.3.0
        // finds minor 3 > 2, so it updates; 1.2.9 against 1.2.10 compares 10 > 9, which a string
        // comparison would not.
        if (versionNew0.intValue()>versionCurrent0.intValue() || (versionNew0.intValue()==versionCurrent0.intValue() && (versionNew1.intValue()>versionCurrent1.intValue() || (versionNew1.intValue()==versionCurrent1.intValue() && versionNew2.intValue()>versionCurrent2.intValue())))){
            // 检查软件更新
            apkUtil = new APKUtil(version, apkUrl, nHandler);
            // With no SD card, the alert's button only shows a toast and no download starts.
            if (!apkUtil.sdCardExist()) {
                alert("发现新版本，点击更新？", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        toast("请放入sd卡,以提供下载空间");
                    }
                });
                return;
            }
            // An APK already saved for this version skips the download prompt and offers to
            // install it directly.
            if (!apkUtil.getSaveFile().exists()) {
                showNoticeDialog(responseVersion);
            } else {
                AlertDialog.Builder bd = new AlertDialog.Builder(INSTANCE);
                bd.setTitle("软件版本更新");
                bd.setMessage("新版本 " + version + " 已下载，是否现在就安装?");
                bd.setNeutralButton("点击安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        apkUtil.installApk(INSTANCE);
                    }
                });
                bd.setPositiveButton("下次再说", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                noticeDialog = bd.create();
                noticeDialog.show();
            }
        }else {
            // prompt is true only when the caller asks for feedback; push-triggered checks pass
            // false.
            if (prompt) {
                alertDialog("已是最新版本");
            }
        }
    }

    /**
     * The download button opens apkUrl with ACTION_VIEW, handing the download to another app
     * rather than to APKUtil. It also saves the payload in the field for the permission flow. With
     * ForceUpdate the dialog cannot be cancelled and has no negative button.
     */
    private void showNoticeDialog(JSONObject objData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("软件版本更新");
        builder.setMessage("有最新版本" + " " + version + " 可供下载，是否现在就下载?");
        // 更新
        builder.setPositiveButton("点击下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!StringUtils.isBlank(apkUrl)) {
                    BaseT.this.objData = objData;
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(apkUrl));
                    intent.setAction("android.intent.action.VIEW");
                    startActivity(intent);
                } else {
                    toast("下载地址无效");
                }
            }
        });

        if (objData.optBoolean("ForceUpdate")) {
            builder.setCancelable(false);
            builder.setNegativeButton(null, null);
        } else {
            builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        noticeDialog = builder.create();
        noticeDialog.show();

    }

    private void imagePermissions(JSONObject objData) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, storage permission is checked first, and read and write are
            // requested together under code 14. A grant, or existing permission, leads to
            // showDownloadDialog.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 14);
            } else {
                showDownloadDialog(objData);
            }
            // Android 8.0 以上，需要先判断是否有安装未知来源应用的权限
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission) { // 有权限，跳去调用进度框下载应用升级包
                showDownloadDialog(objData);
            } else { // 无权限，先获取权限
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
                customBuilder.setMessage("升级新版本安装应用需要打开未知来源权限，请去设置中开启权限");
                customBuilder.setTitle("温馨提示");
                customBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String[] permissions = new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES};
                        ActivityCompat.requestPermissions(BaseT.this, permissions, 15);
                    }
                });
                customBuilder.createTitleAndContent().show();
            }
        } else {
            // Below API 23 no runtime check is needed, so the download dialog opens directly.
            showDownloadDialog(objData);
        }
    }

    /**
     * Requires apkUtil from updateApp and a non-null payload. The dialog cannot be dismissed by
     * back or outside taps, and a cancel button is added only when ForceUpdate is false.
     */
    private void showDownloadDialog(JSONObject objData) {

        // 构建软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("软件版本更新中");
        builder.setCancelable(false);
        // 给下载对话框增加进度条
        LayoutInflater inflater = LayoutInflater.from(App.INSTANCE);
        View v = inflater.inflate(R.layout.download_dialog_progress, null);
        // The progress views are bound here, before downloadApk, so that nHandler's message 1
        // finds them non-null.
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        percentTxt = (TextView) v.findViewById(R.id.progress_txt);
        builder.setView(v);

        // 给下载对话框增加取消按钮
        if (!objData.optBoolean("ForceUpdate")) {
            builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancelling asks APKUtil to stop through intercept(true); the dialog itself
                    // is already dismissed.
                    apkUtil.intercept(true);// 停止下载
                }
            });
        }
        downloadDialog = builder.create();
        downloadDialog.show();
        // The download starts only after the dialog is showing, so progress is visible from the
        // first update.
        apkUtil.downloadApk();
    }

    /**
     * 用 | 拼接字符串列表
     *
     * @param list 字符串列表
     * @return 已拼接的内容
     */
    protected StringBuilder getStringBuilder(List<String> list) {
        StringBuilder sb = new StringBuilder();
        // Joins with "|" and no trailing separator: ["a","b","c"] gives "a|b|c" and ["a"] gives
        // "a". An empty list gives an empty builder, and a null list throws.
        for (int i = 0; i < list.size(); i++) {
            String erpId = list.get(i);
            if (list.size() == 1 || list.size() - 1 == i) {
                sb.append(erpId);
            } else {
                sb.append(erpId);
                sb.append("|");
            }
        }
        return sb;
    }


}
