package com.sp.here.t.siji;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.widget.ClearEditText;
import com.android.widgets.MyButton;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BasePhotoT;
import com.sp.here.t.TabMainActivity;
import com.sp.here.t.face.BitmapUtil;
import com.sp.here.t.face.FaceLivenessExpActivity;
import com.sp.here.t.user.AddShip;
import com.sp.here.util.ImageCompression;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * <p>实名认证</p>
 */
public class SiJiAuthNewT extends BasePhotoT {

    /**
     * Text line inside authStatusLayout; onCreate fills it with the rejection reason, and only for
     * a record whose AuditStatus is "2".
     */
    @ViewInject(R.id.auth_status_txt)
    private TextView authStatusTxt;

    @ViewInject(R.id.auth_status_layout)
    private RelativeLayout authStatusLayout;

    /**
     * Name field; a blank value stops both the save and the update click before any other check or
     * upload runs.
     */
    @ViewInject(R.id.siji_username_et)
    private ClearEditText userNameEt;

    /**
     * ID number field; filled by hand, by editShow from the record's IdCard value, or by the OCR
     * branch of taskDone (task 10) from the recognised number.
     */
    @ViewInject(R.id.siji_card_number_et)
    private ClearEditText cardNmuberEt;

    /**
     * Avatar preview. Its tag is the server URL after editShow, or the local file path after a
     * face capture, and the save and update checks reject a blank tag; task 1 sends this tag as
     * the avatar when avatarFlag is false.
     */
    @ViewInject(R.id.siji_tou_xiang_img)
    private ImageView touXiangImg;

    /**
     * ID front preview; its tag is set by editShow to the stored URL or by the task 10 branch to
     * the camera output path, and task 1 falls back to it when idFlag is false.
     */
    @ViewInject(R.id.siji_card_img)
    private ImageView userIdCardImg;

    /**
     * ID back preview; its tag is set by editShow or by setImageFile for picker code 11.
     */
    @ViewInject(R.id.siji_reverse_side_card_img)
    private ImageView reverseSideUserIdCardImg;

    // 从业资格证
    @ViewInject(R.id.siji_qualification_certificate_img)
    private ImageView qualificationCertificateImg;

    /**
     * Driver licence preview; only role 0 validates its tag, and task 1 for role 0 falls back to
     * the tag when driverFlag is false.
     */
    @ViewInject(R.id.siji_driver_card_img)
    private ImageView driverCardImg;

    /**
     * Business licence preview; checked and submitted only for role 1, with its tag set by
     * editShow or by setImageFile for picker code 6.
     */
    @ViewInject(R.id.siji_business_license_img)
    private ImageView licenseImg;

    /**
     * Permit preview. Unlike the other image views its tag is never set here; the role 1 checks
     * read permitNumberUrl instead.
     */
    @ViewInject(R.id.siji_permit_number_img)
    private ImageView permitNumberImg;

    /**
     * Qualification certificate number; required for role 0, and task 1 for role 1 also sends its
     * text in the same argument position.
     */
    @ViewInject(R.id.siji_qualificationcode_et)
    private ClearEditText qualificationCodeEt;

    @ViewInject(R.id.siji_company_name_et)
    private ClearEditText companyNameEt;

    @ViewInject(R.id.siji_company_egal_person_et)
    private ClearEditText companyEgalPersonEt;

    @ViewInject(R.id.siji_company_address_et)
    private ClearEditText companyAddressEt;

    /**
     * Shown instead of the save button when the record was rejected; its click runs the update
     * branch of onClick.
     */
    @ViewInject(R.id.siji_auth_update_btn)
    private MyButton updateBtn;

    /**
     * Each File/Url pair below belongs to one image slot: the File is what an upload task in
     * doTask sends, and the Url is the server path that taskDone cuts from that task's reply and
     * later passes to HttpService.updateAuditInfo.
     */
    private File driverImageFile;
    private String driverImageUrl;
    private File idImageFile;
    private String idImageUrl;
    private File reverseSideIdImageFile;
    private String reverseSideIdImageUrl;
    private File licenseImageFile;
    private String licenseImageUrl;
    private File qualificationCertificateFile;
    private String qualificationCertificateUrl;
    private File avatarFile;
    private String avatarUrl;
    /**
     * Each list feeds the full-screen viewer for one slot. editShow seeds it with the stored URL,
     * and later picks replace element 0 or add it when the list is empty, so repeated picks do not
     * grow the list.
     */
    private ArrayList<String> avatarList;
    private ArrayList<String> idCardList;
    private ArrayList<String> reverseSideIdCardList;
    private ArrayList<String> driverLicenceList;
    private ArrayList<String> bizLicneseList;
    private ArrayList<String> qualificationCertificateList;
    private ArrayList<String> permitNumberList;

    /**
     * Decoded from the uncompressed liveness image in onActivityResult and shown in the avatar
     * preview by both compression callbacks.
     */
    private Bitmap avatarBitmap;

    /**
     * Slot of the current pickPhoto request: 11 ID back, 8 qualification certificate, 1 driver
     * licence, 6 business licence, 13 permit. setBitmap, setImageFile and setImageResponse switch
     * on it. These picker codes are separate from the doTask ids, where 8 uploads the avatar and 1
     * resubmits, so the two sets of numbers must not be mixed.
     */
    private int uploadImgFlag;
    /**
     * Audit record parsed from the "tag" intent extra; when it is null onCreate returns early, so
     * tag stays null and the screen acts as a first submission.
     */
    private JSONObject data;
    /**
     * Read once in onCreate and used for layout, validation, upload order and submission. Any
     * value other than 0, 1 or 4 shows the default layout, and save and update then stop after the
     * checks common to all roles.
     */
    private int identity;

    // 拍照
    private View view;
    /**
     * type and the view field above remember the entry type and decor view of the tapped slot
     * before a permission request, so onRequestPermissionsResult can resume the same action with
     * delayEntryPage(type, view).
     */
    private int type;

    /**
     * AuditStatus of the loaded record. Only "2" lets the pick callbacks set the Flags below, and
     * taskDone task 2 chooses where to go next from "0", "2" or anything else.
     */
    private String tag;
    /**
     * Each Flag turns true only when AuditStatus is "2" and the user replaces that image, and
     * nothing here sets it back to false. In an update, onClick, doTask(1) and taskDone read the
     * Flags to decide which images to upload and which URL to send for each slot; in a first
     * submission all stay false.
     */
    private boolean avatarFlag = false;
    private boolean idFlag = false;
    private boolean reverseSideIdCardFlag = false;
    private boolean driverFlag = false;
    private boolean licenseFlag = false;
    private boolean qualificationCertificateFlag = false;


    /**
     * permitNumberUrl is seeded by editShow, set by setImageResponse for picker code 13 and by the
     * task 13 reply; the role 1 save and update checks read this field rather than a view tag.
     */
    private File permitNumberFile;
    private String permitNumberUrl;

    // OCR 文字识别 ------------>>>
    private boolean ocrFlag = true;
    // 动态权限 获取系统权限 6.0 以上才用到
    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Filled by judgePermission with only the permissions still missing, so the system dialog asks
     * for nothing already granted.
     */
    List<String> mPermissionList = new ArrayList<>();
    private int REQUEST_PERMISSIONS_PICTURE = 6;// 全部权限
    /**
     * Once true, the slot click handlers skip judgePermission and call delayEntryPage directly.
     * onRequestPermissionsResult sets it only for a denied permission whose rationale may still be
     * shown; a request with every permission granted leaves it false, so the next tap checks
     * permissions again.
     */
    private boolean jupmPictureFlag = false;
    /**
     * Set by either token request. ocrFlag (declared above) is cleared by idCardInit's error codes
     * 10 to 12, but delayEntryPage opens the camera whenever a token exists, and asks for a new
     * token when none does.
     */
    private String accessToken;
    /**
     * The two camera request codes let onActivityResult tell which side of the card the camera
     * captured.
     */
    private static final int REQUEST_CODE_CAMERA_ID_CARD_FRONT = 102;
    private static final int REQUEST_CODE_CAMERA_ID_CARD_BACK = 103;

