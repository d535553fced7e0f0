/*
 * Shows the user's basic profile and lets the user edit it. The profile comes as a JSON string
 * passed in the intent extra "tag", and its AuditStatus picks one of four views: approved,
 * rejected, under review, or not yet filled in. Read-only rows are shown by swapping each plain
 * text view for its "success" twin, and App.getUserType() hides or adds the licence, ship and
 * company rows. Tapping an editable row opens UpdateBasicsT with a request code from 501 to 507,
 * and onActivityResult shows the returned value and switches to the under-review view. In state
 * "0" every row opens SiJiAuthNewT instead. Changing the avatar runs face detection, saves the
 * captured image and passes it to task 8; taskDone then chains the upload result into task 5 and
 * task 5's success into task 6.
 */
package com.sp.here.t.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.android.util.AppUtil;
import com.android.widgets.CircleImageView;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sp.here.App;
import com.sp.here.R;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.BaseT;
import com.sp.here.t.face.BitmapUtil;
import com.sp.here.t.face.FaceDetectExpActivity;
import com.sp.here.t.face.ImageSaveUtil;
import com.sp.here.t.siji.SiJiAuthNewT;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicsT extends BaseT {

    /**
     * AuditStatus as a string. Every state check in this class compares it with "0" to "3".
     */
    private String tag;
    @ViewInject(R.id.user_name_layout)
    private RelativeLayout name_layout;
    @ViewInject(R.id.user_shiming_layout)
    private RelativeLayout shiMingLayout;
    @ViewInject(R.id.basics_user_status_layout)
    private RelativeLayout status_layout;
    @ViewInject(R.id.basics_user_status_txt)
    private TextView status_txt;
    @ViewInject(R.id.basics_shiming_state_txt)
    private TextView shiMingStateTxt;
    @ViewInject(R.id.basics_user_touxiang_img)
    private CircleImageView touXiangImg;
    @ViewInject(R.id.user_touxiang_layout)
    private RelativeLayout touXiangLayout;
    @ViewInject(R.id.basics_user_bank_card_number_show_txt)
    private TextView bankCardNumberTxt;
    /**
     * Parsed profile, read with opt* calls, so a missing key yields "" or 0 instead of throwing.
     * onActivityResult also writes the new image URLs back into it.
     */
    private JSONObject data;
    /**
     * Single-element list for the picture viewer. It is filled only when an avatar exists, which
     * is also the only case where the image is clickable.
     */
    private ArrayList<String> photoList;
    private final String TAG = "个人信息页面";
    /**
     * Request code for face detection, kept apart from 300 and 501 to 507, which the switch in
     * onActivityResult handles.
     */
    private static final int REQUEST_TRACK_FACE = 1;
    /**
     * Temporary image file written after face detection. taskDone deletes it once task 8 succeeds.
     */
    private File avatorFile;
    private boolean faceTag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basics_user);
        data = AppUtil.toJsonObject(getIntentString("tag"));
        // Example: AuditStatus "3" calls waitAuditShow, which ends in initShow. Status "0" only
        // shows the prompt and leaves the rows as the layout defines them. Any other value matches
        // no branch.
        tag = data.optString("AuditStatus");
        if ("1".equals(tag)) {
            status_layout.setVisibility(View.GONE);
            touXiangLayout.setEnabled(false);
            addTextViewByIdAndStr(R.id.basics_shiming_state_txt, "已通过认证，不可修改");
            initShow();
        } else if ("2".equals(tag)) {
            status_layout.setVisibility(View.VISIBLE);
            // The colours are ARGB ints: a pale red background with red text for the rejected and
            // unfilled states.
            status_layout.setBackgroundColor(0xFFFCEFEF);
            status_txt.setTextColor(0xFFE15F61);
            status_txt.setText(String.format("您的基本信息被拒绝了,拒绝原因为:%s", data.optString("RejcetReson")));
            editShow();
        } else if ("3".equals(tag)) {
            waitAuditShow();
        } else if ("0".equals(tag)) {
            status_layout.setVisibility(View.VISIBLE);
            status_layout.setBackgroundColor(0xFFFCEFEF);
            status_txt.setTextColor(0xFFE15F61);
            status_txt.setText("您还未填写基本信息,请填写");
        }
        // With a blank avatar or the server's default image path, a placeholder is shown and the
        // image is made unclickable, so the viewer is never opened while photoList is still null.
        if (StringUtils.isBlank(data.optString("Avatar")) || data.optString("Avatar").equals("/Contents/Images/none.png")) {
            touXiangImg.setClickable(false);
            touXiangImg.setImageResource(R.drawable.img2);
        } else {
            touXiangImg.setClickable(true);
            showImg();
        }
    }

    /*显示头像图片*/
    private void showImg() {
        // Loads with the application context, so the request is not tied to this activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(data.optString("Avatar")).into(touXiangImg);
        photoList = new ArrayList<String>();
        photoList.add(data.optString("Avatar"));
    }

    //认证后的显示
    private void initShow() {
        // For each read-only row, the success view is shown, the plain editable view is hidden,
        // and the value from data is written into the success view.
        if (data == null) return;
        showViewById(R.id.basics_name_txt_successs);
        hideViewId(R.id.basics_name_txt, true);
        addTextViewByIdAndStr(R.id.basics_name_txt_successs, data.optString("Name"));

        showViewById(R.id.basics_phone_txt_successs);
        hideViewId(R.id.basics_phone_txt, true);
        addTextViewByIdAndStr(R.id.basics_phone_txt_successs, data.optString("MobileTel"));

        showViewById(R.id.basics_xingji_txt_successs);
        hideViewId(R.id.basics_xingji_txt, true);
        addTextViewByIdAndStr(R.id.basics_xingji_txt_successs, data.optString("CommemtLevel") + "星");

        showViewById(R.id.basics_haoping_txt_successs);
        hideViewId(R.id.basics_haoping_txt, true);
        addTextViewByIdAndStr(R.id.basics_haoping_txt_successs, data.optString("HighScoreCount") + "次");

        /*认证*/
        if (data.optInt("AuditStatus") != 1)
            addTextViewByIdAndStr(R.id.basics_shiming_txt_successs, "待认证");
        else
            addTextViewByIdAndStr(R.id.basics_shiming_txt_successs, "已认证");

        findViewById(R.id.basics_user_sfz_layout).setClickable(false);
        showViewById(R.id.basics_user_sfz_txt_success);
        hideViewId(R.id.basics_user_sfz_txt, true);
        findViewById(R.id.basics_user_sfzfm_layout).setClickable(false);
        showViewById(R.id.basics_user_sfzfm_txt_success);
        hideViewId(R.id.basics_user_sfzfm_txt, true);
        shiMingLayout.setClickable(false);
        name_layout.setClickable(false);
        // Unit for the count of vehicles. User type 4 uses the ship unit and hides the
        // qualification and licence rows. Other types use the vehicle unit, and type 1 also swaps
        // the driver-licence row for the permit and company rows.
        String countUnit = "";
        String trucks = data.optString("Trucks");
        if (App.getUserType() == 4) {
            hideViewId(R.id.user_qualificationcode_line, true);
            hideViewId(R.id.user_qualificationcode_layout, true);
            hideViewId(R.id.basics_user_jsz_top_view, true);
            hideViewId(R.id.basics_user_jsz_layout, true);
            hideViewId(R.id.basics_user_qualification_certificate_line, true);
            hideViewId(R.id.basics_user_qualification_certificate_layout, true);
            countUnit = "艘";
            addTextViewByIdAndStr(R.id.basics_my_car_number_tv, "我的船只");
        } else {
            showViewById(R.id.basics_qualificationcode_txt_successs);
            hideViewId(R.id.basics_qualificationcode_txt, true);
            addTextViewByIdAndStr(R.id.basics_qualificationcode_txt_successs, data.optString("QualificationsNum"));
            findViewById(R.id.basics_user_jsz_layout).setClickable(false);
            showViewById(R.id.basics_user_jsz_txt_success);
            hideViewId(R.id.basics_user_jsz_txt, true);
            countUnit = "辆";
            findViewById(R.id.basics_user_qualification_certificate_layout).setClickable(false);
            showViewById(R.id.basics_user_qualification_certificate_txt_success);
            hideViewId(R.id.basics_user_qualification_certificate_txt, true);
            if (App.getUserType() == 1) {
                hideViewId(R.id.basics_user_jsz_top_view, true);
                hideViewId(R.id.basics_user_jsz_layout, true);
                showViewById(R.id.basics_user_permit_number_line);
                showViewById(R.id.basics_user_permit_number_layout);
                showViewById(R.id.basics_user_permit_number_txt_success);
                hideViewId(R.id.basics_user_permit_number_txt, true);
                showViewById(R.id.user_company_layout);
                showViewById(R.id.basics_company_name_txt_successs);
                hideViewId(R.id.basics_company_name_txt, true);
                addTextViewByIdAndStr(R.id.basics_company_name_txt_successs, data.optString("Company"));
                findViewById(R.id.user_company_name_layout).setClickable(false);
                showViewById(R.id.basics_enterprise_name_txt_successs);
                hideViewId(R.id.basics_enterprise_name_txt, true);
                addTextViewByIdAndStr(R.id.basics_enterprise_name_txt_successs, data.optString("LegalPerson"));
                findViewById(R.id.user_enterprise_name_layout).setClickable(false);
                findViewById(R.id.user_business_license_layout).setClickable(false);
                showViewById(R.id.basics_business_license_txt_success);
                hideViewId(R.id.basics_business_license_txt, true);
                showViewById(R.id.basics_company_address_txt_successs);
                hideViewId(R.id.basics_company_address_txt, true);
                addTextViewByIdAndStr(R.id.basics_company_address_txt_successs, data.optString("CompanyAddress"));
                findViewById(R.id.user_company_address_layout).setClickable(false);
            }
        }
        showViewById(R.id.basics_carNum_txt_successs);
        hideViewId(R.id.basics_carNum_txt, true);
        // The count is the length of the Trucks JSON array plus the unit. Example: a two-element
        // array for user type 4 shows "2艘".
        addTextViewByIdAndStr(R.id.basics_carNum_txt_successs, AppUtil.toJsonArray(trucks).length() + countUnit);


    }

    //编辑时的修改
    private void editShow() {
        // Leaves the name and the certificate rows in their editable plain views. Phone, star
        // level, praise count and the vehicle count stay read-only, and here the count always uses
        // the vehicle unit.
        if (data == null) return;
        showViewById(R.id.basics_name_txt);
        hideViewId(R.id.basics_name_txt_successs, true);
        addTextViewByIdAndStr(R.id.basics_name_txt, data.optString("Name"));

        showViewById(R.id.basics_phone_txt_successs);
        hideViewId(R.id.basics_phone_txt, true);
        addTextViewByIdAndStr(R.id.basics_phone_txt_successs, data.optString("MobileTel"));

        showViewById(R.id.basics_xingji_txt_successs);
        hideViewId(R.id.basics_xingji_txt, true);
        addTextViewByIdAndStr(R.id.basics_xingji_txt_successs, data.optString("CommemtLevel") + "星");

        showViewById(R.id.basics_haoping_txt_successs);
        hideViewId(R.id.basics_haoping_txt, true);
        addTextViewByIdAndStr(R.id.basics_haoping_txt_successs, data.optString("HighScoreCount") + "次");

        /*认证*/
        if ("2".equals(tag)) {
            // Only the rejected and pending states make the real-name row clickable again and
            // explain its status.
            shiMingLayout.setClickable(true);
            addTextViewByIdAndStr(R.id.basics_shiming_txt_successs, "未通过");
            addTextViewByIdAndStr(R.id.basics_shiming_state_txt, "未通过认证，请重新认证");
        } else if ("3".equals(tag)) {
            shiMingLayout.setClickable(true);
            addTextViewByIdAndStr(R.id.basics_shiming_txt_successs, "待审核");
            addTextViewByIdAndStr(R.id.basics_shiming_state_txt, "系统正在审核您的资料");
        }
        showViewById(R.id.basics_user_sfz_txt);
        hideViewId(R.id.basics_user_sfz_txt_success, true);
        showViewById(R.id.basics_user_jsz_txt);
        hideViewId(R.id.basics_user_jsz_txt_success, true);
        showViewById(R.id.basics_carNum_txt_successs);
        hideViewId(R.id.basics_carNum_txt, true);
        addTextViewByIdAndStr(R.id.basics_carNum_txt_successs, AppUtil.toJsonArray(data.optString("Trucks")).length() + "辆");
        // Type 1 users are company accounts: the driver-licence row is hidden, and the company
        // rows are filled into their editable views.
        if (App.getUserType() == 1) {
            hideViewId(R.id.basics_user_jsz_top_view, true);
            hideViewId(R.id.basics_user_jsz_layout, true);
            showViewById(R.id.user_company_layout);
            addTextViewByIdAndStr(R.id.basics_company_name_txt, data.optString("Company"));
            addTextViewByIdAndStr(R.id.basics_enterprise_name_txt, data.optString("LegalPerson"));
            showViewById(R.id.basics_business_license_txt);
            hideViewId(R.id.basics_business_license_txt_success, true);
            addTextViewByIdAndStr(R.id.basics_company_address_txt, data.optString("CompanyAddress"));
        }
    }

    @Override
    @OnClick({R.id.back_img, R.id.user_name_layout, R.id.basics_user_touxiang_img, R.id.user_touxiang_layout, R.id.user_company_name_layout, R.id.user_enterprise_name_layout, R.id.user_company_address_layout,
            R.id.basics_user_sfz_layout, R.id.basics_user_jsz_layout, R.id.user_business_license_layout})
    public void onClick(View v) {
        // Does the same as the hardware back key in onKeyDown.
        if (v.getId() == R.id.back_img) {
            back("name", "BasicsT");
        } else if (v.getId() == R.id.user_touxiang_layout) {
            judgeFace();
        } else if (v.getId() == R.id.basics_user_touxiang_img) {
            // Opens the viewer on the single avatar at position 0, with download turned off. This
            // branch is reachable only when showImg has filled photoList.
            PictureConfig config = new PictureConfig.Builder()
                    .setListData(photoList)
                    .setPosition(0)
                    .setDownloadPath("pictureviewer")
                    .setIsShowNumber(true)
                    .needDownload(false)
                    .setPlacrHolder(R.drawable.img2)
                    .build();
            ImagePagerActivity.startActivity(this, config);
        } else if (v.getId() == R.id.user_name_layout) {
            // In the unfilled state, each editable row opens the full authentication screen with
            // request 300 instead of the single-field editor. The same guard repeats for every row
            // below.
            if ("0".equals(tag)) {
                open(SiJiAuthNewT.class, 300, "tag", "0");
                return;
            }
            // The current text of the plain view inside the tapped row becomes the editor's
            // starting value, passed under a key that names the field.
            TextView txt = (TextView) v.findViewById(R.id.basics_name_txt);
            open(UpdateBasicsT.class, 501, "BasicsT_name", txt.getText().toString());
        } else if (v.getId() == R.id.user_company_name_layout) {
            if ("0".equals(tag)) {
                open(SiJiAuthNewT.class, 300, "tag", "0");
                return;
            }
            TextView txt = (TextView) v.findViewById(R.id.basics_company_name_txt);
            open(UpdateBasicsT.class, 502, "BasicsT_company_name", txt.getText().toString());
        } else if (v.getId() == R.id.user_enterprise_name_layout) {
            if ("0".equals(tag)) {
                open(SiJiAuthNewT.class, 300, "tag", "0");
                return;
            }
            TextView txt = (TextView) v.findViewById(R.id.basics_enterprise_name_txt);
            open(UpdateBasicsT.class, 503, "BasicsT_enterprise_name", txt.getText().toString());
        } else if (v.getId() == R.id.user_company_address_layout) {
            if ("0".equals(tag)) {
                open(SiJiAuthNewT.class, 300, "tag", "0");
                return;
            }
            TextView txt = (TextView) v.findViewById(R.id.basics_company_address_txt);
            open(UpdateBasicsT.class, 504, "BasicsT_company_address", txt.getText().toString());
        } else if (v.getId() == R.id.basics_user_sfz_layout) {
            if ("0".equals(tag)) {
                open(SiJiAuthNewT.class, 300, "tag", "0");
                return;
            }
            // Image rows pass the current URL from data instead of view text. onActivityResult
            // updates that URL, so a second edit starts from the new image.
            open(UpdateBasicsT.class, 505, "BasicsT_id_card", data.optString("IdCardUrl"));
        } else if (v.getId() == R.id.basics_user_jsz_layout) {
            if ("0".equals(tag)) {
                open(SiJiAuthNewT.class, 300, "tag", "0");
                return;
            }
            open(UpdateBasicsT.class, 506, "BasicsT_driver_licence", data.optString("DriverLicenceUrl"));
        } else if (v.getId() == R.id.user_business_license_layout) {
            if ("0".equals(tag)) {
                open(SiJiAuthNewT.class, 300, "tag", "0");
                return;
            }
            open(UpdateBasicsT.class, 507, "BasicsT_ business_license", data.optString("BizLicneseUrl"));
        }
    }

    /*活体检测*/
    private void judgeFace() {
        // The result comes back through the REQUEST_TRACK_FACE branch of onActivityResult.
        startActivityForResult(new Intent(this, FaceDetectExpActivity.class), REQUEST_TRACK_FACE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The face branch always returns, so a face-detection result never reaches the edit-result
        // switch, whether or not it succeeded.
        if (requestCode == REQUEST_TRACK_FACE) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the frame that the face flow saved as "best_head.jpg". A random UUID in
                // the name keeps each saved copy distinct.
                Bitmap bitmap = ImageSaveUtil.loadCameraBitmap(this, "best_head.jpg");
                File file = new File(getFilesDir(), UUID.randomUUID().toString() + "c2.jpg");
                BitmapUtil.saveBitmap(file.getAbsolutePath(), bitmap);
                avatorFile = file;
                doTask(8);
            }
            return;
        }
        // A null result Intent is ignored. The parameter shadows the field, so the profile writes
        // below go through this.data.
        if (data == null) return;
        String content = data.getStringExtra("UpdateBasics_content");
        switch (requestCode) {
            case 300:
                // Returning from the authentication screen leaves this screen too, passing the two
                // arguments in the reverse order from the back button.
                back("BasicsT", "name");
                break;
            case 501:
                // waitAuditShow reruns initShow, which refills the success views from the old
                // data. The new content is therefore written after it; in the reverse order the
                // old value would overwrite it.
                toast("姓名修改成功");
                waitAuditShow();
                addTextViewByIdAndStr(R.id.basics_name_txt_successs, content);
                break;
            case 502:
                toast("公司名称修改成功");
                waitAuditShow();
                addTextViewByIdAndStr(R.id.basics_company_name_txt_successs, content);
                break;
            case 503:
                toast("企业法人修改成功");
                waitAuditShow();
                addTextViewByIdAndStr(R.id.basics_enterprise_name_txt_successs, content);
                break;
            case 504:
                toast("公司地址修改成功");
                waitAuditShow();
                addTextViewByIdAndStr(R.id.basics_company_address_txt_successs, content);
                break;
            case 505:
                toast("身份证修改成功");
                try {
                    // The URL is stored in data so the next tap on this row opens the editor with
                    // the new image. put only throws for a null key, so the catch is a formality.
                    this.data.put("IdCardUrl", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                waitAuditShow();
                break;
            case 506:
                toast("驾驶证修改成功");
                try {
                    this.data.put("DriverLicenceUrl", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                waitAuditShow();
                break;
            case 507:
                toast("营业执照修改成功");
                try {
                    this.data.put("BizLicneseUrl", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                waitAuditShow();
                break;
        }
    }

    private void waitAuditShow() {
        // Marks the profile as under review: the avatar row is disabled, and the certificate
        // success views are labelled as not editable before initShow makes them visible. initShow
        // does not rewrite those labels, so they stay.
        status_layout.setVisibility(View.VISIBLE);
        status_layout.setBackgroundColor(0xFFE6F9F6);
        status_txt.setTextColor(0xFF1EB4B4);
        status_txt.setText("您的基本信息正在审核中,需等待后台审核");
        touXiangLayout.setEnabled(false);
        addTextViewByIdAndStr(R.id.basics_shiming_state_txt, "待认证中，不可修改");
        addTextViewByIdAndStr(R.id.basics_user_sfz_txt_success, "不可修改");
        addTextViewByIdAndStr(R.id.basics_user_sfzfm_txt_success, "不可修改");
        addTextViewByIdAndStr(R.id.basics_user_jsz_txt_success, "不可修改");
        addTextViewByIdAndStr(R.id.basics_business_license_txt_success, "不可修改");
        addTextViewByIdAndStr(R.id.basics_user_qualification_certificate_txt_success, "不可修改");
        addTextViewByIdAndStr(R.id.basics_user_permit_number_txt_success, "不可修改");
        initShow();
    }

    @Override
    public HttpResult doTask(int taskId, Object... args) throws Exception {
        // Task ids: 5 saves the avatar path stored in the image's tag, 6 fetches the full profile,
        // 7 goes to the superclass, and 8 uploads avatorFile.
        if (5 == taskId) {
            // getTag returns null until taskDone for task 8 has set it, so task 5 must run after a
            // successful upload or toString throws.
            return HttpService.modifyavatar(App.getUserId_2(), touXiangImg.getTag(R.id.app_touxiang).toString());
        } else if (6 == taskId) {
            return HttpService.getFullInfo();
        } else if (7 == taskId) {
            // 任务 7 交由父类处理
        } else if (8 == taskId) {
            return HttpService.uploadImg("avatar", avatorFile);
        }
        return super.doTask(taskId, args);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // A null result means the request failed outright. The default error is shown and
        // super.taskDone is skipped.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (5 == taskId) {
                faceTag = true;
                toast("头像上传成功");
                // After the avatar is saved, the full profile is fetched again so the stored user
                // info carries the new avatar.
                executeWeb(6, null);
            } else if (6 == taskId) {
                // The payload string is parsed and reserialized before it is stored as the
                // app-wide user info.
                App.setUserInfo(AppUtil.toJsonObject((String) result.payload).toString());
            } else if (8 == taskId) {
                // The temporary upload file is no longer needed once the server holds the image.
                if (avatorFile != null && avatorFile.exists()) avatorFile.delete();
                String arr = (String) result.payload;

                // The payload is used as-is for display, while its first 28 characters are dropped
                // to get the value sent by task 5. Example: a 40-character payload leaves a
                // 12-character tag. A payload shorter than 28 characters makes substring throw.
                String touXiang = arr.substring(28);
                Glide.with(getApplicationContext()).load(arr).into(touXiangImg);
                touXiangImg.setTag(R.id.app_touxiang, touXiang);
                // Runs task 5 directly, using the tag set on the line above.
                doTask(5);
            }
        } else toast(result.returnMsg);
        // The superclass sees both successful and failed results, but not the null case handled
        // above.
        super.taskDone(taskId, result);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check makes a held key act only once. Back leaves the screen through
        // the same call as the back image, and other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            back("name", "BasicsT");
            return true;
        }
        return false;
    }


    // 友盟页面统计
    // -------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // The analytics page start here pairs with the page end in onPause, both keyed by TAG, so
        // time on this screen is recorded per visit.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

}