    //活体检测  人脸识别
    private static final int REQUEST_TRACK_FACE = 10;

    private final String TAG = "实名认证页面";

    /**
     * Builds the screen in a fixed order: layout by role, empty viewer lists, then, only when
     * audit data exists, the status display, an OCR token request and the face configuration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.siji_auth_new);

        // AppUtil.toJsonObject turns the extra's text into the record; a null result is handled
        // after initPhotoList so that the lists exist in either case.
        data = AppUtil.toJsonObject(getIntentString("tag"));
        identity = App.getUserType();
        // Role 0 hides the company section. Role 1 shows the company and permit sections and hides
        // the driver licence and qualification fields. Role 4 hides the qualification and driver
        // licence fields and leaves the company section as the layout defines it.
        if (identity == 0) {
            hideViewId(R.id.company_layout, true);
        } else if (1 == identity) {
            showViewById(R.id.company_layout);
            showViewById(R.id.siji_permit_number_layout);
            showViewById(R.id.siji_permit_number_bottom_view);
            hideViewId(R.id.siji_driver_card_layout, true);
            hideViewId(R.id.siji_driver_card_bottom_view, true);
            hideViewId(R.id.siji_qualificationcode_layout, true);
            hideViewId(R.id.siji_qualification_certificate_layout, true);
        } else if (4 == identity) {
            hideViewId(R.id.siji_qualificationcode_layout, true);
            hideViewId(R.id.siji_qualificationcode_view, true);
            hideViewId(R.id.siji_qualification_certificate_layout, true);
            hideViewId(R.id.siji_qualification_certificate_view, true);

            hideViewId(R.id.siji_driver_card_layout, true);
            hideViewId(R.id.siji_driver_card_bottom_view, true);
        }

        // Must run before editShow, which adds the stored URLs to these lists, and before the
        // early return, because the pick callbacks write to them in every mode.
        initPhotoList();

        // Without a record no token is requested and setFaceConfig is not called here;
        // delayEntryPage requests a token itself when one is missing.
        if (data == null) {
            return;
        }

        tag = data.optString("AuditStatus");
        // Status "0" (waiting) only changes the navigation views; any value other than "0" or "2"
        // keeps the default layout with the skip link.
        if ("0".equals(tag)) { //## 等待审核
            hideViewId(R.id.siji_auth_skip_txt, true);
            showViewById(R.id.back_img);
        } else if ("2".equals(tag)) {//## 审核未通过
            showViewById(R.id.auth_fail_view);
            hideViewId(R.id.auth_success_view, true);
            showViewById(R.id.back_img);
            hideViewId(R.id.siji_auth_skip_txt, true);
            authStatusLayout.setVisibility(View.VISIBLE);
            // The reason is read from the key "RejcetReson" spelled exactly as shown; a missing
            // key leaves an empty reason in the message, since optString returns an empty string
            // then.
            authStatusTxt.setText(String.format("您的基本信息被拒绝了,拒绝原因为:%s", data.optString("RejcetReson")));
            showViewById(R.id.siji_auth_update_btn);
            hideViewId(R.id.siji_auth_save_btn, true);
            // Prefilling happens only for a rejected record, which is also the only case in which
            // the update button replaces save.
            editShow();
        }

        // Requests the token without opening the camera (flag false), so a later tap on the ID
        // area can open it at once instead of waiting for the request.
        initAccessTokenWithAkSk(false, "IDCardFront");

        // Called only when audit data exists, after the token request has been started.
        setFaceConfig();

    }

    /**
     * Creates one empty list per image slot; each is replaced wholesale only here, so the viewer
     * and callbacks always see the same instances afterwards.
     */
    private void initPhotoList() {
        avatarList = new ArrayList<>();
        idCardList = new ArrayList<>();
        reverseSideIdCardList = new ArrayList<>();
        driverLicenceList = new ArrayList<>();
        bizLicneseList = new ArrayList<>();
        qualificationCertificateList = new ArrayList<>();
        permitNumberList = new ArrayList<>();
    }

    /**
     * Checks the three permissions and either continues at once through delayEntryPage or asks
     * only for the missing ones. In the second case nothing more happens here;
     * onRequestPermissionsResult continues later with the type and view fields the click handler
     * stored before calling this.
     */
    private void judgePermission(int entryType, View view) {
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.isEmpty()) {
            delayEntryPage(entryType, view);
        } else {
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), REQUEST_PERMISSIONS_PICTURE);
        }
    }

    /**
     * Maps the entry type chosen in onClick to an action: 0 qualification certificate picker (code
     * 8), 1 face capture for the avatar, 2 OCR camera for the ID front, 3 ID back (11), 4 driver
     * licence (1), 5 business licence (6), 6 permit (13). Any other value only hides the keyboard.
     */
    private void delayEntryPage(int entryType, View view) {
        // The decor view can be null if the window has none yet; the keyboard is then left alone
        // and the action still runs.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
        }

        if (entryType == 0) {
            uploadImg(8);
        } else if (entryType == 1) {
            judgeFace();
        } else if (entryType == 2) {
            // With a token the camera opens whatever ocrFlag says. Without one,
            // initAccessTokenWithAkSk(true, ...) is called, and its idCardInit step opens the
            // camera only through the catch-all error branch.
            if (StringUtils.isNotBlank(accessToken) && ocrFlag) {
                openCamera("IDCardFront");
            } else if (StringUtils.isBlank(accessToken)) {
                initAccessTokenWithAkSk(true, "IDCardFront");
            } else if (!ocrFlag) {
                openCamera("IDCardFront");
            }
        } else if (entryType == 3) {
            uploadImg(11);
        } else if (entryType == 4) {
            uploadImg(1);
        } else if (entryType == 5) {
            uploadImg(6);
        } else if (entryType == 6) {
            uploadImg(13);
        }
    }

    /**
     * Handles only this screen's picture permission request; other request codes are passed to
     * nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_PICTURE) {
            // Goes through each result in order. A denial for which the system would no longer
            // show a rationale shows a dialog and returns, so delayEntryPage does not run.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    final boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (!flag) {
                        // Inside this branch the call repeats the outer question and gets the same
                        // false answer, so the dialog with "去打开" and type 1 is the one shown.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            PermissionsDialog("为保证您正常使用照片功能，需要获取您的相册与存储空间读写权限，请允许。", "确定", 0);
                        } else {
                            PermissionsDialog("未取得您的您的相册与存储空间读写权限，上传图片将不能使用，请前往应用权限->相机和存储空间打开权限。", "去打开", 1);
                        }
                        return;
                    } else {
                        // A denial that may still show a rationale only sets jupmPictureFlag to
                        // true; the loop goes on, and after it delayEntryPage still runs.
                        jupmPictureFlag = flag;
                    }
                }
            }
            // Reached when every permission was granted or each denial still allows a rationale;
            // resumes with the type and view that the click handler saved.
            delayEntryPage(type, view);//允许权限，有这个权限了，所以跳转
        }
    }

    /**
     * Requests an OCR token with a key and secret. On success the token is stored and idCardInit
     * prepares the native camera model, carrying flag through to decide whether the camera opens
     * afterwards. On failure only a toast appears and accessToken keeps its earlier value.
     */
    private void initAccessTokenWithAkSk(final boolean flag, final String contentType) {
        OCR.getInstance(getApplicationContext()).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                accessToken = result.getAccessToken();
                idCardInit(flag, contentType);
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                toast("AK，SK方式获取token失败");
            }
        }, getApplicationContext(), "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");
    }

    /**
     * Same flow as initAccessTokenWithAkSk, but the SDK reads the token from a licence file named
     * aip.license.
     */
    private void initAccessTokenLicenseFile(final boolean flag, final String contentType) {
        OCR.getInstance(getApplicationContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                accessToken = result.getAccessToken();
                idCardInit(flag, contentType);
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                toast("aip-ocr.license文件获取token失败");
            }
        }, "aip.license", getApplicationContext());
    }

    /**
     * Loads the native model used by the camera with the licence held by the OCR singleton. The
     * only callback is onError: codes 10, 11 and 12 show a toast and leave ocrFlag false, while
     * any other code sets ocrFlag back to true and, when flag is true, opens the camera for
     * contentType.
     */
    private void idCardInit(final boolean flag, final String contentType) {
        CameraNativeHelper.init(this, OCR.getInstance(this).getLicense(),
                new CameraNativeHelper.CameraNativeInitCallback() {
                    @Override
                    public void onError(int errorCode, Throwable e) {
                        ocrFlag = false;
                        if (errorCode == 10) {
                            toast("加载so失败，请确保apk中存在ui部分的so");
                        } else if (errorCode == 11) {
                            toast("权本地质量控制token获取失败");
                        } else if (errorCode == 12) {
                            // Looper.prepare and Looper.loop give the calling thread a message
                            // loop so the toast can be shown from it; loop does not return until
                            // that looper quits.
                            Looper.prepare();
                            toast("本地模型授权，模型加载失败");
                            Looper.loop();
                        } else {
                            if (!ocrFlag) {
                                ocrFlag = true;
                            }
                            if (flag) {
                                openCamera(contentType);
                            }
                        }
                    }
                });
    }

    /**
     * 打开Camera扫描身份证
     */
    private void openCamera(String contentType) {
        // Each call creates a new timestamped output path in the "idcard" image folder and stores
        // it in idImageFile, which onActivityResult and task 10 read later. Calling it again
        // before a result arrives replaces the file the result will be read from.
        idImageFile = new File(BitmapUtil.getImagePath("idcard", SiJiAuthNewT.this), System.currentTimeMillis() + ".png");
        Intent intent = new Intent(SiJiAuthNewT.this, CameraActivity.class);
        intent.putExtra("outputFilePath", idImageFile.getAbsolutePath());
        // Native quality checks are turned on. With nativeEnableManual also set, the model's
        // lifetime is managed here: idCardInit loads it and onDestroy releases it.
        intent.putExtra("nativeEnable", true);
        // 设置了之后CameraActivity中不再自动初始化和释放模型
        intent.putExtra("nativeEnableManual", true);
        intent.putExtra("contentType", contentType);
        // contentType picks the request code that onActivityResult compares against.
        if (contentType == "IDCardFront") {
            startActivityForResult(intent, REQUEST_CODE_CAMERA_ID_CARD_FRONT);
        } else {
            startActivityForResult(intent, REQUEST_CODE_CAMERA_ID_CARD_BACK);
        }
    }

    /**
     * Prefills the form from the rejected record. For each image slot it loads the stored URL with
     * Glide, sets the same URL as the view tag so the checks pass without a new pick, and seeds
     * the slot's viewer list. Role 1 then gets the permit, company and business licence data;
     * every other role gets the driver licence.
     */
    private void editShow() {
        // Only the name is skipped when blank; the other text fields take whatever optString
        // returns, which is an empty string for a missing key.
        if (StringUtils.isNotBlank(data.optString("Name"))) {
            userNameEt.setText(data.optString("Name"));
            userNameEt.setSelection(userNameEt.length());
        }

        qualificationCodeEt.setText(data.optString("QualificationsNum"));

        String touXiangUrl = data.optString("Avatar");
        hideViewId(R.id.siji_tou_xiang_txt, true);
        showViewById(R.id.siji_tou_xiang_img);
        Glide.with(this).load(touXiangUrl).into(touXiangImg);
        touXiangImg.setTag(touXiangUrl);
        if (StringUtils.isNotBlank(touXiangUrl) || !touXiangUrl.equals("/Contents/Images/none.png")) {
            avatarList.add(touXiangUrl);
        }

        cardNmuberEt.setText(data.optString("IdCard"));

        String idCardUrl = data.optString("IdCardUrl");
        hideViewId(R.id.siji_card_txt, true);
        showViewById(R.id.siji_card_img);
        Glide.with(this).load(idCardUrl).into(userIdCardImg);
        userIdCardImg.setTag(idCardUrl);
        if (StringUtils.isNotBlank(idCardUrl)) {
            idCardList.add(idCardUrl);
        }

        String reverseIdCardUrl = data.optString("IdCardreverseUrl");
        hideViewId(R.id.siji_reverse_side_card_txt, true);
        showViewById(R.id.siji_reverse_side_card_img);
        Glide.with(this).load(reverseIdCardUrl).into(reverseSideUserIdCardImg);
        reverseSideUserIdCardImg.setTag(reverseIdCardUrl);
        if (StringUtils.isNotBlank(reverseIdCardUrl)) {
            reverseSideIdCardList.add(reverseIdCardUrl);
        }

        String qualificationCertificateUrl = data.optString("QualificationsUrl");
        hideViewId(R.id.siji_qualification_certificate_txt, true);
        showViewById(R.id.siji_qualification_certificate_img);
        Glide.with(this).load(qualificationCertificateUrl).into(qualificationCertificateImg);
        qualificationCertificateImg.setTag(qualificationCertificateUrl);
        if (StringUtils.isNotBlank(qualificationCertificateUrl) || !touXiangUrl.equals("/Contents/Images/none.png")) {
            qualificationCertificateList.add(qualificationCertificateUrl);
        }

        // Reads the role from App again rather than from identity; both come from
        // App.getUserType(), so they agree unless the user type changes while the screen is open.
        if (App.getUserType() == 1) {
            String permitNumberUrl = data.optString("PermitNumberUrl");
            hideViewId(R.id.siji_permit_number_txt, true);
            showViewById(R.id.siji_permit_number_img);
            // The permit URL goes into permitNumberUrl, which the role 1 checks read, instead of
            // into the view tag used by the other slots.
            if (permitNumberImg != null) {
                this.permitNumberUrl = permitNumberUrl;
                Glide.with(this).load(permitNumberUrl).into(permitNumberImg);
                if (StringUtils.isNotBlank(permitNumberUrl) || !touXiangUrl.equals("/Contents/Images/none.png")) {
                    permitNumberList.add(permitNumberUrl);
                }
            }

            companyNameEt.setText(data.optString("Company"));
            companyEgalPersonEt.setText(data.optString("LegalPerson"));

            String bizLicneseUrl = data.optString("BizLicneseUrl");
            hideViewId(R.id.siji_business_license_txt, true);
            showViewById(R.id.siji_business_license_img);
            Glide.with(this).load(bizLicneseUrl).into(licenseImg);
            licenseImg.setTag(bizLicneseUrl);
            if (StringUtils.isNotBlank(bizLicneseUrl)) {
                bizLicneseList.add(bizLicneseUrl);
            }

            companyAddressEt.setText(data.optString("CompanyAddress"));
        } else {
            // Every role other than 1, including role 4, gets the driver licence filled in here
            // even though role 4 hides that section.
            String driverLicenceUrl = data.optString("DriverLicenceUrl");
            hideViewId(R.id.siji_driver_card_txt, true);
            showViewById(R.id.siji_driver_card_img);
            Glide.with(this).load(driverLicenceUrl).into(driverCardImg);
            driverCardImg.setTag(driverLicenceUrl);
            if (StringUtils.isNotBlank(driverLicenceUrl)) {
                driverLicenceList.add(driverLicenceUrl);
            }
        }
    }

    /**
     * Dispatches every annotated click: navigation, the save and update checks that start an
     * upload chain, slot taps that start a capture, and image taps that open the viewer.
     */
    @Override
    @OnClick({R.id.back_img, R.id.siji_auth_save_btn, R.id.siji_tou_xiang_layout, R.id.siji_card_layout, R.id.siji_reverse_side_card_layout, R.id.siji_qualification_certificate_layout, R.id.siji_driver_card_layout, R.id.siji_business_license_layout, R.id.siji_permit_number_layout, R.id.siji_permit_number_img, R.id.siji_business_license_img, R.id.siji_card_img, R.id.siji_reverse_side_card_img, R.id.siji_driver_card_img, R.id.siji_qualification_certificate_img, R.id.siji_tou_xiang_img, R.id.siji_auth_skip_txt, R.id.siji_auth_update_btn})
    public void onClick(View v) {
        super.onClick(v);
        // The decor view is captured once per click and passed on so delayEntryPage can hide the
        // keyboard with its window token.
        View view = this.getWindow().peekDecorView();
        switch (v.getId()) {
            case R.id.back_img: //返回
                goBack();
                break;
            // First submission. Checks run in screen order and the first failure stops with a
            // toast. For role 0 the chain that follows is 11, 8, 4, 12, 5 and then task 0, each
            // step started by taskDone with all Flags false; role 1 runs 11, 8, 4, 12, 6, then 0;
            // role 4 runs 8, 4, 12, then 0.
            case R.id.siji_auth_save_btn:// 保存按钮
                if (etIsNull(userNameEt)) {
                    toast("请输入姓名");
                    return;

                }

                //identity  0车员   1司机   4管理
                if (identity == 0) {// 车员
                    if (etIsNull(qualificationCodeEt)) {
                        toast("请输入从业资格证号");
                        return;
                    }

                    if (StringUtils.isBlank((String) qualificationCertificateImg.getTag())) {
                        toast("请上传从业资格证");
                        return;
                    }

                    if (StringUtils.isBlank((String) touXiangImg.getTag())) {
                        toast("请上传头像");
                        return;
                    }
                    if (StringUtils.isBlank((String) userIdCardImg.getTag())) {
                        toast("请上传身份证正面");
                        return;
                    }
                    if (etIsNull(cardNmuberEt)) {
                        toast("请输入身份证号");
                        return;
                    }
                    if (StringUtils.isBlank((String) reverseSideUserIdCardImg.getTag())) {
                        toast("请上传身份证反面");
                        return;
                    }

                    if (StringUtils.isBlank((String) driverCardImg.getTag())) {
                        toast("请上传驾驶证");
                        return;
                    }

                    doTask(11);
                } else if (identity == 1) { // 司机
                    if (StringUtils.isBlank((String) touXiangImg.getTag())) {
                        toast("请上传头像");
                        return;
                    }
                    if (StringUtils.isBlank((String) userIdCardImg.getTag())) {
                        toast("请上传身份证正面");
                        return;
                    }
                    if (etIsNull(cardNmuberEt)) {
                        toast("请输入身份证号");
                        return;
                    }
                    if (StringUtils.isBlank((String) reverseSideUserIdCardImg.getTag())) {
                        toast("请上传身份证反面");
                        return;
                    }
                    // The permit is checked through permitNumberUrl, because its preview never
                    // gets a tag.
                    if (StringUtils.isBlank(permitNumberUrl)) {
                        toast("请上传道路运输经营许可证");
                        return;
                    }
                    if (etIsNull(companyNameEt)) {
                        toast("请输入所属公司名称");
                        return;
                    }
                    if (etIsNull(companyEgalPersonEt)) {
                        toast("请输入企业法人");
                        return;
                    }
                    if (StringUtils.isBlank((String) licenseImg.getTag())) {
                        toast("请上传营业执照");
                        return;
                    }
                    if (etIsNull(companyAddressEt)) {
                        toast("请输入公司完整的地址");
                        return;
                    }

                    doTask(11);
                } else if (identity == 4) {// 管理
                    if (StringUtils.isBlank((String) touXiangImg.getTag())) {
                        toast("请上传头像");
                        return;
                    }
                    if (StringUtils.isBlank((String) userIdCardImg.getTag())) {
                        toast("请上传身份证正面");
                        return;
                    }
                    if (etIsNull(cardNmuberEt)) {
                        toast("请输入身份证号");
                        return;
                    }

                    if (StringUtils.isBlank((String) reverseSideUserIdCardImg.getTag())) {
                        toast("请上传身份证反面");
                        return;
                    }

                    doTask(8);
                }
                break;

            // Resubmission after rejection. The checks shared by all roles run first, then the
            // role-specific ones, then the Flags choose the first upload; a role other than 0, 1
            // or 4 stops after the shared checks.
            case R.id.siji_auth_update_btn:// 更新
                if (etIsNull(userNameEt)) {
                    toast("请输入姓名");
                    return;

                }
                if (StringUtils.isBlank((String) touXiangImg.getTag())) {
                    toast("请上传头像");
                    return;
                }

                if (StringUtils.isBlank((String) userIdCardImg.getTag())) {
                    toast("请上传身份证正面");
                    return;
                }
                if (etIsNull(cardNmuberEt)) {
                    toast("请输入身份证号");
                    return;
                }

                if (StringUtils.isBlank((String) reverseSideUserIdCardImg.getTag())) {
                    toast("请上传身份证反面");
                    return;
                }

                if (identity == 1) { // 司机
                    if (StringUtils.isBlank(permitNumberUrl)) {
                        toast("请上传道路运输经营许可证");
                        return;
                    }
                    if (etIsNull(companyNameEt)) {
                        toast("请输入所属公司名称");
                        return;
                    }
                    if (etIsNull(companyEgalPersonEt)) {
                        toast("请输入企业法人");
                        return;
                    }
                    if (StringUtils.isBlank((String) licenseImg.getTag())) {
                        toast("请上传营业执照");
                        return;
                    }
                    if (etIsNull(companyAddressEt)) {
                        toast("请输入公司完整的地址");
                        return;
                    }

                    // 各标记为true表示该图片被重新选择，需要先上传
                    if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(11);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    }
                } else if (identity == 0) {


                    if (etIsNull(qualificationCodeEt)) {
                        toast("请输入从业资格证号");
                        return;
                    }

                    if (StringUtils.isBlank((String) qualificationCertificateImg.getTag())) {
                        toast("请上传从业资格证");
                        return;
                    }
                    if (StringUtils.isBlank((String) driverCardImg.getTag())) {
                        toast("请上传驾驶证");
                        return;
                    }

                    // Same priority order as for role 1, with the driver licence (task 5) in the
                    // last place: certificate 11, avatar 8, ID front 4, ID back 12, driver licence
                    // 5, otherwise task 1.
                    if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(11);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    }
                } else if (identity == 4) {
                    // Role 4 has three slots, so the order is avatar 8, ID front 4, ID back 12,
                    // and with none replaced task 1 runs directly.
                    if (avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                        doTask(8);
                    } else if (avatarFlag && idFlag && !reverseSideIdCardFlag) {
                        doTask(8);
                    } else if (avatarFlag && !idFlag && reverseSideIdCardFlag) {
                        doTask(8);
                    } else if (avatarFlag && idFlag && reverseSideIdCardFlag) {
                        doTask(8);
                    } else if (!avatarFlag && idFlag && !reverseSideIdCardFlag) {
                        doTask(4);
                    } else if (!avatarFlag && idFlag && reverseSideIdCardFlag) {
                        doTask(4);
                    } else if (!avatarFlag && !idFlag && reverseSideIdCardFlag) {
                        doTask(12);
                    } else if (!avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                        doTask(1);
                    }
                }

                break;

            // Leaves for the main tab screen without submitting anything; the link is hidden for
            // records in state "0" or "2".
            case R.id.siji_auth_skip_txt: //跳过
                open(TabMainActivity.class);
                break;
            case R.id.siji_tou_xiang_layout: //头像
                // Until jupmPictureFlag is true, the decor view and entry type are stored before
                // the permission check so the permission callback can resume the same action;
                // afterwards delayEntryPage is called straight away with the literal type.
                if (!jupmPictureFlag) {
                    this.view = view;
                    type = 1;
                    judgePermission(type, view);
                } else {
                    delayEntryPage(1, view);
                }
                break;
            case R.id.siji_card_layout://身份证
                if (!jupmPictureFlag) {
                    this.view = view;
                    type = 2;
                    judgePermission(type, view);
                } else {
                    delayEntryPage(2, view);
                }
                break;
            // Tapping the image itself shows the current picture in the viewer, while tapping its
            // layout starts a new capture.
            case R.id.siji_card_img://身份证
                openPhoto(idCardList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_reverse_side_card_layout:
                if (!jupmPictureFlag) {
                    this.view = view;
                    type = 3;
                    judgePermission(type, view);
                } else {
                    delayEntryPage(3, view);
                }
                break;
            case R.id.siji_qualification_certificate_layout://从业资格证
                if (!jupmPictureFlag) {
                    this.view = view;
                    type = 0;
                    judgePermission(type, view);
                } else {
                    delayEntryPage(0, view);
                }
                break;
            case R.id.siji_driver_card_layout://驾驶证
                if (!jupmPictureFlag) {
                    this.view = view;
                    type = 4;
                    judgePermission(type, view);
                } else {
                    delayEntryPage(4, view);
                }
                break;

            case R.id.siji_business_license_layout://营业执照
                if (!jupmPictureFlag) {
                    this.view = view;
                    type = 5;
                    judgePermission(type, view);
                } else {
                    delayEntryPage(5, view);
                }
                break;

            case R.id.siji_permit_number_layout://道路运输经营许可证
                if (!jupmPictureFlag) {
                    this.view = view;
                    type = 6;
                    judgePermission(type, view);
                } else {
                    delayEntryPage(6, view);
                }
                break;

            case R.id.siji_permit_number_img://道路运输经营许可证照片
                openPhoto(permitNumberList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_business_license_img://营业执照照片
                openPhoto(bizLicneseList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_reverse_side_card_img://身份证反面照片
                openPhoto(reverseSideIdCardList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_driver_card_img://驾驶证照片
                openPhoto(driverLicenceList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_qualification_certificate_img://从业资格证
                openPhoto(qualificationCertificateList, 0, "", true, false, R.drawable.img2, this);
                break;
            case R.id.siji_tou_xiang_img:// 头像
                openPhoto(avatarList, 0, "", true, false, R.drawable.img2, this);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the full-screen pager over the given list starting at its first item, with the counter
     * shown and download turned off; the remaining parameters are not read, and the placeholder
     * comes from R.drawable.img2 directly.
     */
    private void openPhoto(ArrayList<String> arrayList, int position, String filePath, boolean indexFlag, boolean downloadFlag, int extSharePhotoPlaceholder, Context context) {
        ImagePagerActivity.startActivity(context,
                new PictureConfig.Builder().setListData(arrayList).setPosition(position).setDownloadPath("pictureviewer")
                        .setIsShowNumber(true).needDownload(false).setPlacrHolder(R.drawable.img2).build());
    }

    /**
     * The slot code is stored before pickPhoto because the picture arrives later through
     * setBitmap, setImageFile and setImageResponse, which switch on it; starting a second pick
     * first would send both results to the second slot.
     */
    private void uploadImg(int uploadImgFlag) {
        this.uploadImgFlag = uploadImgFlag;
        pickPhoto(R.id.root_view, uploadImgFlag);
    }

    /**
     * Shows the picked picture in the preview of the slot named by uploadImgFlag. The avatar and
     * ID front are not handled here, since they come from the face activity and the OCR camera.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        switch (uploadImgFlag) {
            case 11:
                hideViewId(R.id.siji_reverse_side_card_txt, true);
                showViewById(R.id.siji_reverse_side_card_img);
                reverseSideUserIdCardImg.setImageBitmap(bitmap);
                break;
            case 8:
                hideViewId(R.id.siji_qualification_certificate_txt, true);
                showViewById(R.id.siji_qualification_certificate_img);
                qualificationCertificateImg.setImageBitmap(bitmap);
                break;
            case 1:
                hideViewId(R.id.siji_driver_card_txt, true);
                showViewById(R.id.siji_driver_card_img);
                driverCardImg.setImageBitmap(bitmap);
                break;
            case 6:
                hideViewId(R.id.siji_business_license_txt, true);
                showViewById(R.id.siji_business_license_img);
                licenseImg.setImageBitmap(bitmap);
                break;
            case 13:
                hideViewId(R.id.siji_permit_number_txt, true);
                showViewById(R.id.siji_permit_number_img);
                permitNumberImg.setImageBitmap(bitmap);
                break;
        }
    }

    /**
     * Records the picked file for the slot's upload task, replaces the first viewer entry, and in
     * the rejected state marks the slot as replaced. The permit is the only slot whose view tag is
     * not set; its URL arrives through setImageResponse or task 13 instead.
     */
    @Override
    public void setImageFile(File imageFile) {
        super.setImageFile(imageFile);
        switch (uploadImgFlag) {
            case 11:
                reverseSideIdImageFile = imageFile;
                reverseSideUserIdCardImg.setTag(imageFile.getAbsolutePath());
                // The Flag is set only in the rejected state, so in a first submission a new pick
                // never changes the upload order, which stays the fixed chain driven by all-false
                // Flags.
                if ("2".equals(tag) && !reverseSideIdCardFlag) {
                    reverseSideIdCardFlag = true;
                }
                if (reverseSideIdCardList != null) {
                    if (reverseSideIdCardList.size() > 0) {
                        reverseSideIdCardList.set(0, imageFile.getAbsolutePath());
                    } else {
                        reverseSideIdCardList.add(imageFile.getAbsolutePath());
                    }
                }
                break;
            case 8:
                qualificationCertificateFile = imageFile;
                qualificationCertificateImg.setTag(imageFile.getAbsolutePath());
                if ("2".equals(tag) && !qualificationCertificateFlag) {
                    qualificationCertificateFlag = true;
                }
                if (qualificationCertificateList != null) {
                    if (qualificationCertificateList.size() > 0) {
                        qualificationCertificateList.set(0, imageFile.getAbsolutePath());
                    } else {
                        qualificationCertificateList.add(imageFile.getAbsolutePath());
                    }
                }
                break;
            case 1:
                driverImageFile = imageFile;
                driverCardImg.setTag(imageFile.getAbsolutePath());
                if ("2".equals(tag) && !driverFlag) {
                    driverFlag = true;
                }
                if (driverLicenceList != null) {
                    if (driverLicenceList.size() > 0) {
                        driverLicenceList.set(0, imageFile.getAbsolutePath());
                    } else {
                        driverLicenceList.add(imageFile.getAbsolutePath());
                    }
                }
                break;
            case 6:
                licenseImageFile = imageFile;
                licenseImg.setTag(imageFile.getAbsolutePath());
                if ("2".equals(tag) && !licenseFlag) {
                    licenseFlag = true;
                }
                if (bizLicneseList != null) {
                    if (bizLicneseList.size() > 0) {
                        bizLicneseList.set(0, imageFile.getAbsolutePath());
                    } else {
                        bizLicneseList.add(imageFile.getAbsolutePath());
                    }
                }
                break;
            case 13:
                permitNumberFile = imageFile;
                if (permitNumberList != null) {
                    if (permitNumberList.size() > 0) {
                        permitNumberList.set(0, imageFile.getAbsolutePath());
                    } else {
                        permitNumberList.add(imageFile.getAbsolutePath());
                    }
                }
                break;
        }
    }

    /**
     * Only the permit slot (code 13) keeps the picker's response text as its URL; for every other
     * slot the URL comes from its own upload task.
     */
    @Override
    public void setImageResponse(String response) {
        super.setImageResponse(response);
        if (uploadImgFlag == 13)
            permitNumberUrl = response;
    }

    /**
     * Runs one numbered network task and returns its result; ids not handled here, and task 0 or 1
     * for a role other than 0, 1 or 4, fall through to the base class. Each upload task sends the
     * File field that the matching pick or capture callback stored.
     */
    @Override
    public HttpResult doTask(int taskId, Object... args) throws Exception {

        switch (taskId) {
            // First submission: sends the URLs collected by the upload chain, with empty strings
            // in the argument positions a role does not use.
            case 0: // 提交资料
                if (identity == 0) {
                    return HttpService.updateAuditInfo(avatarUrl, etTxt(userNameEt), etTxt(cardNmuberEt), idImageUrl, reverseSideIdImageUrl, driverImageUrl, identity, "", "", "", "", etTxt(qualificationCodeEt), qualificationCertificateUrl, "");
                } else if (identity == 1) {
                    return HttpService.updateAuditInfo(avatarUrl, etTxt(userNameEt), etTxt(cardNmuberEt), idImageUrl, reverseSideIdImageUrl, "", identity, etTxt(companyNameEt), etTxt(companyEgalPersonEt), licenseImageUrl, etTxt(companyAddressEt), etTxt(cardNmuberEt), "", permitNumberUrl);
                } else if (identity == 4) {
                    return HttpService.updateAuditInfo(avatarUrl, etTxt(userNameEt), etTxt(cardNmuberEt), idImageUrl, reverseSideIdImageUrl, "", identity, "", "", "", "", "", "", "");
                }
                break;

            // The branches below choose, for each slot, the freshly uploaded URL when its Flag is
            // true and the view's tag otherwise, which for an unreplaced image is the stored URL
            // set by editShow.
            case 1: // 修改基本信息，重新上传过的图片用新地址，其余沿用原地址
                if (identity == 0) {
                    String avatar;
                    String idCardFront;
                    String idCardReverse;
                    String driverLicence;
                    String qualificationCertificate;
                    // Example: with only idFlag true, the third-to-last branch applies, so
                    // idCardFront is idImageUrl from task 4, while the avatar, ID back, driver
                    // licence and certificate keep their tags.
                    if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = driverImageUrl;
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = driverImageUrl;
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = driverImageUrl;
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = driverImageUrl;
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = driverImageUrl;
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = driverImageUrl;
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = driverImageUrl;
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = qualificationCertificateUrl;
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = driverImageUrl;
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = driverImageUrl;
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = driverImageUrl;
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = driverImageUrl;
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = driverImageUrl;
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = driverImageUrl;
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = driverImageUrl;
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = (String) driverCardImg.getTag();
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        driverLicence = driverImageUrl;
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = driverImageUrl;
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        qualificationCertificate = (String) qualificationCertificateImg.getTag();
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        driverLicence = (String) driverCardImg.getTag();
                    } else {
                        avatar = "";
                        idCardFront = "";
                        idCardReverse = "";
                        driverLicence = "";
                        qualificationCertificate = "";
                    }
                    // Role 0 submission: driver licence and qualification data included, company
                    // arguments left empty.
                    return HttpService.updateAuditInfo(avatar, etTxt(userNameEt), etTxt(cardNmuberEt), idCardFront, idCardReverse, driverLicence, identity, "", "", "", "", etTxt(qualificationCodeEt), qualificationCertificate, "");
                } else if (identity == 1) {
                    String avatar;
                    String idCardFront;
                    String idCardReverse;
                    String businessLicense;
                    // Same per-slot rule with the business licence in place of the driver licence.
                    // The certificate Flag takes part in matching but changes none of the chosen
                    // values, since no certificate URL is sent for role 1.
                    if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = (String) licenseImg.getTag();
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = (String) licenseImg.getTag();
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = (String) licenseImg.getTag();
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = (String) licenseImg.getTag();
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = licenseImageUrl;
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = (String) licenseImg.getTag();
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = (String) licenseImg.getTag();
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = licenseImageUrl;
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = (String) licenseImg.getTag();
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = licenseImageUrl;
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = licenseImageUrl;
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = (String) licenseImg.getTag();
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = licenseImageUrl;
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = licenseImageUrl;
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = licenseImageUrl;
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = licenseImageUrl;
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = (String) licenseImg.getTag();
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = (String) licenseImg.getTag();
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = (String) licenseImg.getTag();
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = licenseImageUrl;
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = (String) licenseImg.getTag();
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = licenseImageUrl;
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = licenseImageUrl;
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = licenseImageUrl;
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = (String) licenseImg.getTag();
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = (String) licenseImg.getTag();
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = licenseImageUrl;
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = licenseImageUrl;
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = (String) licenseImg.getTag();
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                        businessLicense = licenseImageUrl;
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = licenseImageUrl;
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                        businessLicense = (String) licenseImg.getTag();
                    } else {
                        avatar = "";
                        idCardFront = "";
                        idCardReverse = "";
                        businessLicense = "";
                    }
                    // Role 1 submission: company name, legal person, address and permitNumberUrl
                    // are sent along with the chosen image URLs.
                    return HttpService.updateAuditInfo(avatar, etTxt(userNameEt), etTxt(cardNmuberEt), idCardFront, idCardReverse, "", identity, etTxt(companyNameEt), etTxt(companyEgalPersonEt), businessLicense, etTxt(companyAddressEt), etTxt(qualificationCodeEt), "", permitNumberUrl);
                } else if (identity == 4) {
                    String avatar;
                    String idCardFront;
                    String idCardReverse;
                    // Three-slot version of the same rule for role 4: uploaded URL when the Flag
                    // is set, tag otherwise.
                    if (avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                    } else if (avatarFlag && idFlag && !reverseSideIdCardFlag) {
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                    } else if (avatarFlag && !idFlag && reverseSideIdCardFlag) {
                        avatar = avatarUrl;
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                    } else if (avatarFlag && idFlag && reverseSideIdCardFlag) {
                        avatar = avatarUrl;
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                    } else if (!avatarFlag && idFlag && !reverseSideIdCardFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                    } else if (!avatarFlag && idFlag && reverseSideIdCardFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = idImageUrl;
                        idCardReverse = reverseSideIdImageUrl;
                    } else if (!avatarFlag && !idFlag && reverseSideIdCardFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = reverseSideIdImageUrl;
                    } else if (!avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                        avatar = (String) touXiangImg.getTag();
                        idCardFront = (String) userIdCardImg.getTag();
                        idCardReverse = (String) reverseSideUserIdCardImg.getTag();
                    } else {
                        avatar = "";
                        idCardFront = "";
                        idCardReverse = "";
                    }
                    return HttpService.updateAuditInfo(avatar, etTxt(userNameEt), etTxt(cardNmuberEt), idCardFront, idCardReverse, "", identity, "", "", "", "", "", "", "");
                }
                break;
            // Fetches the full profile; taskDone stores it and leaves the screen.
            case 2: //获取用户信息
                return HttpService.getFullInfo();
            case 4: // 上传身份证正面
                return HttpService.uploadImg("idcard", idImageFile);
            case 5: // 上传驾驶证
                return HttpService.uploadImg("drivecard", driverImageFile);
            case 6: // 上传营业执照
                return HttpService.uploadImg("yycard", licenseImageFile);
            case 8: // 上传头像
                return HttpService.uploadImg("avatar", avatarFile);
            // Sends the captured ID front with the side "front" and the current token; the
            // recognised fields come back to taskDone as task 10.
            case 10: // 身份证识别
                return HttpService.ocrIdcard(idImageFile, "front", accessToken);
            case 11: // 上传从业资格证
                return HttpService.uploadImg("cycard", qualificationCertificateFile);
            case 12: // 上传身份证反面
                return HttpService.uploadImg("sfzfmcard", reverseSideIdImageFile);
            case 13: // 道路运输经营许可证
                return HttpService.uploadImg("dlyscard", permitNumberFile);
        }

        return super.doTask(taskId, args);
    }

    /**
     * Reacts to each task's result. On success it stores upload URLs and starts the next task in
     * the chain, which is how the whole submission advances one request at a time. On failure it
     * shows a message for that task and starts nothing more, so the chain stops where it failed.
     */
    @Override
    public void taskDone(int taskId, HttpResult result) {
        super.taskDone(taskId, result);
        // A null result stops here, before any chain step, so nothing further is uploaded or
        // submitted.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            // After the first submission the profile is fetched with executeWeb, while after a
            // resubmission doTask(2) is called directly.
            if (taskId == 0) {// 提交用户基本资料
                executeWeb(2, null);
            } else if (1 == taskId) {//  修改基本信息
                doTask(2);
            } else if (2 == taskId) {// 获取用户信息
                // The fetched profile is saved into App before leaving. State "0" goes back with
                // "back", state "2" goes back with "main", and with no record the flow moves on to
                // AddShip for role 4 or SiJiCarAddT for the other roles.
                App.setUserInfo(result.payload.toString());
                if ("0".equals(tag)) {// 填写信息提交认证
                    toast("个人信息添加成功");
                    back("back", "SijiAuthT");
                } else if ("2".equals(tag)) { // 审核未通过返回修改
                    toast("个人信息修改成功");
                    back("main", "SijiAuthT");
                } else {
                    toast("个人信息添加成功");
                    if (App.getUserType() == 4) {
                        open(AddShip.class, true);
                    } else {
                        open(SiJiCarAddT.class, true);
                    }
                }
            } else if (4 == taskId) {// 身份证正面
                // The reply payload is a string; the URL kept is the text after its first 28
                // characters, and a shorter payload would make substring throw.
                idImageUrl = ((String) result.payload).substring(28);
                if (identity == 0) {
                    // For the listed combinations the next step after the ID front follows the
                    // same priority as onClick: ID back 12, then driver licence 5, then task 1.
                    // With all Flags false (first submission) it is 12.
                    if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(12);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(12);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(12);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(12);
                    }
                } else if (1 == identity) {
                    // For the listed combinations the order is ID back 12, then business licence
                    // 6, then task 1; all Flags false gives 12 as in the first-submission chain.
                    if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(12);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(12);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(12);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(12);
                    }
                } else if (4 == identity) {
                    // Role 4: ID back 12 if replaced, otherwise task 1; all false continues the
                    // first-submission chain with 12.
                    if (!avatarFlag && idFlag && !reverseSideIdCardFlag) {
                        doTask(1);
                    } else if (avatarFlag && idFlag && !reverseSideIdCardFlag) {
                        doTask(1);
                    } else if (!avatarFlag && idFlag && reverseSideIdCardFlag) {
                        doTask(12);
                    } else if (avatarFlag && idFlag && reverseSideIdCardFlag) {
                        doTask(12);
                    } else if (!avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                        doTask(12);
                    }
                }
            } else if (5 == taskId) {// 驾驶证
                // All Flags false means the role 0 first-submission chain has reached its last
                // upload, so task 0 submits; any Flag set means an update, so task 1 resubmits.
                driverImageUrl = ((String) result.payload).substring(28);
                if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                    doTask(0);
                } else {
                    doTask(1);
                }
            } else if (6 == taskId) {// 营业执照
                // Same rule as the driver licence step, using licenseFlag for the role 1 chain.
                licenseImageUrl = ((String) result.payload).substring(28);
                if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                    doTask(0);
                } else {
                    doTask(1);
                }
            } else if (8 == taskId) {//头像
                // After the avatar, the next step follows the order ID front 4, ID back 12, then
                // the last licence (5 for role 0, 6 for role 1), then task 1; all Flags false
                // continues the first submission with 4.
                avatarUrl = ((String) result.payload).substring(28);
                if (identity == 0) {
                    if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(4);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(12);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(4);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(4);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(12);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(4);
                    }
                } else if (1 == identity) {
                    if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(4);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(12);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(4);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(4);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(12);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(12);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(4);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(4);
                    }
                } else if (4 == identity) {
                    if (avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                        doTask(1);
                    } else if (avatarFlag && idFlag && !reverseSideIdCardFlag) {
                        doTask(4);
                    } else if (avatarFlag && !idFlag && reverseSideIdCardFlag) {
                        doTask(12);
                    } else if (avatarFlag && idFlag && reverseSideIdCardFlag) {
                        doTask(4);
                    } else if (!avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                        doTask(4);
                    }
                }
            } else if (10 == taskId) {
                JSONObject jsonObject;
                // The payload may already be a JSONObject or may be text that is parsed here.
                if (result.payload != null && result.payload instanceof JSONObject) {
                    jsonObject = (JSONObject) result.payload;
                } else {
                    jsonObject = AppUtil.toJsonObject(result.payload.toString());
                }
                String error_code = jsonObject.optString("error_code");
                // A reply with an error_code deletes the captured picture and returns silently, so
                // neither the ID number nor the preview changes.
                if (StringUtils.isNotBlank(error_code)) {
                    if (idImageFile != null && idImageFile.exists()) {
                        idImageFile.delete();
                    }
                    return;
                }
                String words_result = jsonObject.optString("words_result");
                JSONObject jsonObject1 = AppUtil.toJsonObject(words_result);
                // This local tag shadows the field, which is why the state check below reads
                // this.tag.
                String tag = jsonObject1.optString("公民身份号码");
                JSONObject jsonObject2 = AppUtil.toJsonObject(tag);
                // When no ID number was recognised the picture is deleted and the preview is left
                // unchanged, so the user has to capture again.
                if (StringUtils.isBlank(jsonObject2.optString("words"))) {
                    if (idImageFile != null && idImageFile.exists()) {
                        idImageFile.delete();
                    }
                    return;
                }
                String idStr = jsonObject2.optString("words");
                if (StringUtils.isNotBlank(idStr)) {
                    cardNmuberEt.setText(idStr);
                    cardNmuberEt.setSelection(idStr.length());
                }
                // In the rejected state a recognised ID front counts as replaced, so the update
                // chain uploads it with task 4.
                if ("2".equals(this.tag) && !idFlag) {
                    idFlag = true;
                }
                hideViewId(R.id.siji_card_txt, true);
                showViewById(R.id.siji_card_img);
                // Decoded with inSampleSize 2: for example a 4000×3000 photo becomes 2000×1500, a
                // quarter of the pixels, which is enough for the preview.
                Bitmap bitmap = BitmapFactory.decodeFile(idImageFile.getAbsolutePath(), getBitmapOption(2));
                userIdCardImg.setImageBitmap(bitmap);
                userIdCardImg.setTag(idImageFile.getAbsolutePath());

            } else if (11 == taskId) {// 从业资格证
                // After the certificate, the next step follows avatar 8, ID front 4, ID back 12,
                // then the last licence, then task 1; all Flags false continues the first
                // submission with 8.
                qualificationCertificateUrl = ((String) result.payload).substring(28);
                if (identity == 0) {
                    if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(8);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(4);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(12);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(8);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(8);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(8);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(4);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(4);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(12);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(8);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(8);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(8);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(4);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(8);
                    }
                } else if (1 == identity) {
                    if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(8);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(4);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(12);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(8);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(8);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(8);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(4);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(4);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(12);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(8);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(8);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(8);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(4);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(8);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(8);
                    }
                }
            } else if (12 == taskId) {
                // After the ID back the remaining step is the last licence (5 for role 0, 6 for
                // role 1) or task 1. All Flags false continues the first submission with 5 or 6,
                // and for role 4 goes straight to task 0.
                reverseSideIdImageUrl = ((String) result.payload).substring(28);
                if (identity == 0) {
                    if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !driverFlag) {
                        doTask(1);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && driverFlag) {
                        doTask(5);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !driverFlag) {
                        doTask(5);
                    }
                } else if (1 == identity) {
                    if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && !reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (!qualificationCertificateFlag && avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (!qualificationCertificateFlag && avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && !licenseFlag) {
                        doTask(1);
                    } else if (!qualificationCertificateFlag && !avatarFlag && idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && reverseSideIdCardFlag && licenseFlag) {
                        doTask(6);
                    } else if (!qualificationCertificateFlag && !avatarFlag && !idFlag && !reverseSideIdCardFlag && !licenseFlag) {
                        doTask(6);
                    }
                } else if (4 == identity) {
                    if (!avatarFlag && !idFlag && reverseSideIdCardFlag) {
                        doTask(1);
                    } else if (avatarFlag && !idFlag && reverseSideIdCardFlag) {
                        doTask(1);
                    } else if (!avatarFlag && idFlag && reverseSideIdCardFlag) {
                        doTask(1);
                    } else if (avatarFlag && idFlag && reverseSideIdCardFlag) {
                        doTask(1);
                    } else if (!avatarFlag && !idFlag && !reverseSideIdCardFlag) {
                        doTask(0);
                    }
                }
            } else if (13 == taskId) {
                // The permit reply only stores its URL; no further task is started from here.
                permitNumberUrl = ((String) result.payload).substring(28);
            }
        } else {
            // Each failed upload shows a toast naming its slot and starts nothing else, so the
            // user can press save or update again.
            if (4 == taskId) {// 身份证正面
                toast("身份证正面上传失败,请重新牌照或者重新提交");
            } else if (5 == taskId) {// 驾驶证
                toast("驾驶证上传失败,请重新提交");
            } else if (6 == taskId) {// 营业执照
                toast("营业执照上传失败,请重新提交");
            } else if (8 == taskId) {//头像
                toast("头像上传失败,请重新提交");
            } else if (11 == taskId) {// 从业资格证
                toast("从业资格证上传失败,请重新提交");
            } else if (12 == taskId) {
                toast("身份证反面上传失败,请重新提交");
            } else if (13 == taskId) {// 道路运输经营许可证
                // A failed permit upload also clears its preview and shows the placeholder text
                // again.
                hideViewId(R.id.siji_permit_number_img, true);
                showViewById(R.id.siji_permit_number_txt);
                permitNumberImg.setImageBitmap(null);
                toast("道路运输经营许可证上传失败,请重新提交");
            } else {
                toast(result.returnMsg);
            }
        }
    }

    /**
     * 开始人脸
     */
    private void judgeFace() {
        // App.livenessList is shared through App, so replacing Eye with Mouth as the first action
        // also changes it for later liveness checks elsewhere in the app.
        if (App.livenessList != null && App.livenessList.size() > 0 && App.livenessList.get(0).equals(LivenessTypeEnum.Eye)) {
            // 设置为张嘴活体检测
            App.livenessList.set(0, LivenessTypeEnum.Mouth);
        }
        Intent intent = new Intent(SiJiAuthNewT.this, FaceLivenessExpActivity.class);
        startActivityForResult(intent, REQUEST_TRACK_FACE);
    }

    /**
     * Handles the face capture, the ID front camera and request code 100; any result without data
     * is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == (REQUEST_TRACK_FACE)) {
            if (data != null) {
                // The liveness activity returns the path of the captured image; size is logged in
                // KB by integer division, so 153600 bytes logs as 150.
                String filePath = data.getStringExtra("imageFilePath");
                final File file = new File(filePath);
                ALog.e("文件普通压缩的大小:" + file.length() / 1024 + "KB");
                // The uncompressed image is decoded for the preview before compression starts, so
                // either callback can show it.
                avatarBitmap = BitmapFactory.decodeFile(filePath);
                ImageCompression.LubanImage(SiJiAuthNewT.this, file, 200, BitmapUtil.getPath(SiJiAuthNewT.this), new ImageCompression.OnImageCompressionListener() {

                    @Override
                    public void onSuccess(File file) {
                        // On success the compressed file is what task 8 uploads and what the view
                        // tag and viewer list point to.
                        avatarFile = file;
                        hideViewId(R.id.siji_tou_xiang_txt, true);
                        showViewById(R.id.siji_tou_xiang_img);
                        touXiangImg.setImageBitmap(avatarBitmap);
                        touXiangImg.setTag(file.getAbsolutePath());
                        if ("2".equals(tag) && !avatarFlag) {
                            avatarFlag = true;
                        }
                        if (avatarList != null) {
                            if (avatarList.size() > 0) {
                                avatarList.set(0, file.getAbsolutePath());
                            } else {
                                avatarList.add(file.getAbsolutePath());
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On compression failure the original capture is used for the upload and
                        // the tag instead; unlike onSuccess, avatarList is left unchanged.
                        avatarFile = file;
                        hideViewId(R.id.siji_tou_xiang_txt, true);
                        showViewById(R.id.siji_tou_xiang_img);
                        touXiangImg.setImageBitmap(avatarBitmap);
                        touXiangImg.setTag(avatarFile.getAbsolutePath());
                        if ("2".equals(tag) && !avatarFlag) {
                            avatarFlag = true;
                        }
                    }
                });
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_ID_CARD_FRONT) {
            if (data != null) {
                // The camera output path was chosen by openCamera; it is put in the viewer list
                // before OCR runs, and task 10 then decides whether the picture is kept and shown.
                if (idImageFile != null) {
                    String filePath = idImageFile.getAbsolutePath();
                    if (idCardList != null) {
                        if (idCardList.size() > 0) {
                            idCardList.set(0, filePath);
                        } else {
                            idCardList.add(filePath);
                        }
                    }
                    doTask(10);
                }
            }
        } else {
            if (data == null) {
                return;
            }
            // Request code 100 returns to the caller with "name" when it comes back with data.
            if (requestCode == 100) {
                back("name", "SiJiAuthT");
            }
        }
    }

    /**
     * 调整显示比例
     *
     * @param sampleSize 缩小比例:1->全尺寸 2->缩小4/1显示 3、4->缩小8/1显示 5、6、7、8->缩小16/1显示......
     * @return BitmapFactory.Options 配置
     */
    private BitmapFactory.Options getBitmapOption(int sampleSize) {
        // A garbage collection is requested before the options are built; inSampleSize is applied
        // as passed.
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = sampleSize;
        return options;
    }

    /**
     * Starts the analytics page timer and session; onPause ends both with the same page name, so
     * the two must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 友盟
        MobclickAgent.onPageStart("实名认证页面");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟
        MobclickAgent.onPageEnd("实名认证页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // 释放内存资源
        CameraNativeHelper.release();
        // The native camera model loaded by idCardInit is released before the activity is torn
        // down, since nativeEnableManual tells the camera not to release it.
        super.onDestroy();
    }

}
